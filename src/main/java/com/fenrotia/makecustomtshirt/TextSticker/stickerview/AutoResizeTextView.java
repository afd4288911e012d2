/*
 * A TextView that shrinks its font until the whole text fits its content box, searching between
 * minTextSize and the requested size baseTextSize. Setters that change text, size, lines, typeface
 * or caps, and changes to the view's size, all call adjustTextSize. That method measures the space
 * inside the compound padding and runs binarySearch with a StaticLayoutSizeTester. The tester
 * reads this view's textPaint, availableWidth, maxLines and line-spacing fields, so those must be
 * current before each search.
 */
package com.fenrotia.makecustomtshirt.TextSticker.stickerview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.util.TypedValue;

public class AutoResizeTextView extends BaseTextView {
    private static final int NO_LINE_LIMIT = -1;
    public final SparseIntArray sizeCache;
    public final RectF textBounds;
    public final TextSizeTester sizeTester;
    public int availableWidth;
    public float baseTextSize;
    public boolean initialized;
    public float lineSpacingExtra;
    public float lineSpacingMult;
    public float minTextSize;
    public int maxLines;
    public TextPaint textPaint;

    // Binary search for a text size in [start, end) that fits inside availableSpace.
    public static int binarySearch(int start, int end, TextSizeTester sizeTester, RectF availableSpace) {
        int fitSize = start;
        int size = end - 1;
        while (start <= size) {
            int mid = (start + size) >>> 1;
            int cmp = sizeTester.testTextSize(mid, availableSpace);
            if (cmp < 0) {
                fitSize = start;
                start = mid + 1;
            } else if (cmp <= 0) {
                return mid;
            } else {
                size = mid - 1;
                fitSize = size;
            }
        }
        return fitSize;
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.textBounds = new RectF();
        this.sizeCache = new SparseIntArray();
        this.lineSpacingMult = 1.0f;
        this.lineSpacingExtra = 0.0f;
        this.initialized = false;
        // The default lower bound is 12sp converted to pixels, and the search never goes below it.
        this.minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12.0f, getResources().getDisplayMetrics());
        this.baseTextSize = getTextSize();
        this.textPaint = new TextPaint(getPaint());
        // maxLines has no initializer, so 0 here means no line count was set. It becomes
        // NO_LINE_LIMIT, which the tester treats as uncapped.
        if (this.maxLines == 0) {
            this.maxLines = NO_LINE_LIMIT;
        }
        this.sizeTester = new StaticLayoutSizeTester(this);
        // adjustTextSize does nothing until this flag is set, so no fit is tried before sizeTester
        // exists.
        this.initialized = true;
    }

    @Override
    public int getMaxLines() {
        return this.maxLines;
    }

    @Override
    public void setAllCaps(boolean allCaps) {
        super.setAllCaps(allCaps);
        adjustTextSize();
    }

    /**
     * Clears sizeCache and refits with the current bounds.
     */
    public void setEnableSizeCache(boolean enable) {
        this.sizeCache.clear();
        adjustTextSize();
    }

    @Override
    public void setLineSpacing(float add, float mult) {
        super.setLineSpacing(add, mult);
        // The tester builds its StaticLayout with these stored values, so they must match the
        // super call. No refit runs here.
        this.lineSpacingMult = mult;
        this.lineSpacingExtra = add;
    }

    @Override
    public void setLines(int lines) {
        super.setLines(lines);
        this.maxLines = lines;
        adjustTextSize();
    }

    @Override
    public void setMaxLines(int maxlines) {
        super.setMaxLines(maxlines);
        this.maxLines = maxlines;
        adjustTextSize();
    }

    public void setMinTextSize(float minTextSize) {
        this.minTextSize = minTextSize;
        adjustTextSize();
    }

    @Override
    public void setSingleLine() {
        super.setSingleLine();
        this.maxLines = 1;
        adjustTextSize();
    }

    @Override
    public void setSingleLine(boolean singleLine) {
        super.setSingleLine(singleLine);
        this.maxLines = singleLine ? 1 : NO_LINE_LIMIT;
        adjustTextSize();
    }

    /**
     * The requested size, in scaled points as on TextView, becomes the upper bound for fitting.
     * The size actually shown may be smaller.
     */
    @Override
    public void setTextSize(float size) {
        this.baseTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics());
        this.sizeCache.clear();
        adjustTextSize();
    }

    @Override
    public void setTextSize(int unit, float size) {
        // Without a context, the system resources and their default display metrics do the unit
        // conversion.
        Context c = getContext();
        Resources r;
        if (c == null) {
            r = Resources.getSystem();
        } else {
            r = c.getResources();
        }
        this.baseTextSize = TypedValue.applyDimension(unit, size, r.getDisplayMetrics());
        this.sizeCache.clear();
        adjustTextSize();
    }

    @Override
    public void setTypeface(Typeface tf) {
        super.setTypeface(tf);
        adjustTextSize();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Refits only on a real size change, which avoids a repeated search on a layout pass that
        // keeps the same size.
        if (w != oldw || h != oldh) {
            adjustTextSize();
        }
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int after) {
        super.onTextChanged(text, start, before, after);
        adjustTextSize();
    }

    @Override
    public final void refitText() {
        adjustTextSize();
    }

    public void adjustTextSize() {
        if (this.initialized) {
            int startSize = (int) this.minTextSize;
            // The content height and width are what remain after the compound padding, which
            // includes any drawables beside the text.
            int heightLimit = (getMeasuredHeight() - getCompoundPaddingBottom()) - getCompoundPaddingTop();
            this.availableWidth = (getMeasuredWidth() - getCompoundPaddingLeft()) - getCompoundPaddingRight();
            // Width is 0 before the first measure, so nothing is fitted until layout has run;
            // onSizeChanged triggers the fit later.
            if (this.availableWidth > 0) {
                // A fresh copy picks up typeface and caps changes made to the view's own paint
                // since the last fit.
                this.textPaint = new TextPaint(getPaint());
                this.textBounds.right = this.availableWidth;
                this.textBounds.bottom = heightLimit;
                // super.setTextSize in pixels is used because this class's override would
                // overwrite baseTextSize and clear the cache. The base size is the exclusive upper
                // end, so a base of 40px tries at most 39px.
                super.setTextSize(TypedValue.COMPLEX_UNIT_PX, binarySearch(startSize, (int) this.baseTextSize, this.sizeTester, this.textBounds));
            }
        }
    }

    public int gettextcolor() {
        return getCurrentTextColor();
    }
}
