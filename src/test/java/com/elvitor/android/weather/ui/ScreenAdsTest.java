package com.elvitor.android.weather.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.admarvel.android.ads.AdMarvelView;
import com.belronor.android.framework.wxdata.WxServiceRule;
import com.elvitor.android.weather.R;
import com.millennialmedia.android.MMAdView;

import java.io.OutputStream;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The banner of the screens, as their initAds() puts it into the advertising holder.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenAdsTest {

    @Rule
    public WxServiceRule service = new WxServiceRule();

    private final Thread.UncaughtExceptionHandler handlerBefore = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(handlerBefore);
    }

    private static FrameLayout holder(Activity screen) {
        return (FrameLayout) screen.findViewById(R.id.advertising_holder);
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    @Test
    public void theMainScreenShowsTheSponsorAndATabScreenItsNetwork() throws Exception {
        final FrameLayout mainHolder = holder(Robolectric.buildActivity(MapViewActivity.class).setup().get());
        waitFor(() -> ((ImageView) mainHolder.getChildAt(0)).getDrawable() != null);
        assertEquals(320, ((BitmapDrawable) ((ImageView) mainHolder.getChildAt(0)).getDrawable()).getBitmap().getWidth());

        assertEquals(MMAdView.class, holder(Robolectric.buildActivity(TenDaysScreenActivity.class).setup().get())
                .getChildAt(0).getClass());
    }

    @Test
    public void noAdFromTheNetworkLeavesTheScreenWorking() throws Exception {
        ActivityController<VideosActivity> videos = Robolectric.buildActivity(VideosActivity.class).setup();
        waitFor(() -> !ShadowLog.getLogsForTag("AdMarvelView").isEmpty());
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(videos.get().isFinishing());
        assertEquals(AdMarvelView.class, holder(videos.get()).getChildAt(0).getClass());
        assertEquals(View.VISIBLE, holder(videos.get()).getVisibility());
        videos.pause().stop().destroy();
    }

    @Test
    public void adsSwitchedOffLeaveTheHolderEmpty() throws Exception {
        WeatherApp app = (WeatherApp) RuntimeEnvironment.getApplication();
        OutputStream out = app.openFileOutput("ads_off.xml", 0);
        out.write("<Configuration><DisplayAdvertising>false</DisplayAdvertising></Configuration>".getBytes("UTF-8"));
        out.close();
        app.getSettingsAccessor().updateSettingsFromXmlFile("ads_off.xml");

        FrameLayout holder = holder(Robolectric.buildActivity(HourlyForecastScreenActivity.class).setup().get());
        assertEquals(0, holder.getChildCount());
        assertEquals(View.GONE, holder.getVisibility());
    }
}
