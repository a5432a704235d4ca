/*
 * Converts dp to pixels with the system display density, rounded; at density 2.625, 16 dp gives
 * 42.
 */
package com.server.auditor.ssh.client.utils;

import android.content.res.Resources;

public final class ScreenUtils {

    private ScreenUtils() {
    }

    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
