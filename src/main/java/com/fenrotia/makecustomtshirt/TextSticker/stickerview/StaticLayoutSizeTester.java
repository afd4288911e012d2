/*
 * Judges whether text drawn at a trial size fits a given rectangle, for AutoResizeTextView's
 * binary search. It measures with the view's textPaint, availableWidth, maxLines and line spacing.
 * It returns -1 for a fit and 1 otherwise, and never returns 0.
 */
package com.fenrotia.makecustomtshirt.TextSticker.stickerview;

import android.annotation.TargetApi;
import android.graphics.RectF;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.method.TransformationMethod;

public final class StaticLayoutSizeTester implements TextSizeTester {
    final RectF textBounds = new RectF();
    final AutoResizeTextView textView;

    public StaticLayoutSizeTester(AutoResizeTextView textView) {
        this.textView = textView;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public final int testTextSize(int suggestedSize, RectF availableSpace) {
        String transformedText;
        // This sets the size on the view's own textPaint copy, which adjustTextSize replaces
        // before each search.
        this.textView.textPaint.setTextSize(suggestedSize);
        TransformationMethod transformationMethod = this.textView.getTransformationMethod();
        // The transformed text, such as all-caps output, is measured so that the result matches
        // what is drawn.
        if (transformationMethod == null) {
            transformedText = this.textView.getText().toString();
        } else {
            transformedText = transformationMethod.getTransformation(this.textView.getText(), this.textView).toString();
        }
        int i = 0;
        boolean singleline = this.textView.getMaxLines() == 1;
        if (singleline) {
            // For one line, the height is the font's line spacing and the width is the full,
            // unwrapped width of the text.
            this.textBounds.bottom = this.textView.textPaint.getFontSpacing();
            this.textBounds.right = this.textView.textPaint.measureText(String.valueOf(transformedText));
        } else {
            StaticLayout layout = new StaticLayout(transformedText, this.textView.textPaint, this.textView.availableWidth, Layout.Alignment.ALIGN_NORMAL, this.textView.lineSpacingMult, this.textView.lineSpacingExtra, true);
            // A layout that needs more lines than maxLines is too big at once; a maxLines of -1
            // means there is no cap.
            if (this.textView.getMaxLines() == -1 || layout.getLineCount() <= this.textView.getMaxLines()) {
                this.textBounds.bottom = layout.getHeight();
                int maxLineWidth = -1;
                while (i < layout.getLineCount()) {
                    if (maxLineWidth < layout.getLineWidth(i)) {
                        maxLineWidth = (int) layout.getLineWidth(i);
                    }
                    i++;
                }
                this.textBounds.right = maxLineWidth;
            } else {
                return 1;
            }
        }
        // availableSpace starts at the origin, so the measured box is moved there before
        // containment is checked.
        this.textBounds.offsetTo(0.0f, 0.0f);
        return availableSpace.contains(this.textBounds) ? -1 : 1;
    }
}
