/*
 * Shows the GPS location followed by the saved stationary locations in a list, where the user can
 * pick the current location, toggle alert locations, delete, rename or add locations. Settings
 * objects are fetched in onAttach, and the adapter is built from them in initializeContent. The
 * adapter reports user actions back through the controller and click-listener methods, and GPS
 * state callbacks refresh the list. State set in onLocationClick is finished off in onResume, once
 * the nickname screen returns with arguments that carry the chosen location and whether its done
 * action was pressed.
 */
package com.belronor.android.weather.ui.fragment.locationfragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belronor.android.framework.app.analytics.AnalyticEvent;
import com.belronor.android.framework.app.notification.PushNotificationType;
import com.belronor.android.framework.app.settings.location.GPSLocationStateListener;
import com.belronor.android.framework.app.settings.location.LocationUtils;
import com.belronor.android.framework.app.settings.location.WSIAppLocationsSettings;
import com.belronor.android.framework.app.settings.location.WSILocation;
import com.belronor.android.framework.app.settings.notification.WSIAppNotificationSettings;
import com.belronor.android.framework.app.settings.notification.WSIAppPushAlertsSettings;
import com.belronor.android.framework.app.ui.dialogs.AlertDialogFragmentBuilder;
import com.belronor.android.framework.app.ui.dialogs.DialogBuildersFactory;
import com.belronor.android.framework.app.ui.dialogs.DialogFragmentBuilder;
import com.belronor.android.framework.app.ui.fragment.WSIAppFragment;
import com.belronor.android.framework.app.ui.navigation.Navigator;
import com.belronor.android.framework.utils.DestinationEndPoint;
import com.belronor.android.framework.utils.RxPermissionUtils;
import com.belronor.android.framework.utils.Ui;
import com.belronor.android.weather.R;
import com.belronor.android.weather.ui.WSIMasterActivityDialogProvider;
import com.belronor.android.weather.ui.adapter.locationsearch.LocationItemDecoration;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Acts as the adapter's controller, its row click listener and a GPS state listener, so one
 * instance drives the list and also receives its updates.
 */
public class ManageLocationsFragment extends
        WSIAppFragment implements ManageLocationsAdapter.ManageLocationController, ILocationClickListener, GPSLocationStateListener {


    private WSIAppLocationsSettings mLocationsSettings;
    private WSIAppPushAlertsSettings mPushAlertsSettings;
    private ManageLocationsAdapter manageLocationsAdapter;
    /**
     * Set by onLocationClick and read in onResume, where it is reset to false after one use.
     */
    private boolean isEnableShowAlertsLocationSettingOnDone = false;
    /**
     * Loaded from the "action_done" argument and cleared in onResume together with the flag above.
     */
    private boolean isDoneButtonPressed = false;
    /**
     * Loaded from the "location_key" argument; it is not cleared after use, so it keeps the last
     * value read.
     */
    private WSILocation selectedLocation = null;
    /**
     * -1 means no row is pending; 0 is the GPS row, and onResume acts only on values above 0.
     */
    private int selectedItemPosition = -1;

    /**
     * Preference key; once it is stored as true, the location-limit note is not shown again.
     */
    private static final String PREF_LIMIT_LOCATIONS_DIALOG_SHOWN = "pref_limit_locations_dialog_shown";

    @Override
    protected int getLayout() {
        return R.layout.manage_locations_fragment;
    }

    @Override
    protected DestinationEndPoint getScreenId() {
        return DestinationEndPoint.LOCATIONS;
    }

    @Override
    public boolean hasInternalBackStack() {
        return false;
    }

    @Override
    public boolean popInternalBackStack(final Bundle args) {
        return true;
    }

    /**
     * Settings are looked up here so that they exist before initializeContent builds the adapter
     * from them; the GPS listener registered here is removed in onDestroyView.
     */
    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        mLocationsSettings = mWsiApp.getSettingsManager().getSettings(WSIAppLocationsSettings.class);
        mLocationsSettings.registerGPSLocationStateListener(this, false);
        mPushAlertsSettings = mWsiApp.getSettingsManager().
                getSettings(WSIAppNotificationSettings.class).getPushAlerstSettings();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs each time the screen comes back to the foreground, including on return from the
        // nickname screen opened by onLocationClick.
        updateUiAndSettingsIfLocationWasSelected();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mLocationsSettings.unregisterGPSLocationStateListener(this);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void initializeContent(final LayoutInflater inflater, final View view) {
        super.initializeContent(inflater, view);

        // Shown at most once, guarded by a flag in default shared preferences.
        showLimitLocationsDialogIfNeeded(getContext());

        // Consume all touches on the root view
        view.setOnTouchListener((v, event) -> true);
        Ui.<TextView>viewById(view, R.id.configuration_screen_header_title)
                .setText(getResources().getString(R.string.locations_edit_title));
        initAlertOffText(view);

        // One listener is shared by the button, its container and its image, so a tap on any part
        // of the add row opens location search.
        View.OnClickListener onClick = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                mComponentsProvider.getNavigator().navigateTo(
                        DestinationEndPoint.LOCATION_SEARCH, null, Navigator.NavigationAction.OPEN_VIA_PAGE);
            }
        };

        Button addLocationButton = Ui.viewById(view, R.id.btn_add_location);
        addLocationButton.setOnClickListener(onClick);
        Ui.viewById(view, R.id.btn_add_location_conteiner).setOnClickListener(onClick);
        Ui.viewById(view, R.id.image_add_location).setOnClickListener(onClick);

        // Done pops the back stack, and the header close button is hidden next to it.
        final View doneButton = Ui.<View>viewById(view, R.id.configuration_screen_header_done_btn);
        doneButton.setVisibility(View.VISIBLE);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                finish();
            }
        });
        Ui.viewById(view, R.id.configuration_screen_header_close_button).setVisibility(View.INVISIBLE);

        RecyclerView review = Ui.viewById(view, R.id.locations_list);
        review.setLayoutManager(new LinearLayoutManager(getContext()));
        // Divider left inset is the padding dimension when any push alert type is supported, and 0
        // otherwise.
        review.addItemDecoration(new LocationItemDecoration(ContextCompat.getDrawable(getContext(), R.drawable.search_item_decoration),
                mPushAlertsSettings.isAnyPushAlertsTypeSupported() ?getResources().getDimensionPixelSize(R.dimen.location_screen_divider_padding_left) : 0.0F, true));

        // The list comes from getLocationsList with GPS at index 0, so adapter position 0 is
        // always the GPS row; position checks elsewhere rely on this.
        manageLocationsAdapter = new ManageLocationsAdapter(getContext(), mLocationsSettings, mPushAlertsSettings, getLocationsList(),
                this);
        manageLocationsAdapter.setLocationClickListener(this);
        review.setAdapter(manageLocationsAdapter);
    }

    @Override
    protected void initDialogBuilders() {
        WSIMasterActivityDialogProvider.getInstance(mWsiApp, mComponentsProvider, getActivity())
                .initDialogFragmentBuilders(getScreenId());
        // Registers the dialog builder under id 10044, the id onDeleteLocation passes to
        // showErrorDialog.
        mComponentsProvider.getNavigator().addDialogBuilder(createLocationCannotBeDeletedDialogBuilder(),
                10044, getScreenId());
    }

    @Override
    public boolean onDeleteLocation(WSILocation wsiLocation) {
        if (!mLocationsSettings.deleteStationaryLocation(wsiLocation)) {
            showErrorDialog(10044);
            return false;
        }
        return true;
    }

    @Override
    public boolean isAlertsOn() {
        final WSIAppPushAlertsSettings pushAlerstSettings = mWsiApp.getSettingsManager().
                getSettings(WSIAppNotificationSettings.class).getPushAlerstSettings();
        return pushAlerstSettings.isPushAlertsTypeEnabled(PushNotificationType.GCM_SPATIAL)
                || pushAlerstSettings.isPushAlertsTypeEnabled(PushNotificationType.WATCH_WARNINGS)
                || pushAlerstSettings.isPushAlertsTypeEnabled(PushNotificationType.LIGHTNING)
                || pushAlerstSettings.isPushAlertsTypeEnabled(PushNotificationType.PRECIPITATION)
                || pushAlerstSettings.isPushAlertsTypeEnabled(PushNotificationType.ADHOC);
    }

    @Override
    public void onOpenLocationMap(WSILocation location) {
        final Bundle bundle = new Bundle();
        bundle.putParcelable("location_key", location);
        bundle.putBoolean("new_location_key", false);
        bundle.putBoolean("location_set_as_home_key", false);
        bundle.putBoolean("param_add_recent_locations", false);
        mComponentsProvider.getNavigator().navigateTo(
                DestinationEndPoint.LOCATION_NICKNAME, bundle, Navigator.NavigationAction.OPEN_VIA_PAGE);
    }

    @Override
    public void onLocationClick(int position, WSILocation location, boolean isEnableShowAlertsLocationSettingOnDone) {
        final Bundle bundle = new Bundle();
        bundle.putParcelable("location_key", location);
        bundle.putBoolean("location_set_as_current_key", false);
        bundle.putBoolean("new_location_key", false);
        bundle.putBoolean("param_show_nickname_editor", true);
        bundle.putBoolean("param_add_recent_locations", false);
        bundle.putBoolean("param_is_enable_show_alerts_setting", isEnableShowAlertsLocationSettingOnDone);
        this.isEnableShowAlertsLocationSettingOnDone = isEnableShowAlertsLocationSettingOnDone;
        this.selectedItemPosition = position;
        mComponentsProvider.getNavigator().navigateTo(
                DestinationEndPoint.LOCATION_NICKNAME, bundle, Navigator.NavigationAction.OPEN_VIA_PAGE);

    }

    @Override
    public void onFollowMeClick() {
        getRxPermission()
                .request(RxPermissionUtils.LOCATION_PERMISSIONS)
                .delay(10L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(granted -> {
                    if (granted) {//we need to check gps here if we have granted permission
                        if (LocationUtils.isGpsEnabled(mWsiApp)) {
                            if (!mLocationsSettings.isGPSLocationSetAsCurrent()) {
                                setGPSLocationAsCurrent();
                            }
                        } else {
                            showErrorDialog(10036);
                        }
                    } else {
                        showErrorDialog(10047);
                    }
                    //update view
                    manageLocationsAdapter.updateFollowMeItem();
                });
    }

    @Override
    public boolean onAlertLocationToggle(int position, WSILocation wsiLocation, boolean check) {
        if (!isAlertsOn()) {
            mComponentsProvider.getNavigator().navigateTo(
                    DestinationEndPoint.SETTINGS_OTHER, null, Navigator.NavigationAction.OPEN_VIA_PAGE);
            return false;
        }
        if (position == 0) {
            // GPS
            mLocationsSettings.setGPSLocationAsAlert(check);
            return false;
        }
        if (check) {
            return mLocationsSettings.addAlertLocation(wsiLocation);
        }
        mLocationsSettings.deleteAlertLocation(wsiLocation);
        return true;
    }

    @Override
    public boolean onCurrentLocationToggle(int position, WSILocation wsiLocation) {
        WSILocation currentWsiLocation = mLocationsSettings.getCurrentLocation();
        if (currentWsiLocation != null && wsiLocation != null &&
                !currentWsiLocation.getLocationId().equals(wsiLocation.getLocationId())) {
            if (wsiLocation.isGPSLocation()) {
                mLocationsSettings.setGPSLocationAsCurrent();
            } else {
                mLocationsSettings.setStationaryLocationAsCurrent(wsiLocation);
            }
            return true;
        }
        return false;
    }

    @Override
    public void onGPSLocationPreGet(boolean isPreGetted) {
    }

    @Override
    public void onGPSLocationFailedObtain(boolean isPreGetted) {
        notifyAdapterDataChanged();
    }

    @Override
    public void onGPSLocationObtained(boolean isForced) {
        notifyAdapterDataChanged();
    }

    /**
     * Both texts open the notification settings. They are hidden when no alert type is supported
     * or when any type is enabled, so they show only when alerts are supported but all are off.
     */
    private void initAlertOffText(final View view) {
        View.OnClickListener onClick = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                mComponentsProvider.getNavigator().navigateTo(
                        DestinationEndPoint.SETTINGS_OTHER, null, Navigator.NavigationAction.OPEN_VIA_PAGE);
            }
        };
        TextView alertOffTitle = Ui.viewById(view, R.id.alert_weather_notifications_off);
        TextView alertOffDescription = Ui.viewById(view, R.id.alert_weather_notifications_off_desc);
        alertOffTitle.setOnClickListener(onClick);
        alertOffDescription.setOnClickListener(onClick);
        doColorSpanForSubString(getResources().getString(R.string.weather_notifications_sub_string_to_highlight), alertOffDescription);
        if(isAlertsAvailable()) {
            alertOffTitle.setVisibility(isAlertsOn() ? View.GONE : View.VISIBLE);
            alertOffDescription.setVisibility(isAlertsOn() ? View.GONE : View.VISIBLE);
        } else {
            alertOffTitle.setVisibility(View.GONE);
            alertOffDescription.setVisibility(View.GONE);
        }
    }

    /**
     * Colours the last occurrence of the substring. For example, a description with an 8-character
     * substring at offset 30 gets a span from 30 to 38. If the substring is absent, the text is
     * left as set by the layout.
     */
    private void doColorSpanForSubString(String subString, TextView alertOffDescription) {
        String locationsFragmentDescription = getResources().getString(R.string.weather_notifications_are_off_description);
        int subStringOffset = locationsFragmentDescription.lastIndexOf(subString);
        if (subStringOffset != -1) {
            Spannable spanText = new SpannableString(locationsFragmentDescription);
            spanText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.blue_box_color)),
                    subStringOffset, subStringOffset + subString.length(), 0);
            alertOffDescription.setText(spanText);
        }
    }

    /**
     * Updates the settings first so that getCurrentLocation returns the GPS location the adapter
     * is then told about, and logs the follow-me analytics event.
     */
    private void setGPSLocationAsCurrent() {
        mLocationsSettings.setGPSLocationAsCurrent();
        manageLocationsAdapter.setFollowMeAsCurrent(mLocationsSettings.getCurrentLocation());
        mWsiApp.getAnalyticsProvider().onEvent(AnalyticEvent.FOLLOW_ME_ENABLED, null);
    }

    private void showErrorDialog(final int id) {
        mComponentsProvider.getNavigator().showDialog(id);
    }

    private List<WSILocation> getLocationsList() {
        // GPS is put at index 0 and the stationary locations follow in the order the settings
        // return them.
        List<WSILocation> locationList = new ArrayList<>();
        locationList.add(0,mLocationsSettings.getGPSLocation());
        locationList.addAll(mLocationsSettings.getStationaryLocations());
        return locationList;
    }

    private void finish() {
        mComponentsProvider.getNavigator().popBackStack(null);
    }

    private DialogFragmentBuilder createLocationCannotBeDeletedDialogBuilder() {
        final AlertDialogFragmentBuilder builder = DialogBuildersFactory.
                createAlertDialogFragmentBuilder(getActivity(),
                        mComponentsProvider.getNavigator(),
                        10044);

        final String message = getResources().getString(R.string.locations_unable_to_delete_message);

        builder.setTitle(R.string.locations_unable_to_delete_title);
        builder.setMessage(message);

        builder.setCancelable(true);
        builder.setPositiveButton(R.string.button_ok, null);

        return builder;
    }

    private boolean isAlertsAvailable() {
        final WSIAppPushAlertsSettings pushAlerstSettings = mWsiApp.getSettingsManager().
                getSettings(WSIAppNotificationSettings.class).getPushAlerstSettings();
        return pushAlerstSettings.isPushAlertsTypeSupported(PushNotificationType.GCM_SPATIAL)
                || pushAlerstSettings.isPushAlertsTypeSupported(PushNotificationType.WATCH_WARNINGS)
                || pushAlerstSettings.isPushAlertsTypeSupported(PushNotificationType.LIGHTNING)
                || pushAlerstSettings.isPushAlertsTypeSupported(PushNotificationType.PRECIPITATION)
                || pushAlerstSettings.isPushAlertsTypeSupported(PushNotificationType.ADHOC);

    }

    /**
     * Acts only after onLocationClick has set the flag. Alerts are enabled and the location is
     * pinpointed only when a location came back, done was pressed, and the row is not GPS. The
     * flags and position are reset in every case, so the update happens at most once per click.
     */
    private void updateUiAndSettingsIfLocationWasSelected() {
        if (isEnableShowAlertsLocationSettingOnDone) {
            readSelectedLocationFromArgs();
            if (selectedLocation != null) {
                if (isDoneButtonPressed) {
                    if (selectedItemPosition > 0) {
                        manageLocationsAdapter.enableAlertsForLocation(selectedItemPosition, selectedLocation);
                        mLocationsSettings.setDefaultLocationAsPinPointed(selectedLocation);
                    }
                }
            }
            isEnableShowAlertsLocationSettingOnDone = false;
            isDoneButtonPressed = false;
            selectedItemPosition = -1;
        }
    }

    private void readSelectedLocationFromArgs() {
        // With no arguments, the previously read location and done flag are kept.
        final Bundle bundle = getArguments();
        if (bundle != null) {
            selectedLocation = bundle.getParcelable("location_key");
            isDoneButtonPressed = bundle.getBoolean("action_done", false);
        }
    }

    private void showLimitLocationsDialogIfNeeded(final Context context){
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        final boolean isDialogShown = preferences.getBoolean(PREF_LIMIT_LOCATIONS_DIALOG_SHOWN, false);

        if(!isDialogShown){
            new AlertDialog.Builder(context)
                    .setMessage(R.string.note_alert_location_limit)
                    .setPositiveButton(android.R.string.ok, null)
                    .create()
                    .show();
            // The flag is written right after show, not on dismissal, so the note counts as shown
            // even if it is closed without pressing OK.
            preferences.edit().putBoolean(PREF_LIMIT_LOCATIONS_DIALOG_SHOWN, true).apply();
        }
    }

    private void notifyAdapterDataChanged() {
        // Callbacks arriving before initializeContent, or while detached, are skipped;
        // runOnUiThread makes sure the adapter is notified on the UI thread whichever thread
        // delivers the callback.
        if (manageLocationsAdapter != null && getActivity() != null) {
            getActivity().runOnUiThread(() ->
                    manageLocationsAdapter.notifyDataSetChanged()
            );
        }
    }
}
