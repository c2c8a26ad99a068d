/*
 * Stands in for version B's master activity, which the source does not hold: it hosts the screens of
 * com.belronor.android.weather.ui.fragment in its content view, or in a theme's root view around them, and gives
 * them the navigator, the snapshot manager and the permissions, with WSIApp as the application. It also plays
 * Google Play services' part for the push token.
 */
package com.belronor.android.weather.example;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;

import com.belronor.android.framework.app.IPermissionProvider;
import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.notification.PushInstanceIDListenerService;
import com.belronor.android.framework.app.ui.PhoneApplicationRootView;
import com.belronor.android.framework.app.ui.WSIAppFragmentActivity;
import com.belronor.android.framework.app.ui.dialogs.DialogBuildersFactory;
import com.belronor.android.framework.app.ui.dialogs.WarningDialogFragmentBuilder;
import com.belronor.android.framework.app.ui.fragment.WSIAppFragment;
import com.belronor.android.framework.app.ui.fragment.WSIMapViewHolder;
import com.belronor.android.framework.app.ui.navigation.Navigator;
import com.belronor.android.framework.utils.DestinationEndPoint;
import com.belronor.android.framework.utils.SnapshotManager;
import com.belronor.android.framework.utils.WSIAppComponentsProvider;
import com.belronor.android.weather.R;
import com.belronor.android.weather.ui.ApplicationRootViewHolder;
import com.belronor.android.weather.ui.fragment.FeedbackFragment;
import com.belronor.android.weather.ui.fragment.HomePhotoThemeFragment;
import com.belronor.android.weather.ui.fragment.OtherAlertTypeFragment;
import com.belronor.android.weather.ui.fragment.locationfragments.LocationMenuDialog;
import com.belronor.android.weather.ui.fragment.locationfragments.LocationNicknameFragment;
import com.belronor.android.weather.ui.fragment.locationfragments.LocationSearchFragment;
import com.belronor.android.weather.ui.fragment.locationfragments.ManageLocationsFragment;
import com.belronor.mapsdk.map.WSIMapView;
import com.google.android.gms.iid.InstanceID;
import com.google.android.gms.iid.InstanceIDListenerService;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Opens a screen with {@code getNavigator().navigateTo(...)}; {@link #showAlertWarning} shows a weather alert's
 * warning, {@link #refreshPushToken} gives the app a new push token, {@link #showLocationMenu} shows the location
 * menu; the one map view is lent to the screen that shows a map. Started with {@link #EXTRA_ROOT_VIEW}, it
 * lays out the theme's root view and opens the home page in it. A destination that has no screen in the source is
 * not opened: it is recorded in {@link #getDestinationsWithoutScreen}.
 */
public class MasterActivityExample extends WSIAppFragmentActivity
        implements WSIAppComponentsProvider, IPermissionProvider, ApplicationRootViewHolder, WSIMapViewHolder {

    public static final int ALERT_WARNING_DIALOG = 20001;
    /** The theme of the root view: {@code PhoneApplicationRootView.THEME_PHOTO} or {@code THEME_TAB_SCROLL}. */
    public static final String EXTRA_ROOT_VIEW = "root_view";

    private static final Map<DestinationEndPoint, Class<? extends WSIAppFragment>> SCREENS =
            new EnumMap<DestinationEndPoint, Class<? extends WSIAppFragment>>(DestinationEndPoint.class);

    static {
        SCREENS.put(DestinationEndPoint.HOME, HomePhotoThemeFragment.class);
        SCREENS.put(DestinationEndPoint.FEEDBACK, FeedbackFragment.class);
        SCREENS.put(DestinationEndPoint.OTHER_ALERT_TYPES_SETTINGS, OtherAlertTypeFragment.class);
        SCREENS.put(DestinationEndPoint.LOCATIONS, ManageLocationsFragment.class);
        SCREENS.put(DestinationEndPoint.LOCATION_SEARCH, LocationSearchFragment.class);
        SCREENS.put(DestinationEndPoint.LOCATION_NICKNAME, LocationNicknameFragment.class);
    }

    private final List<DestinationEndPoint> mDestinationsWithoutScreen = new ArrayList<DestinationEndPoint>();
    private Navigator mNavigator;
    private SnapshotManager mSnapshotManager;
    private PhoneApplicationRootView mRootView;
    private boolean mAlertWarningsOff;
    private WSIMapView mMapView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.Theme_AppCompat_Light_NoActionBar);
        super.onCreate(savedInstanceState);
        FrameLayout content = new FrameLayout(this);
        content.setId(View.generateViewId());
        mNavigator = new Navigator(this, content.getId(), SCREENS) {
            @Override
            public void navigateTo(DestinationEndPoint destination, Bundle args, NavigationAction action) {
                if (SCREENS.containsKey(destination)) {
                    super.navigateTo(destination, args, action);
                } else {
                    mDestinationsWithoutScreen.add(destination);
                }
            }

            @Override
            protected int getContainerId(DestinationEndPoint destination) {
                return mRootView == null ? super.getContainerId(destination)
                        : mRootView.getViewForExternalScreen(destination);
            }
        };
        mSnapshotManager = new SnapshotManager(this, mNavigator);
        String theme = getIntent().getStringExtra(EXTRA_ROOT_VIEW);
        if (theme == null) {
            setContentView(content);
            return;
        }
        mRootView = PhoneApplicationRootView.create(theme, this, WSIApp.from(this), this);
        setContentView(mRootView);
        mNavigator.navigateTo(DestinationEndPoint.HOME, null, Navigator.NavigationAction.NONE);
    }

    @Override
    public Navigator getNavigator() {
        return mNavigator;
    }

    @Override
    public SnapshotManager getSnapshotManager() {
        return mSnapshotManager;
    }

    @Override
    public PhoneApplicationRootView getRootView() {
        return mRootView;
    }

    /**
     * @return the destinations opened that have no screen, in their order
     */
    public List<DestinationEndPoint> getDestinationsWithoutScreen() {
        return mDestinationsWithoutScreen;
    }

    @Override
    public RxPermissions getRxPermission() {
        return new RxPermissions(this);
    }

    /**
     * Shows the warning of a weather alert, with a check box to show no more such warnings; once it is checked,
     * the next warnings are not shown.
     */
    public void showAlertWarning(String title, String message) {
        if (mAlertWarningsOff) {
            return;
        }
        WarningDialogFragmentBuilder builder = DialogBuildersFactory.createWarningDialogFragmentBuilder(this,
                mNavigator, ALERT_WARNING_DIALOG);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.button_ok, null);
        builder.setCheckBoxText("Don't show alert warnings again");
        builder.setCheckBoxListener(view -> {
            ((CheckedTextView) view).toggle();
            mAlertWarningsOff = ((CheckedTextView) view).isChecked();
        });
        mNavigator.addDialogBuilder(builder, ALERT_WARNING_DIALOG, mNavigator.getCurrentDestination());
        mNavigator.showDialog(ALERT_WARNING_DIALOG);
    }

    /**
     * Plays Google Play services: drops the app's push token and tells the app's instance id listener to refresh.
     */
    public void refreshPushToken() {
        InstanceID.getInstance(this).deleteInstanceID();
        startService(new Intent(InstanceIDListenerService.ACTION_INSTANCE_ID)
                .setClass(this, PushInstanceIDListenerService.class));
    }

    @Override
    public WSIMapView addMapView(ViewGroup container, int features, boolean animate) {
        if (mMapView == null) {
            mMapView = new WSIMapView(this);
        }
        container.addView(mMapView);
        return mMapView;
    }

    @Override
    public void removeMapView(ViewGroup container, int features, WSIMapView mapView, boolean animate) {
        container.removeView(mapView);
    }

    /**
     * Shows the location menu at the top, as the master activity does when the location's name is tapped.
     */
    public void showLocationMenu() {
        LocationMenuDialog.newInstance(0).show(getSupportFragmentManager(), "location_menu");
        getSupportFragmentManager().executePendingTransactions();
    }
}
