package com.fenrotia.makecustomtshirt.Util;

import android.content.res.Resources;

public class DisplayUtil {
    /**
     * Converts dp to whole pixels with the display's density, for example 250 dp at density 2 is
     * 500 px.
     */
    public static int dpToPx(int dp) {
        // Uses the system's density, not a Context's, so no Context is needed.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
