package com.belronor.android.framework.wxdata.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.belronor.android.framework.wxdata.WxServiceRule;
import com.belronor.android.framework.wxdata.controller.helpers.LocationChangeListener;
import com.belronor.android.framework.wxdata.controller.helpers.MobileLocationUpdateHelper;
import com.belronor.android.framework.wxdata.locations.Location;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocationManagerTest {

    @Rule
    public WxServiceRule service = new WxServiceRule();

    private final Application app = RuntimeEnvironment.getApplication();

    private final Location boston = new Location("USMA0046", "Boston", 42.36, -71.06, "Massachusetts", "MA", "United States", "02108");
    private final Location paris = new Location("FRXX0076", "Paris", 48.86, 2.35, "", "", "France", "");

    /** Records the current locations and mobile location events it is told. */
    private static class Recorder implements LocationChangeListener {
        final List<Object> events = new ArrayList<Object>();

        public void onCurrentLocationChanged(Location newLocation) {
            events.add(newLocation);
        }

        public void onHomeLocationChanged() {
            events.add("home");
        }

        public void onMobileLocationPreGet(boolean isCurrent) {
            events.add("pre-get " + isCurrent);
        }

        public void onMobileLocationObtained(boolean isCurrent) {
            events.add("obtained " + isCurrent);
        }

        public void onMobileLocationFailedObtain(boolean isCurrent) {
            events.add("failed " + isCurrent);
        }
    }

    @Test
    public void savedLocationsSurviveAReload() {
        LocationManager lm = new LocationManager(app);
        lm.getLocationHolder().addLocation(boston);
        lm.getLocationHolder().addLocation(paris);
        lm.setHomeLocation(paris);
        lm.saveLocations();

        LocationManager reloaded = new LocationManager(app);
        assertEquals(2, reloaded.getLocationHolder().getLocationsForManagement(false).size());
        assertEquals(paris, reloaded.getHomeLocation());
        assertEquals(paris, reloaded.getCurrentLocation());
        assertTrue(reloaded.isHomeLocationCurrent());
    }

    @Test
    public void withoutSavedLocationsTheMobileLocationIsCurrent() {
        LocationManager lm = new LocationManager(app);

        assertTrue(lm.isMobileLocationCurrent());
        assertTrue(lm.getLocationHolder().isMobileLocationHome());
        assertNull(lm.getCurrentLocation());
    }

    @Test
    public void movingThroughTheLocationsWrapsAround() {
        LocationManager lm = new LocationManager(app);
        lm.getLocationHolder().addLocation(boston);
        lm.getLocationHolder().addLocation(paris);
        lm.setStationaryLocationAsCurrent(boston);
        Recorder recorder = new Recorder();
        lm.registerCurrentLocationChangeListener(recorder);

        lm.moveToNextLocation();
        lm.moveToNextLocation();
        lm.moveToPreviousLocation();

        assertEquals(Arrays.<Object>asList(paris, boston, paris), recorder.events);
    }

    @Test
    public void aDevicePositionBecomesTheMobileLocation() {
        LocationManager lm = new LocationManager(app);
        Recorder recorder = new Recorder();
        lm.registerCurrentLocationChangeListener(recorder);
        android.location.Location fix = new android.location.Location("gps");
        fix.setLatitude(44.48);
        fix.setLongitude(-73.21);

        new MobileLocationUpdateHelper(app, WxServiceRule.shippedSettings(), lm).processGeoLocationUpdate(fix);

        assertEquals("USVT0033", lm.getCurrentLocation().getId());
        assertEquals("obtained true", recorder.events.get(0));
        assertEquals(lm.getCurrentLocation(), recorder.events.get(1));
    }

    @Test
    public void noDevicePositionFailsTheMobileLocation() {
        LocationManager lm = new LocationManager(app);
        Recorder recorder = new Recorder();
        lm.registerCurrentLocationChangeListener(recorder);

        new MobileLocationUpdateHelper(app, WxServiceRule.shippedSettings(), lm).processGeoLocationUpdate(null);

        assertEquals("failed true", recorder.events.get(0));
        assertFalse(lm.getLocationHolder().isMobileLocationSet());
    }
}
