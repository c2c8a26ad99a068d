package com.elvitor.android.weather.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvitor.android.weather.R;
import com.belronor.android.framework.ui.map.WSIMapView;
import com.belronor.android.framework.wxdata.WxServiceRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Callable;

/**
 * The main screen, opened after the start's connection check has found the default home location.
 */
@RunWith(RobolectricTestRunner.class)
public class MapViewActivityTest {

    @Rule
    public WxServiceRule service = new WxServiceRule();

    static void until(Callable<Boolean> shown, View map) throws Exception {
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 300 && !shown.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            map.draw(canvas);
        }
        assertTrue(shown.call());
    }

    static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    private static ActivityController<MapViewActivity> startMainScreen(WeatherApp app) throws Exception {
        app.setStarted();
        app.runServerConnectionCheck();
        StartTest.awaitConnectionCheck(app);
        ActivityController<MapViewActivity> controller = Robolectric.buildActivity(MapViewActivity.class).setup();
        MapViewActivity screen = controller.get();
        WSIMapView map = screen.findViewById(R.id.map_view);
        map.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        map.layout(0, 0, 480, 800);
        return controller;
    }

    @Test
    public void showsTheHomeLocationsWeatherAlertAndMap() throws Exception {
        WeatherApp app = (WeatherApp) RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.layer_type), "radar")
                .commit();
        ActivityController<MapViewActivity> controller = startMainScreen(app);
        final MapViewActivity screen = controller.get();
        final View bar = screen.findViewById(R.id.weather_bar_holder);
        final WSIMapView map = screen.findViewById(R.id.map_view);
        final String today = new SimpleDateFormat("EEE|", Locale.US).format(new Date());
        until(() -> texts(bar).contains("°F|") && texts(bar).contains(today)
                && screen.findViewById(R.id.alert_bar).getVisibility() == View.VISIBLE, map);

        assertEquals("Burlington, VT", ((TextView) screen.findViewById(R.id.current_location)).getText().toString());
        // the radar layer chosen in the preferences and the geodata overlay are drawn on the map
        assertEquals(2, map.getOverlays().size());

        // no radar layer chosen in the preferences: back on the main screen, only the geodata is drawn
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.layer_type), "NONE")
                .commit();
        controller.pause().stop().restart().start().resume();
        assertEquals(1, map.getOverlays().size());
    }

    @Test
    public void anUnreachableServerOffersRetryAndQuit() throws Exception {
        WeatherApp app = (WeatherApp) RuntimeEnvironment.getApplication();
        service.server.stop();
        app.setStarted();
        app.runServerConnectionCheck();
        StartTest.awaitConnectionCheck(app);
        assertTrue(app.isConnectionCheckFailed());

        Robolectric.buildActivity(MapViewActivity.class).setup();
        AlertDialog dialog = null;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown instanceof AlertDialog && app.getString(R.string.network_connection_problem_mes)
                    .equals(String.valueOf(shadowOf((AlertDialog) shown).getMessage()))) {
                dialog = (AlertDialog) shown;
            }
        }
        assertTrue(dialog != null && dialog.isShowing());
        assertEquals(app.getString(R.string.button_retry), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        assertEquals(app.getString(R.string.button_quit), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
    }
}
