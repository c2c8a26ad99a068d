package com.belronor.android.framework.utils;

import android.view.View;

/**
 * View lookups without casts.
 */
public final class Ui {

    private Ui() {
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T viewById(View root, int id) {
        return (T) root.findViewById(id);
    }

    /**
     * Shows the view if the condition holds, else removes it from the layout.
     */
    public static void setVisiblityIf(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
