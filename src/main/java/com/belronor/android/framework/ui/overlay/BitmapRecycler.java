package com.belronor.android.framework.ui.overlay;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

/**
 * Recycles bitmaps that are no longer in use, a moment later, so that a view still drawing
 * the old image is given time to take the new one.
 */
public class BitmapRecycler {

    private static final long RECYCLING_DELAY_MS = 5000;
    private static BitmapRecycler recycler;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized BitmapRecycler getRecycler() {
        if (recycler == null) {
            recycler = new BitmapRecycler();
        }
        return recycler;
    }

    public void scheduleRecycling(final Bitmap bitmap) {
        if ((bitmap == null) || bitmap.isRecycled()) {
            return;
        }
        handler.postDelayed(new Runnable() {
            public void run() {
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }, RECYCLING_DELAY_MS);
    }
}
