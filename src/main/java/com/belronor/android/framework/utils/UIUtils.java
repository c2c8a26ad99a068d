package com.belronor.android.framework.utils;

import android.content.Context;
import android.os.SystemClock;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class UIUtils {

    private UIUtils() {
    }

    public static void hideSoftKeyboard(View view) {
        if (view != null) {
            InputMethodManager imm =
                    (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * A click listener that takes one click of a quick series: the clicks that follow it within half a second
     * are dropped.
     */
    public abstract static class OnClickListener implements View.OnClickListener {
        private static final long CLICK_DELAY_MS = 500;

        private long mLastClickTime = -CLICK_DELAY_MS;

        @Override
        public final void onClick(View view) {
            long now = SystemClock.uptimeMillis();
            if (now - mLastClickTime >= CLICK_DELAY_MS) {
                mLastClickTime = now;
                onClickDelay(view);
            }
        }

        public abstract void onClickDelay(View view);
    }
}
