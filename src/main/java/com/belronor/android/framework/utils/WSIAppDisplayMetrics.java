package com.belronor.android.framework.utils;

/**
 * How the application uses the display.
 */
public final class WSIAppDisplayMetrics {

    /**
     * Whether the application colours the status bar itself, as its pages' headers.
     */
    public static final boolean MANAGE_STATUS_BAR = true;

    private WSIAppDisplayMetrics() {
    }
}
