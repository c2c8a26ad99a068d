package com.belronor.android.weather.example;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.settings.location.WSIAppLocationsSettings;
import com.belronor.android.framework.app.settings.location.WSILocation;
import com.belronor.android.framework.app.ui.PhoneApplicationRootView;
import com.belronor.android.framework.utils.DestinationEndPoint;
import com.belronor.android.framework.wxdata.WxServiceRule;
import com.belronor.android.weather.R;
import com.garrotor.advert.example.AdHostsExampleTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Version B's root views (photo and tab-scroll themes) with the home photo screen in them, laid out by the example
 * that plays the master activity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = WSIApp.class)
public class RootViewsTest {

    @Rule
    public WxServiceRule service = new WxServiceRule();

    WSIApp app;
    MasterActivityExample activity;

    void start(String theme) {
        app = (WSIApp) RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(MasterActivityExample.class, new Intent(app, MasterActivityExample.class)
                .putExtra(MasterActivityExample.EXTRA_ROOT_VIEW, theme)).setup().get();
    }

    /** Lets the UI thread run for a second and draws a frame, which ends the drawer's slide. */
    void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View screen = activity.getWindow().getDecorView();
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void until(BooleanSupplier shown) throws InterruptedException {
        AdHostsExampleTest.await(shown);
        assertTrue(shown.getAsBoolean());
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    ListView drawerList() {
        return (ListView) activity.findViewById(R.id.application_root_view_drawer_content);
    }

    boolean isDrawerOpen() {
        return ((DrawerLayout) activity.findViewById(R.id.application_root_view_content_without_bars))
                .isDrawerOpen(drawerList());
    }

    /** The titles of the drawer's rows, the separators left out. */
    List<String> drawerTitles() {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < drawerList().getCount(); i++) {
            View row = drawerList().getAdapter().getView(i, null, drawerList());
            if (row instanceof TextView && ((TextView) row).length() > 0) {
                titles.add(((TextView) row).getText().toString());
            }
        }
        return titles;
    }

    void chooseInDrawer(String title) {
        ListView list = drawerList();
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (row instanceof TextView && title.equals(((TextView) row).getText().toString())) {
                list.performItemClick(row, i, i);
                idle();
                return;
            }
        }
        fail("No " + title + " in the drawer");
    }

    @Test
    public void theTabScrollBarShowsTheCurrentLocationThatItsDrawerChooses() {
        start(PhoneApplicationRootView.THEME_TAB_SCROLL);
        idle();
        assertEquals("BURLINGTON, VT", text(R.id.page_header_location));

        WSIAppLocationsSettings locations = app.getSettingsManager().getSettings(WSIAppLocationsSettings.class);
        locations.addStationaryLocation(new WSILocation("USCO0105", "Denver", "Colorado", "CO", "United States",
                "80202", 39.7392, -104.9903));
        activity.findViewById(R.id.home_header_menu_click).performClick();
        idle();
        assertTrue(isDrawerOpen());
        assertEquals(asList("Current Location", "Burlington, Vermont, United States", "Denver, Colorado, United States",
                "Settings", "Feedback", "Help", "Weather 1.0"), drawerTitles());

        chooseInDrawer("Denver, Colorado, United States");
        assertEquals("DENVER, CO", text(R.id.page_header_location));
        assertEquals("Denver, CO", locations.getCurrentLocation().getShortDescription());
        assertFalse(isDrawerOpen());

        activity.findViewById(R.id.home_header_menu_click).performClick();
        idle();
        activity.findViewById(R.id.home_header_menu_click).performClick();
        idle();
        assertFalse(isDrawerOpen());
    }

    @Test
    public void theTabsAndTheDrawerItemsGoToTheirScreens() {
        start(PhoneApplicationRootView.THEME_TAB_SCROLL);
        ViewGroup tabs = (ViewGroup) activity.findViewById(R.id.tab_group_holder);
        List<String> tabNames = new ArrayList<String>();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            tabNames.add(((TextView) tabs.getChildAt(i)).getText().toString());
        }
        assertEquals(asList("Home", "Hourly", "Daily", "Map"), tabNames);
        tabs.getChildAt(2).performClick();
        tabs.getChildAt(3).performClick();

        activity.findViewById(R.id.home_header_menu_click).performClick();
        idle();
        chooseInDrawer("Settings");
        chooseInDrawer("Help");
        assertEquals(asList(DestinationEndPoint.DAILY, DestinationEndPoint.MAP, DestinationEndPoint.SETTINGS_OTHER,
                DestinationEndPoint.HELP), activity.getDestinationsWithoutScreen());

        chooseInDrawer("Feedback");
        assertEquals(DestinationEndPoint.FEEDBACK, activity.getNavigator().getCurrentDestination());
        assertEquals("Write to the weather team", text(R.id.feedback_email_name));
    }

    @Test
    public void thePhotoDrawerListsThePagesAndChecksTheOneShown() {
        start(PhoneApplicationRootView.THEME_PHOTO);
        activity.findViewById(R.id.menu_button).performClick();
        idle();
        assertTrue(isDrawerOpen());
        assertEquals(asList("Home", "Hourly Forecast", "Daily Forecast", "Radar Map", "Locations", "Settings",
                "Feedback", "Help", "Weather 1.0"), drawerTitles());
        assertEquals(drawerList().getHeaderViewsCount(), drawerList().getCheckedItemPosition());

        chooseInDrawer("Daily Forecast");
        chooseInDrawer("Locations");
        assertEquals(asList(DestinationEndPoint.DAILY), activity.getDestinationsWithoutScreen());
        assertEquals(DestinationEndPoint.LOCATIONS, activity.getNavigator().getCurrentDestination());
    }

    @Test
    public void theHomePhotoScreenShowsTheWeatherAndSharesASnapshotOnceAllowed() throws Exception {
        start(PhoneApplicationRootView.THEME_PHOTO);
        until(() -> text(R.id.photo_weather_bar_temperature).equals("28°"));
        assertEquals("Light Snow", text(R.id.photo_weather_bar_weather));
        ViewGroup days = (ViewGroup) activity.findViewById(R.id.photo_weather_bar_daily);
        assertEquals(5, days.getChildCount());
        assertTrue(((TextView) days.getChildAt(0)).getText().toString().endsWith("\n36°/25°"));
        assertEquals(6, ((ViewGroup) activity.findViewById(R.id.photo_weather_bar_hourly)).getChildCount());

        // without the media permission nothing is shared
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.share_button).performClick();
        idle();
        assertNull(shadowOf(activity).getNextStartedActivity());

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.share_button).performClick();
        until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", share.getType());
        assertEquals("Shared from the Weather app", share.getStringExtra(Intent.EXTRA_TEXT));
        File picture = new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertTrue(picture.length() > 0);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("dialog10035"));
    }
}
