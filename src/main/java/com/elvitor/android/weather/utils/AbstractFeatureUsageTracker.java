package com.elvitor.android.weather.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.elvitor.android.weather.R;
import com.elvitor.android.weather.ui.WeatherApp;
import com.elvitor.android.weather.utils.settings.SettingsAccessor;

/**
 * Base class that provides common logic for feature usage tracking.
 * Each separate feature tracker has it's own unuse count load from shared preference and the threshold value that has it's own tip.
 * Once the threshold is exceeded, the tip is shown and the counter is reset. Otherwise, counter is incremented. Once the user uses
 * the feature, tracking is stopped. Please note that if the counter is equal to zero, then the tip is shown the next time the
 * feature is not in use.
 */
public abstract class AbstractFeatureUsageTracker {

    /**
     * Zero is both the default when no count is stored and a value that shows the tip, so a
     * feature with no stored count shows its tip the first time it is reported unused.
     */
    protected static final int ZERO_UNUSE_COUNT = 0;
    protected static final int INITIAL_UNUSE_COUNT = 1;
    /**
     * Stored once the feature is used. Both callbacks skip a stored -1, so after the first use
     * tracking never starts again.
     */
    protected static final int STOP_TRACKING_VALUE = -1;

    /**
     * @param appContext application context for instantiation
     * @return instance of the SettingsAccessor
     */
    protected final SettingsAccessor getSettingsAccessor(final Context appContext) {
        // The application object must be a WeatherApp. Any other Application class makes this cast
        // throw ClassCastException.
        final WeatherApp weatherApp = (WeatherApp) appContext.getApplicationContext();
        return weatherApp.getSettingsAccessor();
    }

    /**
     * @param settingsAccessor instance of the SettingsAccessor
     * @return current value of the not in use counter of the specific feature. If counter does not exists, then zero is returned.
     */
    protected int getFeatureUnuseCount(final SettingsAccessor settingsAccessor) {
        return settingsAccessor.getPrefernceIntValue(getTrackingPreferenceKey(settingsAccessor.getAppContext()), ZERO_UNUSE_COUNT);
    }

    /**
     * Checks is threshold is exceeded for a specific feature.
     * @param currentFeatureUnuseCount current value of the not in use counter
     * @return true if the threshold value is exceeded or the counter is zero(we should show tip in this case)
     */
    protected boolean isThresholdExceeded(final int currentFeatureUnuseCount) {

        boolean thresholdExceeded = false;

        // With a threshold of 20, the first unused call (count 0) shows the tip and stores 1.
        // Counts 1 to 19 are incremented, and count 20 shows the tip and resets, so the tip
        // repeats every 20 calls.
        if (currentFeatureUnuseCount == ZERO_UNUSE_COUNT || (currentFeatureUnuseCount >= getThresholdValue())) {
            thresholdExceeded = true;
        }

        return thresholdExceeded;
    }

    /**
     * Sets new value for the feature not in use counter.
     * @param newFeatureUnuseValue new value to set
     * @param settingsAccessor instance of the SettingsAccessor
     */
    protected void setUnuseCount(final int newFeatureUnuseValue, final SettingsAccessor settingsAccessor) {
        settingsAccessor.putPrefernceIntValue(getTrackingPreferenceKey(settingsAccessor.getAppContext()), newFeatureUnuseValue);
    }

    /**
     * @param context Application context
     * @return shared preference name where count is stored for the particular feature
     */
    protected abstract String getTrackingPreferenceKey(final Context context);

    /**
     * @param context Application context
     * @return tip title for a specific feature
     */
    protected abstract String getTitle(final Context context);

    /**
     * @param context Application context
     * @return tip message for a specific feature
     */
    protected abstract String getMessage(final Context context);

    /**
     * @return threshold value that when exceeded, tip for a specific feature is shown.
     */
    protected abstract int getThresholdValue();

    /**
     * Shows tip for the particular feature.
     *
     * @param context Application context
     */
    public void showTip(final Context context) {
        // AlertDialog needs a window, so showing it from a plain application context fails. The
        // context passed here must be able to host a dialog.
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setTitle(getTitle(context));
        builder.setMessage(getMessage(context));
        builder.setCancelable(true);
        // Cancelling and the Close button only dismiss the dialog. Neither changes the stored
        // counter.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(final DialogInterface dialog) {
                dialog.dismiss();
            }
        });

        builder.setNeutralButton(R.string.button_close,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    /**
     * Informs that particular feature is not in use and check whether threshold value exceeded. If exceeded, then tip is shown (if
     * threshold value is zero then tip is shown also). Once tip is shown in order to keep consistent counter, the counter is reset to 1.
     * In other case, the counter is incremented.
     *
     * @param context Application context
     */
    public void onFeatureNotInUse(final Context context) {
        final SettingsAccessor settingsAccessor = getSettingsAccessor(context);
        final int currentFeatureUnuseCount = getFeatureUnuseCount(settingsAccessor);
        if (currentFeatureUnuseCount != STOP_TRACKING_VALUE) {
            // A stored -1 never reaches this check. Any other negative count is neither zero nor
            // at the threshold, so it is just incremented.
            if (isThresholdExceeded(currentFeatureUnuseCount)) {
                showTip(context);
                // The reset value is 1 rather than 0, because 0 would show the tip again on the
                // very next call.
                setUnuseCount(INITIAL_UNUSE_COUNT, settingsAccessor);
            } else {
                setUnuseCount(currentFeatureUnuseCount + 1, settingsAccessor);
            }
        }
    }

    /**
     * Informs that particular feature is in use. Tracking is stopped for this feature.
     *
     * @param context Application context
     */
    public void onFeatureIsInUse(final Context context) {
        final SettingsAccessor settingsAccessor = getSettingsAccessor(context);
        final int currentFeatureUnuseCount = getFeatureUnuseCount(settingsAccessor);
        if (currentFeatureUnuseCount != STOP_TRACKING_VALUE) {
            // The value is written only when it changes, which avoids a settings write on every
            // use.
            setUnuseCount(STOP_TRACKING_VALUE, settingsAccessor);
        }
    }
}
