package com.weather.pangea.util.measurements;

import android.content.Context;

/**
 * Converts pixels to density independent pixels.
 */
public final class Pixel {

    private Pixel() {
    }

    public static float toDp(float pixels, Context context) {
        return pixels / context.getResources().getDisplayMetrics().density;
    }
}
