/*
 * Lays the positions out as equal cells along a thin bar and draws a round thumb over the selected
 * cell, filled with that cell's colour. The same cell width maps a touch's x back to a cell index.
 * The position is clamped each time it is set; setters only redraw, while touches also call the
 * listener.
 */
package com.fenrotia.makecustomtshirt.Util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal bar of colours: position 0 is white, 1 black, and 2 to 37 go round the colour
 * wheel from red in 10 degree steps. Touching or dragging on the bar picks the position under the
 * finger and reports it with its colour.
 */
public class ColorSeekBar extends View {
    public interface OnColorChangeListener {
        void onColorChange(int colorBarPosition, int alphaBarPosition, int color);
    }

    /**
     * 36 hues of 10 degrees each, plus white and black, make 38 positions.
     */
    private static final int HUE_COUNT = 36;
    private static final int POSITION_COUNT = 2 + HUE_COUNT;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private final float thumbRadius;
    private float barHeight;
    private int colorBarPosition = 1;
    private int alphaBarPosition = 0;
    private OnColorChangeListener listener;

    public ColorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        thumbRadius = 10 * density;
        barHeight = 5 * density;
    }

    private static int getColor(int position) {
        if (position == 0) {
            return Color.WHITE;
        } else if (position == 1) {
            return Color.BLACK;
        }
        // Hue steps through the wheel from position 2, for example position 20 gives hue (20 - 2)
        // * 360 / 36 = 180, full cyan.
        return Color.HSVToColor(new float[]{(position - 2) * 360.0F / HUE_COUNT, 1.0F, 1.0F});
    }

    /**
     * The bar's thickness in dp.
     */
    public void setBarHeight(float dp) {
        barHeight = dp * density;
        invalidate();
    }

    public void setOnColorChangeListener(OnColorChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Moves the thumb without calling the listener. The alpha position is only kept and passed
     * back, since the bar has no alpha part.
     */
    public void setBarPositions(int colorBarPosition, int alphaBarPosition) {
        this.alphaBarPosition = alphaBarPosition;
        setColorBarPosition(colorBarPosition);
    }

    public void setColorBarPosition(int colorBarPosition) {
        // Out-of-range values are pinned to the ends, so 50 becomes 37 and -3 becomes 0.
        this.colorBarPosition = Math.max(0, Math.min(POSITION_COUNT - 1, colorBarPosition));
        invalidate();
    }

    private float cellWidth() {
        // A thumb radius is kept free at each end so the thumb over the first or last cell is not
        // clipped; for example a 400 px wide view at density 2 with no padding gives (400 - 40) /
        // 38, about 9.47 px, which is zero or less before layout.
        return (getWidth() - getPaddingLeft() - getPaddingRight() - 2 * thumbRadius) / POSITION_COUNT;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The view is as tall as the thumb's diameter plus padding; the bar is drawn thinner
        // inside it.
        int height = (int) Math.ceil(2 * thumbRadius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = cellWidth();
        float left = getPaddingLeft() + thumbRadius;
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2.0F;
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < POSITION_COUNT; i++) {
            paint.setColor(getColor(i));
            canvas.drawRect(left + i * cell, centerY - barHeight / 2, left + (i + 1) * cell, centerY + barHeight / 2, paint);
        }
        // The thumb sits at the centre of its cell.
        float thumbX = left + (colorBarPosition + 0.5F) * cell;
        paint.setColor(getColor(colorBarPosition));
        canvas.drawCircle(thumbX, centerY, thumbRadius, paint);
        // A one-dp grey ring is stroked over the filled thumb.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(density);
        paint.setColor(Color.GRAY);
        canvas.drawCircle(thumbX, centerY, thumbRadius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // Lifting or cancelling is consumed without changing the position.
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE) {
            return true;
        }
        if (action == MotionEvent.ACTION_DOWN && getParent() != null) {
            // Keeps a scrolling parent from taking over the drag once the finger is down.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        float cell = cellWidth();
        // With no room for cells the position cannot be worked out, so the touch is ignored.
        if (cell <= 0) {
            return true;
        }
        // Continuing the example above, x = 100 gives floor((100 - 20) / 9.47) = 8; touches left
        // of the bar come out negative and are clamped to 0.
        int position = (int) Math.floor((event.getX() - getPaddingLeft() - thumbRadius) / cell);
        position = Math.max(0, Math.min(POSITION_COUNT - 1, position));
        // A touch down always reports, even on the current position; a move reports only when the
        // finger crosses into another cell.
        if (action == MotionEvent.ACTION_DOWN || position != colorBarPosition) {
            setColorBarPosition(position);
            if (listener != null) {
                listener.onColorChange(position, alphaBarPosition, getColor(position));
            }
        }
        return true;
    }
}
