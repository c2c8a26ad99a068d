package com.elvitor.android.weather.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.belronor.android.framework.ui.controlls.weatherwidgets.tendays.TenDayOfWeekWidget;
import com.belronor.android.framework.wxdata.WxServiceRule;
import com.belronor.android.framework.wxdata.locations.Location;
import com.elvitor.android.weather.R;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import wxservice.WxServer;

/**
 * The tab screens, each opened as the menu opens it, showing the stand-in service's data.
 */
@RunWith(RobolectricTestRunner.class)
public class TabScreensTest {

    @Rule
    public WxServiceRule service = new WxServiceRule();

    private WeatherApp app;

    @Before
    public void addLocations() {
        app = (WeatherApp) RuntimeEnvironment.getApplication();
        Location boston = new Location("USMA0046", "Boston", 42.3601, -71.0589, "Massachusetts", "MA",
                "United States", "02108");
        app.getDataLayerAccessor().addNewLocation(boston);
        app.getDataLayerAccessor().addNewLocation(
                new Location("UKXX0085", "London", 51.5074, -0.1278, "", "", "United Kingdom", ""));
        app.getDataLayerAccessor().getLocationManager().setStationaryLocationAsCurrent(boston);
    }

    private <T extends Activity> T open(int tabId, Class<T> screen) {
        MapViewActivity map = Robolectric.buildActivity(MapViewActivity.class).setup().get();
        assertTrue(map.onOptionsItemSelected(new RoboMenuItem(tabId)));
        Intent intent = shadowOf(map).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void until(Callable<Boolean> shown) throws Exception {
        for (int i = 0; i < 300 && !shown.call(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(shown.call());
    }

    private static <V extends View> V find(View view, Class<V> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                V found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void tenDaysShowTheHighsAndLowsAndADaysDetails() throws Exception {
        final TenDaysScreenActivity screen = open(2, TenDaysScreenActivity.class);
        final View days = screen.findViewById(R.id.ten_days_holder);
        until(() -> MapViewActivityTest.texts(days).contains("42°|") && MapViewActivityTest.texts(days).contains("21°|"));

        find(days, TenDayOfWeekWidget.class).performClick();
        assertEquals(View.VISIBLE, screen.tenDayDetails.getVisibility());
        assertTrue(MapViewActivityTest.texts(screen.tenDayDetails).contains("42°F|"));
        assertTrue(MapViewActivityTest.texts(screen.tenDayDetails).contains("Showers. High 42."));
        assertTrue(MapViewActivityTest.texts(screen.tenDayDetails).contains("7:11 AM|"));
    }

    @Test
    public void hourlyShowsTheNextHoursInTheChosenUnits() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.temperature_units), "C")
                .putString(app.getString(R.string.wind_speed_units), "KPH").commit();
        app.getSettingsAccessor().onPreferencesChanged(PreferenceManager.getDefaultSharedPreferences(app), null);

        final HourlyForecastScreenActivity screen = open(3, HourlyForecastScreenActivity.class);
        final View hours = screen.findViewById(R.id.hourly_forecarst_view);
        until(() -> MapViewActivityTest.texts(hours).contains("4 pm|Sunny|70%|NE 5|4°C|"));
        assertFalse(MapViewActivityTest.texts(hours).contains("°F"));
        assertEquals(2, ((ViewGroup) hours).getChildCount());
    }

    @Test
    public void alertsShowTheLocationsAlertsAndNoneForTheNextLocation() throws Exception {
        final AlertViewActivity screen = open(4, AlertViewActivity.class);
        final ListView list = screen.findViewById(R.id.alert_list);
        until(() -> list.getCount() == 1 && list.getItemAtPosition(0) != null);
        View item = list.getAdapter().getView(0, null, list);
        assertTrue(MapViewActivityTest.texts(item).contains("COASTAL FLOOD STATEMENT UNTIL NOON FRIDAY"));

        list.performItemClick(item, 0, 0);
        String bulletin = ((TextView) screen.findViewById(R.id.detailed_alert_bulletin)).getText().toString();
        assertTrue(bulletin, bulletin.contains("splashover"));

        screen.onBackPressed();
        screen.findViewById(R.id.next_location).performClick();
        until(() -> list.getItemAtPosition(0) == null
                && MapViewActivityTest.texts(list.getAdapter().getView(0, null, list)).contains("no active alerts for London"));
    }

    @Test
    public void acknowledgementDialogAcknowledgesTheAlert() {
        Intent intent = new Intent(app, AcknowledgementActivity.class)
                .putExtra("com.elvitor.android.weather.ALERT_VISIBLE", true);
        Robolectric.buildActivity(AcknowledgementActivity.class, intent).setup();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(dialog).clickOnItem(1);
        Intent service = shadowOf(app).getNextStartedService();
        while (!"com.elvitor.android.weather.ACKNOWLEDGE_ALERT".equals(service.getAction())) {
            service = shadowOf(app).getNextStartedService();
        }
    }

    @Test
    public void videosListTheFeedAndPlayTheTappedOne() throws Exception {
        System.setProperty("brightcove.readapi.url", service.server.getBaseAddress() + "/brightcove/library");
        final VideosActivity screen = open(5, VideosActivity.class);
        final ListView list = screen.findViewById(R.id.video_list);
        until(() -> list.getCount() == 3);
        assertTrue(MapViewActivityTest.texts(list.getAdapter().getView(2, null, list)).contains("Heat wave outlook|"));

        try {
            list.performItemClick(null, 1, 0);
        } finally {
            System.clearProperty("brightcove.readapi.url");
        }
        Intent play = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());
        assertEquals("http://127.0.0.1:8089/videos/storms_350.mp4", play.getDataString());
    }

    @Test
    public void anEmptyFeedShowsThatNoVideosAreAvailable() throws Exception {
        service.server.handle("/videos/mrss.xml",
                (exchange, path) -> WxServer.sendXml(exchange, "<rss><channel><title>Videos</title></channel></rss>"));
        final ListView list = open(5, VideosActivity.class).findViewById(R.id.video_list);
        until(() -> MapViewActivityTest.texts(list).contains("No videos are available."));
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    @Test
    public void webPageLoadsTheConfiguredUrl() {
        WebPageActivity screen = open(9, WebPageActivity.class);
        WebView web = screen.findViewById(R.id.web_view);
        assertEquals("http://127.0.0.1:8089/web/index.html", shadowOf(web).getLastLoadedUrl());
        assertEquals("News", ((TextView) screen.findViewById(R.id.web_page_title)).getText().toString());
    }

    @Test
    public void helpLoadsTheHelpPageOfTheAssets() throws Exception {
        HelpScreenActivity screen = open(6, HelpScreenActivity.class);
        WebView web = screen.findViewById(R.id.help_screen_html_container);
        assertEquals("file:///android_asset/help/help.html", shadowOf(web).getLastLoadedUrl());
        app.getAssets().open("help/help.html").close();
    }
}
