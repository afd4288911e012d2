package com.fenrotia.makecustomtshirt.gesture;

import android.graphics.PointF;

/**
 * The vector between two fingers; set(...) copies another one or takes x and y.
 */
public class AngleTracker extends PointF {
    /**
     * The angle in degrees that turns vector a onto vector b, for example 90 from (1, 0) to
     * (0, 1).
     */
    public static float getAngle(AngleTracker a, AngleTracker b) {
        // The result is not normalised and can fall anywhere between -360 and 360, exclusive.
        return (float) Math.toDegrees(Math.atan2(b.y, b.x) - Math.atan2(a.y, a.x));
    }
}
