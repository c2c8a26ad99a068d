package com.belronor.android.framework.app.analytics;

import com.belronor.android.framework.utils.DestinationEndPoint;

import java.util.Locale;

/**
 * The user's actions that the analytics track.
 */
public enum AnalyticEvent implements IApplicationEvent {
    CURRENT("Current"),
    SHARE("Share"),
    RECENT_LOCATION_SELECTED("RecentLocationSelected"),
    FOLLOW_ME_ENABLED("FollowMeEnabled");

    private final String mTag;

    AnalyticEvent(String tag) {
        mTag = tag;
    }

    /**
     * @return the name the analytics know the event or screen by: "Share", "Daily", "LocationSearch"
     */
    public static String getAnalyticTag(IApplicationEvent event) {
        if (event instanceof AnalyticEvent) {
            return ((AnalyticEvent) event).mTag;
        }
        StringBuilder tag = new StringBuilder();
        for (String word : event.name().split("_")) {
            tag.append(word.charAt(0)).append(word.substring(1).toLowerCase(Locale.US));
        }
        return tag.toString();
    }

    /**
     * @return whether the analytics are told of the event: not of a screen that is none
     */
    public static boolean isPublicEvent(IApplicationEvent event) {
        return event != null && event != DestinationEndPoint.INVALID;
    }
}
