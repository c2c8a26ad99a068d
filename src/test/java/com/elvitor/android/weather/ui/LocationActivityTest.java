package com.elvitor.android.weather.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elvitor.android.weather.R;
import com.belronor.android.framework.wxdata.WxServiceRule;
import com.belronor.android.framework.wxdata.controller.LocationManager;
import com.belronor.android.framework.wxdata.locations.Location;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LocationActivityTest {

    @Rule
    public WxServiceRule service = new WxServiceRule();

    private final WeatherApp app = (WeatherApp) RuntimeEnvironment.getApplication();
    private final LocationManager locationManager = app.getDataLayerAccessor().getLocationManager();

    private LocationSearchActivity search(LocationActivity locations, String query) throws InterruptedException {
        locations.findViewById(R.id.locations_add).performClick();
        Intent next = shadowOf(locations).getNextStartedActivity();
        LocationSearchActivity search = Robolectric.buildActivity(LocationSearchActivity.class, next).setup().get();
        ((EditText) search.findViewById(R.id.location_search_box)).setText(query);
        search.findViewById(R.id.location_search_button).performClick();
        ListView results = (ListView) search.findViewById(R.id.new_location_list);
        for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null && results.getAdapter().isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return search;
    }

    private ListView openLocations() {
        return (ListView) Robolectric.buildActivity(LocationActivity.class).setup().get().findViewById(R.id.locations_list);
    }

    @Test
    public void aCitySearchAddsALocationThatTheMainScreenThenShows() throws Exception {
        ActivityController<MapViewActivity> mainScreen = Robolectric.buildActivity(MapViewActivity.class).setup();
        MapViewActivity main = mainScreen.get();
        main.findViewById(R.id.location_button).performClick();
        Intent request = shadowOf(main).getNextStartedActivity();
        ActivityController<LocationActivity> locations = Robolectric.buildActivity(LocationActivity.class, request).setup();

        LocationSearchActivity search = search(locations.get(), "Boston");
        shadowOf((ListView) search.findViewById(R.id.new_location_list)).performItemClick(0);
        assertTrue(search.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Boston, MA", ((TextView) main.findViewById(R.id.current_location)).getText().toString());
        // the main screen stops hearing of Boston's weather, which is still being fetched
        mainScreen.pause().stop();
    }

    @Test
    public void aSearchWithNoMatchSaysSo() throws Exception {
        LocationSearchActivity search = search(Robolectric.buildActivity(LocationActivity.class).setup().get(), "Xqzzyvil");
        assertEquals(search.getString(R.string.cannot_found_location_mes), ShadowToast.getTextOfLatestToast());
        assertTrue(((ListView) search.findViewById(R.id.new_location_list)).getAdapter().isEmpty());
    }

    @Test
    public void starringALocationMakesItHomeAfterARestart() {
        addLocations();
        ActivityController<LocationActivity> controller = Robolectric.buildActivity(LocationActivity.class).setup();
        ListView list = (ListView) controller.get().findViewById(R.id.locations_list);
        shadowOf(list).populateItems();
        list.getChildAt(list.getCount() - 1).findViewById(R.id.default_location_icon).performClick();
        controller.pause().stop();

        assertEquals("USCO0105", new LocationManager(app).getHomeLocation().getId());
    }

    @Test
    public void deletingALocationRemovesIt() {
        addLocations();
        ListView list = openLocations();
        shadowOf(list).populateItems();
        list.getChildAt(list.getCount() - 1).findViewById(R.id.location_del_icon).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(locationManager.getLocationHolder().containsLocationId("USCO0105"));
        assertEquals("Boston, MA", ((Location) list.getItemAtPosition(list.getCount() - 1)).getShortDescription());
    }

    private void addLocations() {
        app.getDataLayerAccessor().addNewLocation(new Location("USMA0046", "Boston", 42.3601, -71.0589, "Massachusetts", "MA", "United States", "02108"));
        app.getDataLayerAccessor().addNewLocation(new Location("USCO0105", "Denver", 39.7392, -104.9903, "Colorado", "CO", "United States", "80202"));
    }
}
