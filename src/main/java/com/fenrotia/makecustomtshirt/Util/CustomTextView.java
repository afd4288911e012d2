package com.fenrotia.makecustomtshirt.Util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextPaint;
import android.widget.TextView;

/**
 * Curved text: its text is drawn along the top of a circle's arc, in the view's own typeface,
 * size and colour. The curve is the arc's angle in degrees, so 0 draws the text straight and 120
 * bends it over a third of a circle, whatever its length. The view measures to hold the arc.
 * The selected* values are the editor panel's settings for this text, kept to restore the panel.
 */
public class CustomTextView extends TextView {
    private final Path path = new Path();
    /**
     * The arc's angle in degrees, from 0 (straight) to 359.
     */
    private int curve = 25;
    private int selectedfont = 0;
    private int selectedcolor = 1;
    private int selectedtextsize = 0;
    private int selectedcurvesize = 25;
    // Arc geometry from onMeasure, used by onDraw: the text's length and ascent, the circle's
    // radius and the half angle in radians.
    private float textLength;
    private float ascent;
    private float radius;
    private float halfAngle;

    public CustomTextView(Context context) {
        super(context);
    }

    public void setCurvedText(String text) {
        setText(text);
        requestLayout();
        invalidate();
    }

    public void setCurvedTextSize(int size) {
        setTextSize(size);
        requestLayout();
        invalidate();
    }

    public void setCurve(int curve) {
        // Capped below 360, so the text's ends never meet on a full circle.
        this.curve = Math.max(0, Math.min(359, curve));
        requestLayout();
        invalidate();
    }

    public int getSelectedfont() {
        return selectedfont;
    }

    public void setSelectedfont(int selectedfont) {
        this.selectedfont = selectedfont;
    }

    public int getSelectedcolor() {
        return selectedcolor;
    }

    public void setSelectedcolor(int selectedcolor) {
        this.selectedcolor = selectedcolor;
    }

    public int getSelectedtextsize() {
        return selectedtextsize;
    }

    public void setSelectedtextsize(int selectedtextsize) {
        this.selectedtextsize = selectedtextsize;
    }

    public int getSelectedcurvesize() {
        return selectedcurvesize;
    }

    public void setSelectedcurvesize(int selectedcurvesize) {
        this.selectedcurvesize = selectedcurvesize;
    }

    /**
     * The arc's bounds are taken around the circle's centre: its top is the outer edge of the
     * middle letter, its sides and bottom the outer and inner edges of the end letters (the
     * middle letter's inner edge when that is lower). Straight text is one line of text.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // TextView's own measure is kept so its later text, size and typeface changes relayout.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        TextPaint paint = getPaint();
        Paint.FontMetrics metrics = paint.getFontMetrics();
        textLength = paint.measureText(getText().toString());
        ascent = -metrics.ascent;
        float descent = metrics.descent;
        float width;
        float height;
        // Straight text also avoids a zero angle or zero length in the radius below.
        if (curve == 0 || textLength == 0) {
            width = textLength;
            height = ascent + descent;
        } else {
            // Only set for curved text; the straight branch leaves the old values, which onDraw
            // then does not use.
            halfAngle = (float) Math.toRadians(curve / 2.0);
            // Arc length is radius times angle, so the text spans the arc exactly. For 300 px of
            // text at 120 degrees, the radius is 300 / 2.094, about 143 px.
            radius = textLength / (2 * halfAngle);
            float outer = radius + ascent;
            float inner = radius - descent;
            float cos = (float) Math.cos(halfAngle);
            // Past half a circle, the widest point is the outer circle's full diameter.
            width = 2 * outer * (halfAngle >= Math.PI / 2 ? 1 : (float) Math.sin(halfAngle));
            // Below 180 degrees this reduces to outer - inner * cos. With radius 143, ascent 30
            // and descent 8 at 120 degrees: 173 - 135 * 0.5 = 105.5 px.
            height = Math.max(Math.max(-inner * cos, -outer * cos), -inner) + outer;
        }
        // 2 px adds 1 px on each side, matching the 1 px top offset in onDraw.
        int measuredWidth = (int) Math.ceil(width) + getPaddingLeft() + getPaddingRight() + 2;
        int measuredHeight = (int) Math.ceil(height) + getPaddingTop() + getPaddingBottom() + 2;
        setMeasuredDimension(resolveSize(measuredWidth, widthMeasureSpec), resolveSize(measuredHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        TextPaint paint = getPaint();
        // super.onDraw is not called, so the paint takes the text colour here.
        paint.setColor(getCurrentTextColor());
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2.0F;
        float top = getPaddingTop() + 1;
        path.reset();
        if (curve == 0 || textLength == 0) {
            path.moveTo(centerX - textLength / 2, top + ascent);
            path.lineTo(centerX + textLength / 2, top + ascent);
        } else {
            // The circle's top is the text's baseline; angles run clockwise from 3 o'clock, so
            // the arc is centred on 270 degrees and the text reads left to right over it.
            float centerY = top + ascent + radius;
            RectF oval = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
            float sweep = (float) Math.toDegrees(2 * halfAngle);
            // The sweep equals the curve in degrees.
            path.addArc(oval, 270 - sweep / 2, sweep);
        }
        // With a zero offset, the text starts at the path's start and fills it.
        canvas.drawTextOnPath(getText().toString(), path, 0, 0, paint);
    }
}
