package com.elvitor.android.weather.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elvitor.android.weather.R;
import com.belronor.android.framework.wxdata.WxServiceRule;
import com.belronor.android.framework.wxdata.locations.Location;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UserPreferencesTest {

    @Rule
    public WxServiceRule service = new WxServiceRule();

    private final WeatherApp app = (WeatherApp) RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);

    /** Taps the preference with the key in the settings list. */
    private static void tap(UserPreferences settings, String key) {
        ListView list = settings.getListView();
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) == settings.findPreference(key)) {
                shadowOf(list).performItemClick(i);
            }
        }
    }

    /** Picks an item of the dialog the tapped preference opened. */
    private static void pick(int position) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(dialog.getListView()).performItemClick(position);
        if (dialog.isShowing()) {
            dialog.dismiss(); // a list preference posts its dismiss to the dialog's window, which Robolectric leaves waiting
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View view) {
        String text = view instanceof TextView ? ((TextView) view).getText() + "|" : "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text += text(((ViewGroup) view).getChildAt(i));
        }
        return text;
    }

    private static boolean shows(Activity activity, String text) throws InterruptedException {
        for (int i = 0; i < 100 && !text(activity.getWindow().getDecorView()).contains(text); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return text(activity.getWindow().getDecorView()).contains(text);
    }

    @Test
    public void changingTheTemperatureUnitChangesTheHourlyScreen() throws Exception {
        Location boston = new Location("USMA0046", "Boston", 42.3601, -71.0589, "Massachusetts", "MA", "United States", "02108");
        app.getDataLayerAccessor().addNewLocation(boston);
        app.getDataLayerAccessor().getLocationManager().setStationaryLocationAsCurrent(boston);
        HourlyForecastScreenActivity hourly = Robolectric.buildActivity(HourlyForecastScreenActivity.class).setup().get();
        assertTrue(shows(hourly, "°F"));

        hourly.findViewById(R.id.settings_button).performClick();
        Intent request = shadowOf(hourly).getNextStartedActivity();
        UserPreferences settings = Robolectric.buildActivity(UserPreferences.class, request).setup().get();
        tap(settings, app.getString(R.string.temperature_units));
        pick(1);
        settings.finish();
        shadowOf(hourly).receiveResult(request, Activity.RESULT_OK, shadowOf(settings).getResultIntent());

        assertTrue(shows(hourly, "°C"));
    }

    @Test
    public void switchingTheRadarLayerStoresItAndShowsItsWarning() {
        UserPreferences settings = Robolectric.buildActivity(UserPreferences.class).setup().get();
        tap(settings, app.getString(R.string.layer_type));
        pick(1);

        assertEquals("radar", preferences.getString(app.getString(R.string.layer_type), null));
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_warning_text));
    }

    @Test
    public void switchingAnOverlayOffStoresIt() {
        UserPreferences settings = Robolectric.buildActivity(UserPreferences.class).setup().get();
        String earthquakes = app.getString(R.string.overlay_key_prefix) + 1;
        tap(settings, earthquakes);

        assertFalse(preferences.getBoolean(earthquakes, true));
    }
}
