/*
 * Click handler for a sticker's delete control. Unless the sticker is locked, it removes the
 * sticker's root view from its parent RelativeLayout, then resets the editor's static toolbar
 * buttons and font selection in EditTShirtsActivity.
 */
package com.fenrotia.makecustomtshirt.TextSticker.stickerview;

import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.fenrotia.makecustomtshirt.Activities.EditTShirtsActivity;
import com.fenrotia.makecustomtshirt.R;

final class DeleteClickListener implements View.OnClickListener {

    final TextStickerView stickerView;

    DeleteClickListener(TextStickerView stickerView) {
        this.stickerView = stickerView;
    }

    @Override
    public final void onClick(View v) {

        if (!stickerView.locked) {
            // The cast requires the sticker to sit directly in a RelativeLayout; the parent is
            // then cached on the sticker.
            stickerView.parentLayout = (RelativeLayout) stickerView.getParent();
            // Fires the parent's own click handling before the sticker is removed from it.
            stickerView.parentLayout.performClick();
            // stickerRoot is the sticker's own view in the parent.
            stickerView.parentLayout.removeView(stickerView.stickerRoot);
            EditTShirtsActivity.changeBgButton.setImageResource(R.mipmap.change_bg_unpress);
            EditTShirtsActivity.addStickerButton.setImageResource(R.mipmap.add_sticker_unpress);
            EditTShirtsActivity.addTextButton.setImageResource(R.mipmap.add_text_unpress);
            EditTShirtsActivity.addLogoButton.setImageResource(R.mipmap.add_logo_unpress);
            // Sets the font selection to 9999, then refreshes the adapter so the font list redraws
            // with that value.
            EditTShirtsActivity.selectedStickerFont = 9999;
            EditTShirtsActivity.stickerFontAdapter.notifyDataSetChanged();
            Log.e("onClick", "onClick");
        }
    }


}
