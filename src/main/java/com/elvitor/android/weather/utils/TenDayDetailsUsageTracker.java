package com.elvitor.android.weather.utils;

import android.content.Context;

import com.elvitor.android.weather.R;

/**
 * Feature tracker for the 10-day details feature. A shared instance is available as {@link #instance}.
 */
public class TenDayDetailsUsageTracker extends AbstractFeatureUsageTracker {

    public static final TenDayDetailsUsageTracker instance = new TenDayDetailsUsageTracker();

    @Override
    protected String getTitle(final Context context) {
        return context.getString(R.string.android_feature_tip_header);
    }

    @Override
    protected String getMessage(final Context context) {
        return context.getString(R.string.android_feature_tip_message_ten_day_details);
    }

    @Override
    protected String getTrackingPreferenceKey(final Context context) {
        return context.getString(R.string.feature_ten_day_details_unuse_count_key);
    }

    @Override
    protected int getThresholdValue() {
        return 10;
    }
}
