/*
 * Sets up the base usage tracker for the pages feature. The tip title, the tip message and the
 * preference key come from string resources, and the threshold is fixed at 20.
 */
package com.elvitor.android.weather.utils;

import android.content.Context;

import com.elvitor.android.weather.R;

/**
 * Feature tracker for the pages feature. A shared instance is available as {@link #instance}.
 */
public class FeaturePageUsageTracker extends AbstractFeatureUsageTracker {

    /**
     * Every instance reads and writes the same preference key, so the count is kept per feature.
     */
    public static final FeaturePageUsageTracker instance = new FeaturePageUsageTracker();

    @Override
    protected String getTitle(final Context context) {
        return context.getString(R.string.android_feature_tip_header);
    }

    @Override
    protected String getMessage(final Context context) {
        return context.getString(R.string.android_feature_tip_message_pages);
    }

    @Override
    protected String getTrackingPreferenceKey(final Context context) {
        return context.getString(R.string.feature_page_unuse_count_key);
    }

    @Override
    protected int getThresholdValue() {
        // Suppose the stored count is 19. It grows to 20, and the next non-use call sees 20 >= 20,
        // so it shows the tip and resets the count to 1.
        return 20;
    }
}
