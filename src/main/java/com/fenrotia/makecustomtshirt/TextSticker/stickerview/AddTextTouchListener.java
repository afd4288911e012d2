/*
 * Opens a text-editing dialog when a text sticker is touched and writes the result back to the
 * sticker held in the static EditTShirtsActivity.currentSticker, which must be set before any
 * touch arrives. onTouch builds the dialog, pre-fills it with that sticker's text and forces the
 * soft keyboard up. The dialog's OK and close buttons route to onOkClicked and onCancelClicked,
 * which both hide the keyboard before dismissing.
 */
package com.fenrotia.makecustomtshirt.TextSticker.stickerview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.fenrotia.makecustomtshirt.Activities.EditTShirtsActivity;
import com.fenrotia.makecustomtshirt.R;

public class AddTextTouchListener implements View.OnTouchListener {
    Activity activity;
    /**
     * The stickerView argument is not stored. Only the activity is used, for the dialog, toasts
     * and the input manager.
     */
    AddTextTouchListener(final TextStickerView stickerView, Activity activity) {
this.activity=activity;

    }

    /**
     * The blank check uses trimmed text, but the untrimmed text goes to the sticker, so " hi "
     * keeps its spaces. Input made only of spaces shows a toast and leaves the dialog open.
     */
    private void onOkClicked(EditText edtextstkr, Dialog d, View view) {
        if (edtextstkr.getText().toString().trim().length() > 0)
        {
            EditTShirtsActivity.currentSticker.textField.setText(edtextstkr.getText().toString());
            ((InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(edtextstkr.getWindowToken(), 0);
            d.dismiss();
            return;
        }
        Toast.makeText(this.activity, "Enter some text", Toast.LENGTH_SHORT).show();
    }

    private void onCancelClicked(EditText edtextstkr, Dialog d, View view) {
        ((InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(edtextstkr.getWindowToken(), 0);
        d.dismiss();
    }

    @Override
    public boolean onTouch(View v, MotionEvent motionEvent) {
        // Every event is consumed, but only ACTION_DOWN opens the dialog, so one tap gives one
        // dialog rather than one per move or up event.
        if (motionEvent.getAction() != MotionEvent.ACTION_DOWN) {
            return true;
        }
        String currentText = EditTShirtsActivity.currentSticker.textField.getText().toString();
        Dialog d = new Dialog(this.activity);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The dialog is not cancelable, so Back and outside taps do nothing; the OK and close
        // buttons are the only ways out.
        d.setCancelable(false);
        d.setContentView(R.layout.addtext_layout);
        EditText edtextstkr = d.findViewById(R.id.edtaddtxt);
        edtextstkr.setText(currentText);
        edtextstkr.requestFocus();
        edtextstkr.setSelection(edtextstkr.getText().length());
        edtextstkr.requestFocus();
        d.findViewById(R.id.okbtn).setOnClickListener(view -> onOkClicked(edtextstkr, d, view));
        d.findViewById(R.id.imgcloseaddtxt).setOnClickListener(view -> onCancelClicked(edtextstkr, d, view));
        ((InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInputFromWindow(edtextstkr.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
        WindowManager.LayoutParams lp = d.getWindow().getAttributes();
        // A dim of 0.9 darkens nearly all of the screen behind the dialog.
        lp.dimAmount = 0.9f;
        d.getWindow().setAttributes(lp);
        d.show();
        return true;
    }
}
