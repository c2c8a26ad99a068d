/*
 * A map screen for pinpointing a location and editing its alias. initializeContent reads the
 * location and flags from the arguments. onStart fills the alias field and description text, then
 * attaches a shared map view that onStop detaches again. Each time the camera settles on a new
 * point, a background task looks up a PreciseLocation for it and shows its description.
 * handleFragmentStateIfNeeded checks for duplicate titles and writes the alias or the new position
 * into the location settings. popInternalBackStack then puts the result into the outgoing bundle.
 */
package com.belronor.android.weather.ui.fragment.locationfragments;

import android.location.Address;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.belronor.android.framework.app.settings.AppConfigInfo;
import com.belronor.android.framework.app.settings.location.LocationUtils;
import com.belronor.android.framework.app.settings.location.PreciseLocation;
import com.belronor.android.framework.app.settings.location.WSIAppLocationsSettings;
import com.belronor.android.framework.app.settings.location.WSILocation;
import com.belronor.android.framework.app.settings.ui.WSIAppUiSettings;
import com.belronor.android.framework.app.ui.dialogs.AlertDialogFragmentBuilder;
import com.belronor.android.framework.app.ui.dialogs.DialogBuildersFactory;
import com.belronor.android.framework.app.ui.dialogs.DialogFragmentBuilder;
import com.belronor.android.framework.app.ui.fragment.WSIAppFragment;
import com.belronor.android.framework.app.ui.fragment.WSIMapViewHolder;
import com.belronor.android.framework.log.ALog;
import com.belronor.android.framework.utils.DestinationEndPoint;
import com.belronor.android.framework.utils.UIUtils;
import com.belronor.android.framework.utils.Ui;
import com.belronor.android.weather.R;
import com.belronor.android.weather.ui.WSIMasterActivityDialogProvider;
import com.belronor.mapsdk.map.OnWSIMapCameraIdleListener;
import com.belronor.mapsdk.map.OnWSIMapViewReadyCallback;
import com.belronor.mapsdk.map.WSIMapType;
import com.belronor.mapsdk.map.WSIMapView;
import com.belronor.mapsdk.utils.WLatLng;
import com.belronor.android.framework.wxdata.exceptions.ConnectionException;
import com.belronor.android.framework.wxdata.exceptions.XmlParseException;

import java.util.List;
import java.util.Set;

public abstract class AbstractLocationPinpointFragment extends WSIAppFragment
        implements OnWSIMapCameraIdleListener, OnWSIMapViewReadyCallback {

    private static final boolean NEW_MAP = true;
    /**
     * Zoom level used with the location's point whenever moveMapCameraPosition centres the map.
     */
    private static final int MAP_ZOOM_STREET_LEVEL = 14;
    private static final WSIMapType PINPOINT_MAP_TYPE = WSIMapType.LIGHT;
    /**
     * onCameraIdle ignores a camera target at this point unless no position has been stored yet.
     */
    private static final WLatLng MAP_ZERO_POINT = new WLatLng(0D, 0D);
    static final String ACTION_DONE = "action_done";

    public static final String PARAM_IS_ENABLE_SHOW_ALERTS_SETTING = "param_is_enable_show_alerts_setting";

    private WSIMapView mWSIMapView;

    /**
     * Volatile because the UI thread writes it (onStart, onCameraIdle, moveMapCameraPosition,
     * doStopFragment) while the lookup task reads it in getImprovedLocation on a background
     * thread.
     */
    private volatile WLatLng mLastDraggedPosition;

    TextView mStartLocationTv;

    WSIAppLocationsSettings mLocationSettings;

    private ViewGroup mMapViewContainer;


    WSILocation mLocation;
    boolean mIsNewLocation;
    private boolean mIsNeedSetLocationAsHome;
    private boolean mIsNeedSetLocationAsCurrent;

    /**
     * Baseline for deciding whether the alias field was edited. Set in onStart and possibly
     * replaced after a lookup.
     */
    private String mInitialAliasString = null;

    private EditLocationFieldController mEditLocationControl;

    /**
     * Keeps doStartFragment and doStopFragment paired, so the map view is added or removed at most
     * once per start/stop cycle.
     */
    private boolean mStarted;

    @Override
    protected void initDialogBuilders() {
        // Id 10037 is the alias-duplication dialog. showDuplicateLocationsDialog shows it by the
        // same id.
        WSIMasterActivityDialogProvider.getInstance(mWsiApp,
                mComponentsProvider, getActivity()).initDialogFragmentBuilders(getScreenId());
        mComponentsProvider.getNavigator().addDialogBuilder(createLocationAliasDuplicationDialogBuilder(), 10037, getScreenId());
    }

    /**
     * Decides whether popInternalBackStack writes a result. handleFragmentStateIfNeeded copies
     * mIsNewLocation into it, and the duplication dialog's buttons and prepareFragmentForClosing
     * clear it.
     */
    private boolean mIsNeedSaveLocation;

    @Override
    protected void initializeContent(LayoutInflater inflater, View rootView) {
        super.initializeContent(inflater, rootView);

        // The window pans instead of resizing when the keyboard opens, so the map container keeps
        // its size while the alias is typed.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        mLocationSettings = mWsiApp.getSettingsManager()
                .getSettings(WSIAppLocationsSettings.class);

        mMapViewContainer = Ui.viewById(rootView, R.id.location_nickname_map_holder);

        mStartLocationTv = Ui.viewById(rootView, R.id.location_nickname_city);

        mEditLocationControl = new EditLocationFieldController(
                Ui.viewById(rootView, R.id.location_nickname_holder));

        // Every later step reads the arguments bundle, so without one the screen leaves at once.
        // The views bound above stay bound.
        if (getArguments() == null) {
            mComponentsProvider.getNavigator().popBackStack();
            return;
        }

        mLocation = getArguments().getParcelable("location_key");
        ALog.d.tagMsg(this, "initializeContent:: location = ", mLocation);

        mIsNewLocation = getArguments().getBoolean("new_location_key", false);

        mIsNeedSetLocationAsHome = getArguments().getBoolean("location_set_as_home_key", false);

        mIsNeedSetLocationAsCurrent = getArguments().getBoolean("location_set_as_current_key", false);

        // The alias editor is shown unless the caller passes false.
        boolean showEditNickname = getArguments().getBoolean("param_show_nickname_editor", true);
        addRecentLocations = getArguments().getBoolean("param_add_recent_locations", false);

        mEditLocationControl.changeVisibility(showEditNickname);

        final TextView locationTitle = Ui.viewById(rootView, R.id.locations_title);
        if (locationTitle != null){
            locationTitle.setText(mIsNewLocation ? R.string.locations_pinpoint_this_title : R.string.location_presentation_title);
        }

        // No return follows. onStart checks mLocation for null, so a popped screen skips filling
        // the views.
        if (mLocation == null) {
            mComponentsProvider.getNavigator().popBackStack();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        if (mLocation != null) {

            // Seeds the stored position with the location's own point, so the first camera idle
            // there is not treated as a new drag.
            mLastDraggedPosition = mLocation.getGeoPoint();

            // With no alias, the field stays blank and the baseline is the short description. For
            // example, a baseline of "Springfield" and an untouched empty field later count as a
            // changed title.
            if (TextUtils.isEmpty(mLocation.getLocationId().getAlias())) {
                mInitialAliasString = mLocation.getShortDescription();
                mEditLocationControl.setText("");
            } else {
                mInitialAliasString = mLocation.getLocationId().getAlias();
                mEditLocationControl.setText(mInitialAliasString);
            }

            mStartLocationTv.setText(mLocation.getLongDescription(false));
            ALog.d.tagMsg(this, "onStart:: location = ", mLocation.getLongDescription(false), " mLastDraggedPosition ", mLastDraggedPosition);
        }

        // Runs after mLocation's fields are read, so moveMapCameraPosition can centre on it.
        startFragmentIfNecessary();
    }

    @Override
    public void onStop() {
        stopFragmentIfNecessary();
        super.onStop();
    }

    @Override
    public void onDetach() {
        // cancel(true) interrupts the lookup's sleep, and a cancelled AsyncTask does not call
        // onPostExecute, so no view is touched after detach.
        if (mFindLocationAsync != null) {
            mFindLocationAsync.cancel(true);
        }
        super.onDetach();
    }


    @Override
    protected int getLayout() {
        return R.layout.location_nickname_view;
    }

    @Override
    public boolean hasInternalBackStack() {
        return true;
    }

    @Override
    public boolean popInternalBackStack(Bundle bundle) {
        // The result, screen code 1002 plus both flags and the possibly moved location, is written
        // only when saving was requested and a bundle was supplied.
        if (mIsNeedSaveLocation && (bundle != null)) {
            bundle.putInt("screen_result", 1002);
            bundle.putBoolean("location_set_as_home_key", mIsNeedSetLocationAsHome);
            bundle.putBoolean("location_set_as_current_key", mIsNeedSetLocationAsCurrent);
            bundle.putParcelable("location_key", mLocation);
        }

        prepareFragmentForClosing();
        return false;
    }

    private void prepareFragmentForClosing() {
        mIsNeedSaveLocation = false;
        UIUtils.hideSoftKeyboard(mFragmentView);
        // Drops any lookup result, so a later save cannot apply a stale pinpoint.
        mPinPointedLocation = null;
    }

    @Override
    public void onCameraIdle() {
        final CameraPosition cameraPosition = mWSIMapView.getWSIMap().getCameraPosition();

        ALog.d.tagMsg(this, "onCameraIdle last= ", mLastDraggedPosition, " new=", cameraPosition.target);

        // && binds tighter than ||. A lookup runs when no position is stored, or when the target
        // is neither 0,0 nor equal to the stored position. For example, stored (40.70,-74.00) and
        // a new target (40.71,-74.00) start a lookup; a target of (0,0) with a stored position
        // does not.
        if (mLastDraggedPosition == null ||
                !cameraPosition.target.equals(MAP_ZERO_POINT.toMapLL()) &&
                !mLastDraggedPosition.equals(cameraPosition.target)) {
            // Stored before the task starts, because getImprovedLocation reads this field for its
            // coordinates.
            mLastDraggedPosition = LocationUtils.newLatLng(cameraPosition.target);
            findLocationAsync();
        }
    }


    private void startFragmentIfNecessary() {
        if (!mStarted) {
            doStartFragment();
            mStarted = true;
        }
    }

    private void stopFragmentIfNecessary() {
        if (mStarted) {
            doStopFragment();
            mStarted = false;
        }
    }

    private WSIMapViewHolder mMapViewHolder;

    private void doStartFragment() {
        Set<DestinationEndPoint> destSet =
                mWsiApp.getSettingsManager().getSettings(WSIAppUiSettings.class).getUITheme().getDestinationsWithMap();
        DestinationEndPoint endPoint = mComponentsProvider.getNavigator().getCurrentDestination();
        // Another map screen is on top, so the map view is not taken from it
        if ((endPoint != getScreenId()) && destSet.contains(endPoint)) {
            return;
        }

        // NEW_MAP is the constant true, so this branch always runs.
        if (NEW_MAP) {
            mFragmentView.setVisibility(View.VISIBLE);
            // The hosting context must implement WSIMapViewHolder, or this cast throws
            // ClassCastException.
            mMapViewHolder = (WSIMapViewHolder) getContext();
            // The same container, 512 and true are passed to removeMapView in doStopFragment.
            mWSIMapView = mMapViewHolder.addMapView(mMapViewContainer, 512, true);
            mWSIMapView.setController(new WSIMapView.WSIMapViewController());
            mWSIMapView.setOnMapReadyCallback(this);
            mWSIMapView.setDelegate(null);
            // Centres the map right away. onMapReady centres it again once the map is usable.
            moveMapCameraPosition(mLocation);
        }
    }

    /**
     * When doStartFragment returned early, mWSIMapView is still null and only the holder
     * reference, the lookup and the stored position are reset. onStart reseeds the position before
     * the next start.
     */
    private void doStopFragment() {
        if (NEW_MAP && (mWSIMapView != null)) {
            mMapViewHolder.removeMapView(mMapViewContainer, 512, mWSIMapView, true);
            mWSIMapView = null;
        }
        mMapViewHolder = null;
        if (mFindLocationAsync != null) {
            mFindLocationAsync.cancel(true);
        }
        mLastDraggedPosition = null;
    }

    @Override
    public void onMapReady(final WSIMapView wsiMap) {
        if (NEW_MAP) {
            // Ignores the callback if the view has already been removed or is not ready yet.
            if (mWSIMapView == null || mWSIMapView.getWSIMap() == null || !mWSIMapView.isReady()) {
                return;
            }
            mWSIMapView.getWSIMap().clearRasterLayers();
            mWSIMapView.getWSIMap().clearOverlayLayers();
            mWSIMapView.getWSIMap().setMapType(PINPOINT_MAP_TYPE);

            ALog.d.tagMsg(this, "startMap location:", mLocation);
            // The idle listener is unset during the programmatic move and set again afterwards,
            // and moveMapCameraPosition stores the target first, so centring is not taken as a
            // user drag.
            mWSIMapView.getWSIMap().setOnCameraIdleListener(null);
            moveMapCameraPosition(mLocation);
            mWSIMapView.getWSIMap().setOnCameraIdleListener(this);
        }
    }

    private void setLocationsAsPinpointed(final WSILocation location) {
        if (!LocationUtils.isLocationPinpointed(getActivity(), location)) {
            LocationUtils.setLocationAsPinPointed(getActivity(), location);
        }
    }

    private void moveMapCameraPosition(final WSILocation location) {
        if (location != null) {
            ALog.d.tagMsg(this, "moveMapCameraPosition ", location);
            if (NEW_MAP && (mWSIMapView != null)) {
                mLastDraggedPosition = location.getGeoPoint();
                mWSIMapView.getWSIMap().moveCamera(
                        CameraUpdateFactory.newLatLngZoom(
                                mLastDraggedPosition.toMapLL(),
                                MAP_ZOOM_STREET_LEVEL));
            }
        }
    }

    boolean addRecentLocations;

    /**
     * Consumed by handleFragmentStateIfNeeded: reset before the save work, so one request saves at
     * most once.
     */
    boolean mFragmentStatePreservingNeeded;

    /**
     * Returns false only when the duplicate dialog is shown, and true in every other case,
     * including when no save was requested.
     */
    boolean handleFragmentStateIfNeeded() {
        mIsNeedSaveLocation = mIsNewLocation;
        if (mFragmentStatePreservingNeeded) {
            mFragmentStatePreservingNeeded = false;


            String edittedTitle = mEditLocationControl.getText().trim();
            // For example, a baseline of "Home" and a field of " Home " trim to equal strings, so
            // the title is unchanged.
            boolean isTitleChanged = !edittedTitle.equals(mInitialAliasString);

            if (shouldShowDuplicateLocationsDialog(mLocation, edittedTitle, isTitleChanged)) {
                showDuplicateLocationsDialog();
                return false;
            } else {
                if (isTitleChanged) {
                    mInitialAliasString = edittedTitle;
                } else {
                    // An unchanged title keeps the stored alias instead of the field text.
                    edittedTitle = mLocation.getLocationId().getAlias();
                }
                updateLocation(edittedTitle);

                // Only a new location is added to the stationary list, after its alias and
                // position are set.
                if (mIsNewLocation) {
                    mLocationSettings.addStationaryLocation(mLocation);
                }
            }
        }

        return true;
    }

    /**
     * Only a new location can be reported as a duplicate. A blank title is replaced by the
     * description text before the search. For example, the title "paris" with a stored short
     * description "Paris" returns true for a new location. For an existing one, the loop finds the
     * match but still returns false.
     */
    private boolean shouldShowDuplicateLocationsDialog(final WSILocation location, String locationTitle, boolean isTitleChanged) {
        if (mIsNewLocation || isTitleChanged) {
            final String title = TextUtils.isEmpty(locationTitle) ? mStartLocationTv.getText().toString() : locationTitle;
            for (final WSILocation loc : mLocationSettings.getStationaryLocations()) {
                if (title.equalsIgnoreCase(loc.getShortDescription())) {
                    if (mIsNewLocation) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private void showDuplicateLocationsDialog() {
        mComponentsProvider.getNavigator().showDialog(10037);
    }

    private void updateLocation(String locationTitle) {
        // A pinpoint result replaces the old location in the settings and in the arguments, so a
        // recreated fragment reads the moved location.
        if (mPinPointedLocation != null) {
            mPinPointedLocation.setAlias(locationTitle);
            mLocationSettings.updateLocation(mLocation, mPinPointedLocation);
            mLocation = mPinPointedLocation;
            getArguments().putParcelable("location_key", mLocation);
        } else {
            // Without a pinpoint, only a non-null alias that differs from the stored one is
            // written.
            if ((locationTitle != null) && !locationTitle.equals(mLocation.getLocationId().getAlias())) {
                mLocationSettings.updateLocation(mLocation, locationTitle, mIsNewLocation);
            }
        }

        setLocationsAsPinpointed(mLocation);
    }

    private static class EditLocationFieldController {
        private final EditText mEditText;

        EditLocationFieldController(final View rootView) {
            mEditText = Ui.viewById(rootView, R.id.location_nickname_edit_field);
        }

        String getText() {
            return mEditText.getText().toString();
        }

        void setText(final String text) {
            mEditText.setText(text);
        }

        void changeVisibility(boolean isShow) {
            mEditText.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The dialog cannot be cancelled. Both OK and back clear mIsNeedSaveLocation, so
     * popInternalBackStack then writes no result.
     */
    private DialogFragmentBuilder createLocationAliasDuplicationDialogBuilder() {
        final AlertDialogFragmentBuilder locationAliasDuplicationDialogBuilder = DialogBuildersFactory.createAlertDialogFragmentBuilder(getActivity(),
                mComponentsProvider.getNavigator(), 10037);
        final int width = mWsiApp.getResources().getDimensionPixelSize(R.dimen.confirm_exit_dialog_width);
        final int height = mWsiApp.getResources().getDimensionPixelSize(R.dimen.confirm_exit_dialog_height);
        locationAliasDuplicationDialogBuilder.setMinSize(width, height);
        locationAliasDuplicationDialogBuilder.setMessage(R.string.location_adjustment_alias_duplication_warning_text);
        locationAliasDuplicationDialogBuilder.setCancelable(false);
        locationAliasDuplicationDialogBuilder.setPositiveButton(
                R.string.button_ok, view -> mIsNeedSaveLocation = false);
        locationAliasDuplicationDialogBuilder.setBackButtonListener(() -> {
            mIsNeedSaveLocation = false;
            return false;
        });

        return locationAliasDuplicationDialogBuilder;
    }


    PreciseLocation mPinPointedLocation;
    private AsyncTask<Void, Void, PreciseLocation> mFindLocationAsync;

    private void findLocationAsync() {
        // Only the newest drag's lookup may finish. The earlier task is cancelled and interrupted.
        if (mFindLocationAsync != null) {
            mFindLocationAsync.cancel(true);
            ALog.d.tagMsg(this, "findLocationAsync cancel previous");
        }

        mFindLocationAsync = new AsyncTask<Void, Void, PreciseLocation>() {
            @Override
            protected PreciseLocation doInBackground(final Void... params) {
                ALog.d.tagMsg(this, "findLocationAsync start...");
                // At most two attempts, 200 ms apart. For example, two failed lookups return null
                // after about 400 ms. Exceptions are logged and retried, and getImprovedLocation
                // returns false only when no position is stored.
                int retries = 0;
                final int MAX_RETRIES = 2;

                // Retries the lookup with a short pause; an interrupt ends the attempts
                while (!isCancelled() && retries < MAX_RETRIES) {
                    try {
                        if (getImprovedLocation()) {
                            // Returns the shared field that getImprovedLocation has just written.
                            return mPinPointedLocation;
                        }
                    } catch (Exception e) {
                        ALog.e.tagMsg(this, e);
                    }

                    try {
                        Thread.sleep(200);
                        ++retries;
                    } catch (InterruptedException e) {
                        break;
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(PreciseLocation result) {
                // A failed or cancelled lookup leaves the description unchanged.
                if ((result == null) || isCancelled()) {
                    return;
                }

                // An untouched alias field follows the new place. For example, with field and
                // baseline both "Home", the baseline becomes the new short description, say
                // "Shelbyville", so "Home" now counts as a changed title and is saved.
                if ((mPinPointedLocation != null) &&
                        mEditLocationControl.getText().equals(mInitialAliasString)) {
                    mInitialAliasString = mPinPointedLocation.getShortDescription();
                }

                mStartLocationTv.setText(result.getLongDescription(false));
                ALog.d.tagMsg(this, "findLocationAsync onPostExecute ", result.getLongDescription(false));

                // Debug builds also show the raw address on a second line, when there is one.
                if (AppConfigInfo.DEBUG) {
                    mStartLocationTv.setText(mStartLocationTv.getText().toString()
                            + (TextUtils.isEmpty(result.getAddress()) ? "" : ("\n" + result.getAddress())));
                }
            }
        };
        mFindLocationAsync.execute();
    }

    /**
     * Blocking network and geocoder work, called only from the lookup task. The first coordinate
     * search result, enriched with the geocoder address, is preferred. Otherwise a valid geocoder
     * address is used. Otherwise apiLocation stays null. Either way a PreciseLocation is built
     * with the dragged coordinates and mLocation's default flag, and the method returns true.
     * Lookup exceptions propagate to the retry loop.
     */
    private boolean getImprovedLocation()
            throws ConnectionException, XmlParseException {
        if (mLastDraggedPosition != null) {
            ALog.d.tagMsg(this, "mLastDraggedPosition=", mLastDraggedPosition);
            double lat = mLastDraggedPosition.latitude;
            double lng = mLastDraggedPosition.longitude;
            Address geocoderAddress = LocationUtils.getGeocoderAddress(mWsiApp, lat, lng);
            List<WSILocation> locResults =
                    mWsiApp.getLocationSearchProvider().searchLocationByCoordinates(lat, lng);

            WSILocation apiLocation = null;
            if ((locResults != null) && !locResults.isEmpty()) {
                apiLocation = locResults.get(0);
                apiLocation.improveLocationAddress(geocoderAddress);
            } else {
                if (WSILocation.isValid(geocoderAddress)) {
                    apiLocation = new PreciseLocation(geocoderAddress);
                }
            }
            mPinPointedLocation = new PreciseLocation(apiLocation, lat, lng);
            ALog.d.tagMsg(this, "getImprovedLocation=", mPinPointedLocation.getLongDescription(false));
            mPinPointedLocation.setDefaultLocation(mLocation.isDefaultLocation());
            return true;
        }
        return false;
    }
}
