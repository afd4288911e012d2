package com.fenrotia.makecustomtshirt.Util;

import android.view.View;

/**
 * A click listener that hands each click to onClicked.
 */
public abstract class ClickHandler implements View.OnClickListener {
    /**
     * Gets every click that reaches onClick, with the clicked view.
     */
    public abstract void onClicked(View v);

    @Override
    public void onClick(View v) {
        onClicked(v);
    }
}
