/*
 * Dialog that shows the location menu pinned to the top of the screen with a configurable vertical
 * offset. onAttach takes the app, the navigator provider, the permission provider and the location
 * settings from the host, which must implement WSIAppComponentsProvider and IPermissionProvider.
 * onCreateView fills a LocationMenuAdapter with a null follow-me slot followed by the stationary
 * locations and registers this dialog as its click listener. Picking a stored location makes it
 * current and dismisses. Picking the follow-me row first requests location permission through
 * RxPermissions. The add and edit buttons navigate away and dismiss. Pending permission
 * subscriptions are cleared in onDestroy.
 */
package com.belronor.android.weather.ui.fragment.locationfragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.tbruyelle.rxpermissions2.RxPermissions;
import com.belronor.android.framework.app.IPermissionProvider;
import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.analytics.AnalyticEvent;
import com.belronor.android.framework.app.settings.location.LocationUtils;
import com.belronor.android.framework.app.settings.location.WSIAppLocationsSettings;
import com.belronor.android.framework.app.settings.location.WSILocation;
import com.belronor.android.framework.app.ui.navigation.Navigator;
import com.belronor.android.framework.app.ui.widget.cards.uihelpers.HorizontalDividerItemDecoration;
import com.belronor.android.framework.utils.DestinationEndPoint;
import com.belronor.android.framework.utils.RxPermissionUtils;
import com.belronor.android.framework.utils.Ui;
import com.belronor.android.framework.utils.WSIAppComponentsProvider;
import com.belronor.android.weather.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class LocationMenuDialog extends DialogFragment implements ILocationClickListener {

    private static final String ARG_MARGIN_TOP = "arg_margin_top";

    /**
     * The offset travels in the arguments Bundle, which the framework restores when the fragment
     * is recreated.
     */
    public static LocationMenuDialog newInstance(int marginTop) {
        Bundle args = new Bundle(1);

        args.putInt(ARG_MARGIN_TOP, marginTop);
        LocationMenuDialog dialog = new LocationMenuDialog();

        dialog.setStyle(STYLE_NO_TITLE, R.style.LocationMenuDialogTheme);
        dialog.setArguments(args);

        return dialog;
    }

    /**
     * Set in onAttach and used from then on.
     */
    private WSIApp wsiApp;
    private WSIAppComponentsProvider componentsProvider;
    private IPermissionProvider permissionProvider;
    private int marginTop;

    private WSIAppLocationsSettings locationsSettings;

    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        wsiApp = WSIApp.from(context);
        // Both casts throw ClassCastException if the host does not implement the interface.
        componentsProvider = (WSIAppComponentsProvider) context;
        permissionProvider = (IPermissionProvider) context;
        locationsSettings = wsiApp.getSettingsManager().getSettings(WSIAppLocationsSettings.class);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            // Falls back to 0, meaning no offset, when the argument is absent.
            marginTop = args.getInt(ARG_MARGIN_TOP, 0);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.location_menu_layout, container, false);

        Context context = inflater.getContext();

        RecyclerView list = (RecyclerView) Ui.viewById(view, R.id.locations_list);
        list.setLayoutManager(new LinearLayoutManager(context));

        HorizontalDividerItemDecoration separator = new HorizontalDividerItemDecoration.Builder(context)
                .colorResId(R.color.configuration_screen_separator_color)
                .sizeResId(R.dimen.location_screen_location_items_separator_height)
                .marginResId(R.dimen.location_screen_location_items_margin_left, R.dimen.zero_size)
                .build();
        list.addItemDecoration(separator);

        LocationMenuAdapter adapter = new LocationMenuAdapter(locationsSettings, getLocationsList());

        // The listener is set before the adapter is attached, so no row can be clicked while it is
        // still null.
        adapter.setLocationClickListener(this);
        list.setAdapter(adapter);

        Window dialogWindow = getDialog().getWindow();
        WindowManager.LayoutParams wlp = dialogWindow.getAttributes();
        // With TOP gravity, y is the distance in pixels from the top edge, so the menu appears
        // marginTop pixels down and horizontally centred.
        wlp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        wlp.y = marginTop;
        dialogWindow.setAttributes(wlp);

        View addLocation = Ui.viewById(view, R.id.btn_add_location);
        addLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onAddLocation();
                // Each button dismisses the menu after starting navigation.
                finishWithOkResult();
            }
        });

        View editLocations = Ui.viewById(view, R.id.btn_edit_location);
        editLocations.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                componentsProvider.getNavigator().
                        navigateTo(DestinationEndPoint.LOCATIONS, null, Navigator.NavigationAction.OPEN_VIA_PAGE);
                finishWithOkResult();
            }
        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        Window window = getDialog().getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        // Applied in onStart, when the dialog's window exists, to dim the screen behind the menu
        // at 20%.
        wlp.dimAmount = 0.2f;
        wlp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(wlp);
    }

    @Override
    public void onLocationClick(int index, WSILocation location, boolean save) {
        // Index 0 holding null is the follow-me slot created by getLocationsList; any other row
        // sets its location as the stationary current one.
        if (location == null && index == 0) {
            onCurrentLocationClick();
        } else {
            locationsSettings.setStationaryLocationAsCurrent(location);
            finishWithOkResult();
        }
    }

    private void onCurrentLocationClick() {
        // The request prompts the user if needed and emits a Boolean. delay moves the emission
        // onto RxJava's computation scheduler, and observeOn brings it back to the main thread
        // before dialogs or dismiss are touched.
        disposables.add(getRxPermission()
                .request(RxPermissionUtils.LOCATION_PERMISSIONS)
                .delay(10L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(@NonNull Boolean isGranted) throws Exception {
                        // If GPS is off, or permission is denied, an error dialog is shown through
                        // the navigator and this menu stays open. Only the success path dismisses.
                        if (isGranted) {
                            if(!LocationUtils.isGpsEnabled(wsiApp)) {
                                showErrorDialog(10036);
                            } else {
                                setGPSLocationAsCurrent();
                                finishWithOkResult();
                            }
                        } else {
                            showErrorDialog(10047);
                        }
                    }
                }));
    }

    @Override
    public void onDestroy() {
        // Disposes a pending permission request so its callback cannot run against a destroyed
        // fragment.
        disposables.clear();
        super.onDestroy();
    }

    private void setGPSLocationAsCurrent() {
        locationsSettings.setGPSLocationAsCurrent();

        // Logged only after GPS has been made the current location.
        wsiApp.getAnalyticsProvider().onEvent(AnalyticEvent.FOLLOW_ME_ENABLED, null);
    }

    private void showErrorDialog(int dialogId) {
        componentsProvider.getNavigator().showDialog(dialogId);
    }

    private void finishWithOkResult() {
        dismiss();
    }

    private List<WSILocation> getLocationsList() {
        List<WSILocation> list = new ArrayList<>();

        // Slot 0 holds the follow-me item
        list.add(0, null);
        // Stationary locations follow slot 0, so list index i maps to stationary location i - 1.
        list.addAll(locationsSettings.getStationaryLocations());

        return list;
    }

    private void onAddLocation() {
        final Bundle b = new Bundle(1);
        // Asks the search screen to open with its nickname editor shown.
        b.putBoolean("param_show_nickname_editor", true);
        componentsProvider.getNavigator()
                .navigateTo(DestinationEndPoint.LOCATION_SEARCH, b, Navigator.NavigationAction.OPEN_VIA_PAGE);
    }

    private RxPermissions getRxPermission() {
        return permissionProvider.getRxPermission();
    }

}
