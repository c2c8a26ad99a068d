package com.elvitor.android.weather.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.elvitor.android.weather.ui.WeatherApp;
import com.belronor.android.framework.wxdata.WxServiceRule;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class GpsLocationUtilServiceTest {

    @Rule
    public WxServiceRule service = new WxServiceRule();

    private final WeatherApp app = (WeatherApp) RuntimeEnvironment.getApplication();
    private final GpsLocationUtilService gps = Robolectric.setupService(GpsLocationUtilService.class);
    private final LocationManager device = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    private final List<String> otherServiceActions = new ArrayList<String>();

    /** Lets the alarms go off and hands the service the intents started for it; keeps the others' actions. */
    private void runService(Duration time) {
        ShadowAlarmManager.setAutoSchedule(true);
        shadowOf(Looper.getMainLooper()).idleFor(time);
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            ResolveInfo target = app.getPackageManager().resolveService(intent, 0);
            if (GpsLocationUtilService.class.getName().equals(target.serviceInfo.name)) {
                gps.onHandleIntent(intent);
                shadowOf(Looper.getMainLooper()).idleFor(time);
            } else {
                otherServiceActions.add(intent.getAction());
            }
        }
    }

    @Test
    public void aDeviceFixMakesTheMobileLocationCurrent() {
        runService(Duration.ZERO); // at the first start the mobile location is current and is looked for

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.74);
        fix.setLongitude(-104.99);
        fix.setTime(System.currentTimeMillis());
        shadowOf(device).simulateLocation(fix);
        runService(Duration.ZERO);

        assertEquals("Denver, CO",
                app.getDataLayerAccessor().getLocationManager().getCurrentLocation().getShortDescription());
    }

    @Test
    public void withoutAFixInTwoMinutesTheSearchFails() {
        runService(Duration.ZERO);
        runService(Duration.ofMinutes(2));

        assertTrue(otherServiceActions.contains("com.elvitor.android.weather.GPS_LOCATION_RETRIEVE_FAILED"));
        assertTrue(shadowOf(device).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
    }
}
