package com.belronor.android.framework.app.notification;

/**
 * The kinds of push alerts.
 */
public enum PushNotificationType {
    /** Watches and warnings for the area of a location. */
    GCM_SPATIAL,
    WATCH_WARNINGS,
    LIGHTNING,
    PRECIPITATION,
    /** The station's own announcements. */
    ADHOC
}
