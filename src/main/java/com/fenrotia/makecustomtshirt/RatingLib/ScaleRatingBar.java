/*
 * Extends BaseRatingBar, adding a random per-instance ID, a Handler and a public listener field.
 */
package com.fenrotia.makecustomtshirt.RatingLib;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;

import java.util.UUID;

import ratingbar.BaseRatingBar;
import ratingbar.RatingListener;

public class ScaleRatingBar extends BaseRatingBar {
    public final String instanceId = UUID.randomUUID()
            .toString();
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this view.
     */
    public Handler handler = new Handler();
    public RatingListener listener;

    public ScaleRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
