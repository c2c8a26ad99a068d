package com.belronor.android.weather.example;

import static com.garrotor.advert.example.AdHostsExampleTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.settings.location.WSIAppLocationsSettings;
import com.belronor.android.framework.app.settings.location.WSILocation;
import com.belronor.android.framework.app.ui.navigation.Navigator;
import com.belronor.android.framework.utils.DestinationEndPoint;
import com.belronor.android.framework.wxdata.WxServiceRule;
import com.belronor.android.weather.R;
import com.belronor.mapsdk.map.WSIMapView;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Version B's location screens, run through the example that plays the master activity: manage locations, the
 * location search with the pinpoint screen, and the location menu.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = WSIApp.class)
public class LocationScreensTest {

    @Rule
    public WxServiceRule service = new WxServiceRule();

    WSIApp app;
    MasterActivityExample activity;
    WSIAppLocationsSettings locations;
    /** Cities of the stand-in service, beside the default location Burlington VT. */
    final WSILocation boston = new WSILocation("USMA0046", "Boston", "Massachusetts", "MA", "United States",
            "02108", 42.3601, -71.0589);
    final WSILocation denver = new WSILocation("USCO0105", "Denver", "Colorado", "CO", "United States",
            "80202", 39.7392, -104.9903);
    final WSILocation london = new WSILocation("UKXX0085", "London", null, null, "United Kingdom", null,
            51.5074, -0.1278);

    @Before
    public void startMasterActivity() {
        app = (WSIApp) RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(MasterActivityExample.class).setup().get();
        locations = app.getSettingsManager().getSettings(WSIAppLocationsSettings.class);
    }

    void open(DestinationEndPoint screen) {
        activity.getNavigator().navigateTo(screen, null, Navigator.NavigationAction.OPEN_VIA_PAGE);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    <T extends View> T view(int id) {
        return (T) activity.findViewById(id);
    }

    /** The row of the list at the position, as laid out on the screen. */
    static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void aLocationFoundAndPinpointedIsKeptAndCurrent() throws Exception {
        open(DestinationEndPoint.LOCATIONS);
        activity.findViewById(R.id.btn_add_location).performClick();
        ((TextView) view(R.id.location_search_box)).setText("Boston");
        RecyclerView results = view(R.id.new_location_list);
        await(() -> results.getAdapter().getItemCount() == 1);
        assertEquals("Boston, Massachusetts, United States",
                ((TextView) row(results, 0).findViewById(R.id.location_search_item_name)).getText().toString());

        row(results, 0).performClick();
        assertEquals(DestinationEndPoint.LOCATION_NICKNAME, activity.getNavigator().getCurrentDestination());
        TextView place = view(R.id.location_nickname_city);
        assertEquals("Boston, Massachusetts, United States", place.getText().toString());
        // the user drags the map to the place meant: it is looked up there
        WSIMapView map = (WSIMapView) this.<ViewGroup>view(R.id.location_nickname_map_holder).getChildAt(0);
        map.getWSIMap().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(36.08, -79.44), 14));
        await(() -> place.getText().toString().equals("Burlington, North Carolina, United States"));

        activity.findViewById(R.id.configuration_screen_header_done_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DestinationEndPoint.LOCATIONS, activity.getNavigator().getCurrentDestination());
        List<WSILocation> kept = locations.getStationaryLocations();
        assertEquals(2, kept.size());
        assertEquals(kept.get(1), locations.getCurrentLocation());
        assertEquals("Burlington, NC", kept.get(1).getShortDescription());
        assertEquals(36.08, kept.get(1).getGeoPoint().latitude, 1e-9);
    }

    @Test
    public void theCurrentLocationPinpointedElsewhereIsShownThere() throws Exception {
        RecyclerView list = manageWith(boston);
        row(list, 2).findViewById(R.id.current_location_container).performClick();
        List<WSILocation> shown = new ArrayList<WSILocation>();
        locations.registerCurrentLocationChangeListener(shown::add, false);

        row(list, 2).findViewById(R.id.item_view_container).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        WSIMapView map = (WSIMapView) this.<ViewGroup>view(R.id.location_nickname_map_holder).getChildAt(0);
        map.getWSIMap().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(36.08, -79.44), 14));
        TextView place = view(R.id.location_nickname_city);
        await(() -> place.getText().toString().equals("Burlington, North Carolina, United States"));
        activity.findViewById(R.id.configuration_screen_header_done_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Burlington, NC", names(shown));
    }

    /** Keeps these places too and opens manage locations. */
    RecyclerView manageWith(WSILocation... places) {
        for (WSILocation place : places) {
            locations.addStationaryLocation(place);
        }
        open(DestinationEndPoint.LOCATIONS);
        return view(R.id.locations_list);
    }

    static String names(List<WSILocation> list) {
        StringBuilder sb = new StringBuilder();
        for (WSILocation location : list) {
            sb.append(sb.length() == 0 ? "" : "; ").append(location.getShortDescription());
        }
        return sb.toString();
    }

    @Test
    public void aRowsDeleteButtonDeletesTheLocation() {
        RecyclerView list = manageWith(boston);
        assertEquals(4, list.getAdapter().getItemCount());
        row(list, 2).findViewById(R.id.location_screen_delete_location_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Burlington, VT", names(locations.getStationaryLocations()));
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void theOnlyLocationIsKeptWithADialog() {
        RecyclerView list = manageWith();
        row(list, 1).findViewById(R.id.location_screen_delete_location_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.locations_unable_to_delete_message),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertEquals("Burlington, VT", names(locations.getStationaryLocations()));
    }

    @Test
    public void aRowDraggedUpMovesItsLocationUp() {
        RecyclerView list = manageWith(boston, denver);
        View row = row(list, 3);
        float x = row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // picked up by the long press, the row follows the finger over the row above it and is let go there
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 1, MotionEvent.ACTION_MOVE, x, y - 1, 0));
        y -= row.getHeight() + 5;
        for (int action : new int[] { MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP }) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Burlington, VT; Denver, CO; Boston, MA", names(locations.getStationaryLocations()));
    }

    @Test
    public void aRowsCurrentCheckBoxMakesItsLocationCurrent() {
        RecyclerView list = manageWith(boston);
        row(list, 2).findViewById(R.id.current_location_container).performClick();
        assertEquals(boston, locations.getCurrentLocation());
        assertTrue(((CompoundButton) row(list, 2).findViewById(R.id.current_location_checkbox)).isChecked());
        assertFalse(((CompoundButton) row(list, 1).findViewById(R.id.current_location_checkbox)).isChecked());
    }

    @Test
    public void aRowsAlertCheckBoxTurnsItsAlertsOn() {
        RecyclerView list = manageWith(boston);
        row(list, 2).findViewById(R.id.alert_container).performClick();
        assertTrue(locations.isInAlertLocations(boston));
        assertTrue(((CompoundButton) row(list, 2).findViewById(R.id.alert_checkbox)).isChecked());
    }

    @Test
    public void aFourthAlertLocationIsRefusedWithADialog() {
        for (WSILocation place : new WSILocation[] { boston, denver, london }) {
            locations.addStationaryLocation(place);
            locations.addAlertLocation(place);
        }
        RecyclerView list = manageWith();
        row(list, 1).findViewById(R.id.alert_container).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.max_alert_locations_have_to_deselect),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertFalse(locations.isInAlertLocations(locations.getStationaryLocations().get(0)));
        assertFalse(((CompoundButton) row(list, 1).findViewById(R.id.alert_checkbox)).isChecked());
    }

    @Test
    public void theFollowMeSwitchMakesTheDevicesLocationCurrent() throws Exception {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.75);
        fix.setLongitude(-105.0);
        fix.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        RecyclerView list = manageWith();
        View followMe = row(list, 0).findViewById(R.id.switch_follow_me);
        assertEquals(View.VISIBLE, followMe.getVisibility());

        // the user allows the app to use the device's location when asked
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        followMe.performClick();
        await(() -> locations.getCurrentLocation() != null && locations.getCurrentLocation().isGPSLocation());
        assertEquals("Denver, CO", locations.getCurrentLocation().getShortDescription());
    }

    @Test
    public void theLocationMenuCountsTheAlertsAndMakesTheChosenLocationCurrent() throws Exception {
        locations.addStationaryLocation(london);
        activity.showLocationMenu();
        Dialog menu = ShadowDialog.getLatestDialog();
        RecyclerView list = (RecyclerView) menu.findViewById(R.id.locations_list);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("London, United Kingdom",
                ((TextView) row(list, 2).findViewById(R.id.location_item_alias)).getText().toString());
        // Burlington's report has a winter storm warning and a wind chill advisory in effect
        TextView alerts = (TextView) row(list, 1).findViewById(R.id.location_alert_count);
        await(() -> alerts.getVisibility() == View.VISIBLE);
        assertEquals("2", alerts.getText().toString());

        row(list, 2).performClick();
        assertEquals(london, locations.getCurrentLocation());
        assertFalse(menu.isShowing());
    }
}
