/*
 * A gesture listener that reports double taps as unhandled. Its constructor ignores the
 * controller, and the other callbacks keep the SimpleOnGestureListener defaults.
 */
package com.fenrotia.makecustomtshirt.TextSticker.stickerview;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class NoDoubleTapListener extends GestureDetector.SimpleOnGestureListener {
    NoDoubleTapListener(StickerController stickerController) {
    }

    @Override
    public final boolean onDoubleTap(MotionEvent event) {
        return false;
    }
}
