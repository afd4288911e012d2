// Stand-in for the colour picker view com.cytavel.pikolo.a_2, outside code that no registry
// serves: a small working picker written from ChangeColorFragment's calls.
package com.cytavel.pikolo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A colour field, hue across x and white to full saturation down y, that reports the colour
 * under the finger: a(color) when a touch starts, c(color) for each picked colour (down and
 * move) and b(color) when it ends.
 */
public class a_2 extends View {

    private final Paint huePaint = new Paint();
    private final Paint whitePaint = new Paint();
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private com.cytavel.pikolo.f.a_2 listener;
    private float markerX = -1, markerY = -1;

    public a_2(Context context) {
        this(context, null);
    }

    public a_2(Context context, AttributeSet attrs) {
        super(context, attrs);
        markerPaint.setStyle(Paint.Style.STROKE);
        markerPaint.setStrokeWidth(4);
    }

    public void setColorSelectionListener(com.cytavel.pikolo.f.a_2 listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        int[] hues = new int[7];
        for (int i = 0; i < hues.length; i++) {
            hues[i] = Color.HSVToColor(new float[]{i * 60f, 1f, 1f});
        }
        huePaint.setShader(new LinearGradient(0, 0, w, 0, hues, null, Shader.TileMode.CLAMP));
        whitePaint.setShader(new LinearGradient(0, 0, 0, h, Color.WHITE, Color.TRANSPARENT, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth(), getHeight(), huePaint);
        canvas.drawRect(0, 0, getWidth(), getHeight(), whitePaint);
        if (markerX >= 0) {
            canvas.drawCircle(markerX, markerY, 12, markerPaint);
        }
    }

    /**
     * The colour at (x, y), clamped to the field: hue 0–360 across the width, saturation 0–1 down
     * the height, full value.
     */
    private int colorAt(float x, float y) {
        float hue = 360f * Math.max(0f, Math.min(1f, x / Math.max(1, getWidth())));
        float saturation = Math.max(0f, Math.min(1f, y / Math.max(1, getHeight())));
        return Color.HSVToColor(new float[]{Math.min(hue, 359.9f), saturation, 1f});
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        markerX = Math.max(0, Math.min(getWidth(), event.getX()));
        markerY = Math.max(0, Math.min(getHeight(), event.getY()));
        int color = colorAt(markerX, markerY);
        invalidate();
        if (listener == null) {
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                listener.a(color);
                listener.c(color);
                break;
            case MotionEvent.ACTION_MOVE:
                listener.c(color);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                listener.b(color);
                break;
        }
        return true;
    }
}
