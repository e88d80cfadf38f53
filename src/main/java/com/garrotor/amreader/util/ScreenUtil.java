package com.garrotor.amreader.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Screen size in pixels and the dp to pixel conversion. A new instance measures the screen, so
 * screenWidth and screenHeight are set before they are read through it.
 */
public class ScreenUtil {
    public static int screenWidth;
    public static int screenHeight;

    public ScreenUtil() {
        // System resources give the display metrics without a Context.
        measure(Resources.getSystem().getDisplayMetrics());
    }

    public static void measureScreen(Context context) {
        // Uses the context's own metrics, which may differ from the system's.
        measure(context.getResources().getDisplayMetrics());
    }

    private static void measure(DisplayMetrics metrics) {
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    public static int dpToPx(Context context, int dp) {
        // Rounds to nearest: at density 1.5, 10 dp is 15 px and 3 dp (4.5) is 5 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
