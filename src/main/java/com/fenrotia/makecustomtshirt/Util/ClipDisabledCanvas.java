/*
 * A Canvas whose seven clipRect overloads all return false without calling super, so rectangle
 * clips requested through them never change the clip; other clip methods keep their Canvas
 * behaviour.
 */
package com.fenrotia.makecustomtshirt.Util;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

public class ClipDisabledCanvas extends Canvas {

    @Override
    public boolean clipRect(float left, float top, float right, float bottom) {
        // Code that checks this result gets false from every overload, whatever rectangle it
        // passed.
        return false;
    }

    @Override
    public boolean clipRect(float left, float top, float right, float bottom, Region.Op op) {
        return false;
    }

    @Override
    public boolean clipRect(int left, int top, int right, int bottom) {
        return false;
    }

    @Override
    public boolean clipRect(Rect rect) {
        return false;
    }

    @Override
    public boolean clipRect(Rect rect, Region.Op op) {
        return false;
    }

    @Override
    public boolean clipRect(RectF rect) {
        return false;
    }

    @Override
    public boolean clipRect(RectF rect, Region.Op op) {
        return false;
    }
}
