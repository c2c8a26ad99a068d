package com.belronor.android.framework.app.analytics;

/**
 * Something the user does or opens that the analytics may track: an {@link AnalyticEvent} or a screen.
 */
public interface IApplicationEvent {

    String name();
}
