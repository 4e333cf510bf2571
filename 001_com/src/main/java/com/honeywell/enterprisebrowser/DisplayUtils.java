/*
 * Reads the current width from the context's display metrics, in pixels, not density-independent
 * units.
 */
package com.honeywell.enterprisebrowser;

import android.content.Context;

class DisplayUtils {
    /** The screen width in pixels. */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
