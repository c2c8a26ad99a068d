/*
 * Settings screen with switches for lightning, precipitation and station (ADHOC) push alerts.
 * initializeContent copies the stored enabled flags into fields; onResume rebuilds the title bar
 * and each switch from those fields, and switch changes update only the fields. onDestroyView
 * compares the fields with the stored settings, writes just the types that differ and calls
 * notifyPushAlertsChanged once if any did, so nothing is saved while the screen is open. A switch
 * whose alert type is not supported is hidden. Turning lightning on when the manager disallows it
 * forces it back off and shows the dialog registered under id 10043.
 */
package com.belronor.android.weather.ui.fragment;

import android.content.res.Resources;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.belronor.android.framework.app.notification.PushNotificationManagerImpl;
import com.belronor.android.framework.app.notification.PushNotificationType;
import com.belronor.android.framework.app.settings.location.WSIAppLocationsSettings;
import com.belronor.android.framework.app.settings.notification.WSIAppNotificationSettings;
import com.belronor.android.framework.app.settings.notification.WSIAppPushAlertsSettings;
import com.belronor.android.framework.app.ui.dialogs.AlertDialogFragmentBuilder;
import com.belronor.android.framework.app.ui.dialogs.DialogBuildersFactory;
import com.belronor.android.framework.app.ui.dialogs.DialogFragmentBuilder;
import com.belronor.android.framework.app.ui.fragment.WSIAppFragment;
import com.belronor.android.framework.utils.DestinationEndPoint;
import com.belronor.android.framework.utils.Ui;
import com.belronor.android.weather.R;
import com.belronor.android.weather.ui.WSIMasterActivityDialogProvider;
import com.belronor.wxlib.map.settings.measurementunits.WSIMapMeasurementUnitsSettings;
import com.belronor.wxlib.utils.StringsHelper;

import java.util.Locale;

public class OtherAlertTypeFragment extends
        WSIAppFragment
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private WSIAppLocationsSettings mLocationsSettings;
    /**
     * Stays null until initializeContent runs; onDestroyView uses it to skip saving when the
     * content was never initialized.
     */
    private WSIAppNotificationSettings mSettings = null;
    private WSIAppPushAlertsSettings mPushAlertSettings = null;
    private View mContent;
    /**
     * Pending enabled state for each alert type, edited by the switches and written back only in
     * onDestroyView.
     */
    private boolean mLightningEnabled = false;
    private boolean mPrecipEnabled = false;
    private boolean mAdHocEnabled = false;
    private int mSecondColor;

    @Override
    protected DestinationEndPoint getScreenId() {
        return DestinationEndPoint.OTHER_ALERT_TYPES_SETTINGS;
    }

    @Override
    protected void initializeContent(final LayoutInflater layoutInflater,
                                     final View rootView) {
        super.initializeContent(layoutInflater, rootView);

        // Kept so that onResume and the init methods can find the switches after initializeContent
        // returns.
        mContent = rootView;
        mLocationsSettings = mWsiApp.getSettingsManager().getSettings(WSIAppLocationsSettings.class);
        mSettings = mWsiApp.getSettingsManager().getSettings(WSIAppNotificationSettings.class);
        mPushAlertSettings = mSettings.getPushAlerstSettings();
        mLightningEnabled = mPushAlertSettings.isPushAlertsTypeEnabled(PushNotificationType.LIGHTNING);
        mPrecipEnabled = mPushAlertSettings.isPushAlertsTypeEnabled(PushNotificationType.PRECIPITATION);
        mAdHocEnabled = mPushAlertSettings.isPushAlertsTypeEnabled(PushNotificationType.ADHOC);
        mSecondColor = ContextCompat.getColor(getContext(), R.color.settings_secondary_text_color);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume and rebuilds the switches from the pending fields, so a value
        // changed before leaving and coming back is shown instead of the stored one. It relies on
        // initializeContent having already set mContent and the settings fields.
        initSettingsTitleBar();
        initStationAlertsSettings();
        initLightningAlertSettings();
        initPrecipitationAlertsSettings();
        initLightningAlertSettings();
    }

    @Override
    protected void initDialogBuilders() {
        WSIMasterActivityDialogProvider.getInstance(mWsiApp, mComponentsProvider, getActivity())
                .initDialogFragmentBuilders(getScreenId());
        // Registers the lightning-unavailable alert under id 10043, the same id that
        // onCheckedChanged passes to showDialog.
        mComponentsProvider.getNavigator().addDialogBuilder(
                createLightningAlertsNotAvailableDialogBuilder(),
                10043,
                getScreenId());
    }

    @Override
    public void onDestroyView() {
        // if settings screen was closed - save current alerts configuration.
        if (mSettings != null) {
            boolean needNotify = false;
            // Each type is written only when its pending value differs from the stored one. For
            // example, toggling precipitation on and back off leaves it unchanged and triggers no
            // notification.
            if (mLightningEnabled != mPushAlertSettings.isPushAlertsTypeEnabled(PushNotificationType.LIGHTNING)) {
                mPushAlertSettings.setPushAlertsTypeEnable(PushNotificationType.LIGHTNING, mLightningEnabled);
                needNotify = true;
            }
            if (mPrecipEnabled != mPushAlertSettings.isPushAlertsTypeEnabled(PushNotificationType.PRECIPITATION)) {
                mPushAlertSettings.setPushAlertsTypeEnable(PushNotificationType.PRECIPITATION, mPrecipEnabled);
                needNotify = true;
            }
            if (mAdHocEnabled != mPushAlertSettings.isPushAlertsTypeEnabled(PushNotificationType.ADHOC)) {
                mPushAlertSettings.setPushAlertsTypeEnable(PushNotificationType.ADHOC, mAdHocEnabled);
                needNotify = true;
            }

            // Listeners are notified once, even if several types changed.
            if (needNotify) {
                mPushAlertSettings.notifyPushAlertsChanged();
            }
        }
        super.onDestroyView();
    }

    @Override
    public void onClick(final View viewClicked) {
        // Every click routed here pops the back stack, whichever view was clicked.
        mComponentsProvider.getNavigator().popBackStack();
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

        switch (compoundButton.getId()) {

            case R.id.settings_lightning_alerts:
                // When lightning push is not allowed, any change is turned into off and the
                // explanatory dialog is shown, so mLightningEnabled becomes true only when
                // lightning push is allowed.
                if (!PushNotificationManagerImpl.isLightningPushAllowed(mWsiApp)) {
                    b = false;
                    mComponentsProvider.getNavigator().showDialog(10043);
                }
                mLightningEnabled = b;
                // Pushes the possibly overridden value back into the switch, so it shows off when
                // the request was refused.
                compoundButton.setChecked(b);
                break;
            case R.id.settings_precipitation_alerts:
                mPrecipEnabled = b;
                break;
            case R.id.settings_station_alerts:
                mAdHocEnabled = b;
                break;
        }

    }

    private void initLightningAlertSettings() {
        final Resources resources = getContext().getResources();

        SwitchCompat lightningAlertSwitch = Ui.viewById(mContent, R.id.settings_lightning_alerts);
        // The listener is removed while the switch is set from the fields, so the programmatic
        // setChecked does not reach onCheckedChanged; it is reattached at the end.
        lightningAlertSwitch.setOnCheckedChangeListener(null);
        // The radius is formatted with no decimals in the default locale and substituted for every
        // literal %s; the broadcast-area note is then appended after a space. For example, 16093
        // meters gives about 9.9997 miles, shown as "10 miles".
        String sDesc = resources.getString(R.string.settings_lightning_description)
                .replace("%s", String.format("%.0f miles", getLightningPushRadiusMiles()));
        sDesc += " " + resources.getString(R.string.settings_available_broadcast_area_text);

        final TextView settingsLightningDescription =
                Ui.viewById(mContent, R.id.settings_lightning_description);
        settingsLightningDescription.setText(sDesc);

        if (mPushAlertSettings.isPushAlertsTypeSupported(PushNotificationType.LIGHTNING)) {
            lightningAlertSwitch.setChecked(mLightningEnabled);
        } else {
            // For an unsupported type only the switch is hidden; the description text is still
            // set.
            lightningAlertSwitch.setVisibility(View.GONE);
        }

        lightningAlertSwitch.setOnCheckedChangeListener(this);
    }

    private void initStationAlertsSettings() {
        SwitchCompat stationAlertsSwitch = Ui.viewById(mContent, R.id.settings_station_alerts);
        stationAlertsSwitch.setOnCheckedChangeListener(null);
        if (mPushAlertSettings.isPushAlertsTypeSupported(PushNotificationType.ADHOC)) {
            stationAlertsSwitch.setChecked(mAdHocEnabled);
            // The switch can be toggled only when isGPSLocationSetAsAlert is true; otherwise it
            // shows its pending state while disabled.
            stationAlertsSwitch.setEnabled(mLocationsSettings.isGPSLocationSetAsAlert());
        } else {
            stationAlertsSwitch.setVisibility(View.GONE);
        }

        stationAlertsSwitch.setOnCheckedChangeListener(this);

    }

    private void initPrecipitationAlertsSettings() {
        SwitchCompat precipitationAlertsSwitch = Ui.viewById(mContent, R.id.settings_precipitation_alerts);
        precipitationAlertsSwitch.setOnCheckedChangeListener(null);
        // The radius comes from freshly read notification settings and is formatted with the map
        // measurement unit settings, then lowercased. replaceAll treats %s as a regex, which here
        // matches it literally.
        String sDesc = getString(R.string.settings_precipitation_description)
                .replaceAll("%s", getPushAlertSettingsDistanceString());
        final TextView settingsPrecipitationDescription =
                Ui.viewById(mContent, R.id.settings_precipitation_description);
        settingsPrecipitationDescription.setText(sDesc);
        if (mPushAlertSettings.isPushAlertsTypeSupported(PushNotificationType.PRECIPITATION)) {
            precipitationAlertsSwitch.setChecked(mPrecipEnabled);
        } else {
            precipitationAlertsSwitch.setVisibility(View.GONE);
        }
        precipitationAlertsSwitch.setOnCheckedChangeListener(this);
    }

    private void initSettingsTitleBar() {
        final View closeSettingsButton = Ui.viewById(mContent, R.id.configuration_screen_header_close_button);
        closeSettingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mComponentsProvider.getNavigator().popBackStack();
            }
        });
        ((TextView) Ui.viewById(mContent, R.id.configuration_screen_header_title))
                .setText(getContext().getResources().getString(R.string.settings_other_alert_types));
    }

    /**
     * Builds a cancelable alert with a title, a message and a single OK button that has no click
     * listener.
     */
    private DialogFragmentBuilder createLightningAlertsNotAvailableDialogBuilder() {
        final AlertDialogFragmentBuilder alertDialogBuilder =
                DialogBuildersFactory.createAlertDialogFragmentBuilder(
                        getActivity(),
                        mComponentsProvider.getNavigator(),
                        10043);

        final Resources resources = getContext().getResources();
        alertDialogBuilder.setTitle(
                resources.getString(R.string.settings_dialog_title_lightning_alerts_unavailable));
        alertDialogBuilder.setMessage(
                resources.getString(R.string.settings_dialog_message_lightning_alerts_unavailable));
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setPositiveButton(R.string.button_ok, null);


        return alertDialogBuilder;
    }

    private double getLightningPushRadiusMiles() {
        final WSIAppPushAlertsSettings pushAlertsSettings = mPushAlertSettings;
        // 0.0006213712 is the number of miles per meter, so the result is the stored radius in
        // miles; the float product is widened to double.
        return (pushAlertsSettings.getRadiusMeters() * 0.0006213712f);
    }

    private String getPushAlertSettingsDistanceString() {
        final WSIAppNotificationSettings notificationSettings =
                mWsiApp.getSettingsManager().getSettings(WSIAppNotificationSettings.class);
        final WSIAppPushAlertsSettings pushAlertsSettings =
                notificationSettings.getPushAlerstSettings();
        int meters = pushAlertsSettings.getRadiusMeters();
        return StringsHelper.applyDistanceUnitsForValue(
                getResources(),
                meters,
                true,
                mWsiApp.getSettingsManager().getSettings(
                        WSIMapMeasurementUnitsSettings.class))
                .toLowerCase(Locale.getDefault());
    }

    @Override
    public int getEnterAnimation() {
        // Enter and exit both use the right edge: the screen slides in from it and back out to it.
        return R.anim.slide_in_from_right;
    }

    @Override
    public int getExitAnimation() {
        return R.anim.slide_out_to_right;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_other_alert_types;
    }
}
