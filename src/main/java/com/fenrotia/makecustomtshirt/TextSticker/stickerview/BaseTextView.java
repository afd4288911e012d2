package com.fenrotia.makecustomtshirt.TextSticker.stickerview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView whose text can be refitted to its box; AutoResizeTextView does the fitting.
 */
public abstract class BaseTextView extends TextView {
    public BaseTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Sets a text size at which the current text fits inside this view.
     */
    public abstract void refitText();
}
