package com.fenrotia.makecustomtshirt.Util;

/**
 * One sticker or logo cell of the editor's asset row: the image resource it shows and places.
 */
public class AssetItem {
    /**
     * Drawable resource id; 0 until set.
     */
    private int imageId;

    public int getImageId() {
        return imageId;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }
}
