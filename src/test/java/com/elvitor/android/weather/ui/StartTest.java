package com.elvitor.android.weather.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.elvitor.android.weather.R;

import com.belronor.android.framework.wxdata.WxServiceRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.TimeUnit;

import wxservice.WxServer;

/**
 * The start: the launcher shows the splash, checks the server and opens the main screen after 3 s.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Rule
    public WxServiceRule service = new WxServiceRule();

    static void awaitConnectionCheck(WeatherApp app) throws InterruptedException {
        for (int i = 0; i < 200 && !app.isConnectionCheckFinished(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void splashOpensTheMainScreenForTheDefaultHomeLocation() throws Exception {
        WeatherApp app = (WeatherApp) RuntimeEnvironment.getApplication();
        ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class).setup();
        awaitConnectionCheck(app);
        assertFalse(app.isConnectionCheckFailed());
        assertEquals("Burlington", app.getDataLayerAccessor().getLocationManager().getHomeLocation().getCity());

        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(MapViewActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());

        final MapViewActivity main = Robolectric.buildActivity(MapViewActivity.class, next).setup().get();
        final View bar = main.findViewById(R.id.weather_bar_holder);
        MapViewActivityTest.until(() -> MapViewActivityTest.texts(bar).contains("°F|"), main.findViewById(R.id.map_view));
        System.out.println("Main screen: " + ((TextView) main.findViewById(R.id.current_location)).getText() + " | "
                + MapViewActivityTest.texts(bar).replace('\n', ' ')
                + (main.findViewById(R.id.alert_bar).getVisibility() == View.VISIBLE ? " alert shown" : ""));
    }

    @Test
    public void aTruncatedConfigurationIsNotSavedForTheNextStart() throws Exception {
        service.server.handle("/config/app_settings.xml",
                (exchange, path) -> WxServer.sendXml(exchange, "<Configuration><Videos></Configur"));
        WeatherApp app = (WeatherApp) RuntimeEnvironment.getApplication();
        app.runServerConnectionCheck();
        awaitConnectionCheck(app);
        assertTrue(app.isConnectionCheckFailed());
        assertFalse(app.getFileStreamPath("override_config.xml").exists());
    }

    @Test
    public void theSplashLeftWithinItsDelayOpensNothing() throws Exception {
        ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class).setup();
        splash.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    @Test
    public void backOnTheSplashShutsTheApplication() throws Exception {
        WeatherApp app = (WeatherApp) RuntimeEnvironment.getApplication();
        ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class).setup();
        awaitConnectionCheck(app);
        splash.get().onBackPressed();

        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
        assertFalse(app.isApplicationUIRunning());
    }
}
