package com.fenrotia.makecustomtshirt.Util;

/**
 * One cell of the editor's font lists: the font resource it applies.
 */
public class FontItem {
    /**
     * Font resource id; 0 until set.
     */
    private int fontId;

    public int getFontId() {
        return fontId;
    }

    public void setFontId(int fontId) {
        this.fontId = fontId;
    }
}
