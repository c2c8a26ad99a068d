package com.weather.pangea.util.measurements;

import android.content.Context;

/**
 * Converts density independent pixels to pixels.
 */
public final class Dp {

    private Dp() {
    }

    public static float toPixel(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
