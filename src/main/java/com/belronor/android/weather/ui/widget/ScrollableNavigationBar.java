package com.belronor.android.weather.ui.widget;

/**
 * The scrolling bar of the pages' names. The root views of this build show the pages as tabs; of the bar they take
 * only its listener.
 */
public final class ScrollableNavigationBar {

    /**
     * Hears that the user chose another page in the bar.
     */
    public interface OnSelectionChangedListener {
        void onSelectionChanged(int newPageIndex);
    }

    private ScrollableNavigationBar() {
    }
}
