package com.belronor.android.weather.ui;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.ui.dialogs.AlertDialogFragmentBuilder;
import com.belronor.android.framework.app.ui.dialogs.DialogBuildersFactory;
import com.belronor.android.framework.app.ui.dialogs.ProgressDialogFragmentBuilder;
import com.belronor.android.framework.app.ui.navigation.Navigator;
import com.belronor.android.framework.utils.DestinationEndPoint;
import com.belronor.android.framework.utils.WSIAppComponentsProvider;
import com.belronor.android.weather.R;

/**
 * The dialogs of the master activity that every screen may show: a snapshot of the screen is being made (10035),
 * the device's location services are off (10036), the location permission is denied (10047).
 */
public final class WSIMasterActivityDialogProvider {

    private final Activity mActivity;
    private final Navigator mNavigator;

    private WSIMasterActivityDialogProvider(Activity activity, Navigator navigator) {
        mActivity = activity;
        mNavigator = navigator;
    }

    public static WSIMasterActivityDialogProvider getInstance(WSIApp wsiApp, WSIAppComponentsProvider componentsProvider,
                                                              Activity activity) {
        return new WSIMasterActivityDialogProvider(activity, componentsProvider.getNavigator());
    }

    /**
     * Registers the dialogs for the screen.
     */
    public void initDialogFragmentBuilders(DestinationEndPoint screen) {
        ProgressDialogFragmentBuilder snapshot = DialogBuildersFactory.createProgressDialogFragmentBuilder(mActivity,
                mNavigator, 10035);
        snapshot.setMessage(R.string.snapshot_progress);
        mNavigator.addDialogBuilder(snapshot, 10035, screen);

        AlertDialogFragmentBuilder gpsOff = DialogBuildersFactory.createAlertDialogFragmentBuilder(mActivity,
                mNavigator, 10036);
        gpsOff.setTitle(R.string.location_services_off_title);
        gpsOff.setMessage(R.string.location_services_off_message);
        gpsOff.setPositiveButton(R.string.button_settings, view ->
                mActivity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)));
        mNavigator.addDialogBuilder(gpsOff, 10036, screen);

        AlertDialogFragmentBuilder permissionDenied = DialogBuildersFactory.createAlertDialogFragmentBuilder(
                mActivity, mNavigator, 10047);
        permissionDenied.setTitle(R.string.location_permission_denied_title);
        permissionDenied.setMessage(R.string.location_permission_denied_message);
        permissionDenied.setPositiveButton(R.string.button_ok, null);
        mNavigator.addDialogBuilder(permissionDenied, 10047, screen);
    }
}
