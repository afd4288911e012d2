package com.fenrotia.makecustomtshirt.TextSticker.stickerview;

import android.graphics.RectF;

public interface TextSizeTester {
    /**
     * Returns a negative value when text at suggestedSize fits availableSpace, zero on an exact
     * fit, and a positive value otherwise.
     */
    int testTextSize(int suggestedSize, RectF availableSpace);
}
