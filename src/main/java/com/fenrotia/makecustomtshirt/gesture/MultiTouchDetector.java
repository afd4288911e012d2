package com.fenrotia.makecustomtshirt.gesture;

import android.view.MotionEvent;
import android.view.View;

/**
 * Follows the first two fingers on a view: their focus (midpoint), the vector between them and
 * how far they spread since the last accepted step. A gesture starts when a second finger goes
 * down and ends when fewer than two remain.
 */
public class MultiTouchDetector {
    private final MultiTouchListener listener;
    private final AngleTracker currentSpanVector = new AngleTracker();
    private boolean inProgress;
    private float focusX;
    private float focusY;
    private float previousSpan;
    private float currentSpan;

    public MultiTouchDetector(MultiTouchListener listener) {
        this.listener = listener;
    }

    public boolean onTouchEvent(View view, MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // The last finger up or a cancel ends any gesture.
            inProgress = false;
            return true;
        }
        // A lifted finger ends the gesture; a new one starts if two fingers are still down.
        boolean pointerUp = action == MotionEvent.ACTION_POINTER_UP;
        if (pointerUp) {
            inProgress = false;
        }
        // The first two fingers still down are followed; the one lifting is skipped.
        int upIndex = pointerUp ? event.getActionIndex() : -1;
        int first = -1;
        int second = -1;
        // Stops as soon as two fingers are found.
        for (int i = 0; i < event.getPointerCount() && second < 0; i++) {
            if (i == upIndex) {
                continue;
            }
            if (first < 0) {
                first = i;
            } else {
                second = i;
            }
        }
        // With fewer than two fingers nothing is computed, and the gesture stays ended.
        if (second < 0) {
            return true;
        }
        float x0 = event.getX(first);
        float y0 = event.getY(first);
        float x1 = event.getX(second);
        float y1 = event.getY(second);
        focusX = (x0 + x1) / 2;
        focusY = (y0 + y1) / 2;
        currentSpanVector.set(x1 - x0, y1 - y0);
        currentSpan = currentSpanVector.length();
        if (!inProgress) {
            // Resetting here makes the first scale factor 1.
            previousSpan = currentSpan;
            // If the listener declines, the next event with two fingers asks it again.
            inProgress = listener.onScaleBegin(view, this);
        } else if (action == MotionEvent.ACTION_MOVE && listener.onScale(view, this)) {
            previousSpan = currentSpan;
        }
        return true;
    }

    public boolean isInProgress() {
        return inProgress;
    }

    public float getFocusX() {
        return focusX;
    }

    public float getFocusY() {
        return focusY;
    }

    /**
     * The current span over the span at the gesture's start or at the last step onScale accepted;
     * 1 when the fingers have not spread.
     */
    public float getScaleFactor() {
        // A zero span, with both fingers on one point, gives 1 rather than a division by zero.
        return previousSpan > 0 ? currentSpan / previousSpan : 1.0F;
    }

    public AngleTracker getCurrentSpanVector() {
        return currentSpanVector;
    }

    /**
     * Overridable callbacks. onScaleBegin returns whether the gesture goes on; onScale returns
     * whether its step is accepted, so that the next scale factor counts from it.
     */
    public static class MultiTouchListener {
        public boolean onScaleBegin(View view, MultiTouchDetector detector) {
            return true;
        }

        public boolean onScale(View view, MultiTouchDetector detector) {
            return false;
        }
    }
}
