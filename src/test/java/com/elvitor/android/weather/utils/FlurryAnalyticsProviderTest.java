package com.elvitor.android.weather.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.belronor.android.framework.settings.ConfigParameters;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FlurryAnalyticsProviderTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private Thread.UncaughtExceptionHandler handlerBefore;

    @Before
    public void setUp() {
        handlerBefore = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(handlerBefore);
    }

    private static FlurryAnalyticsProvider provider(String key) {
        ConfigParameters params = new ConfigParameters();
        params.put("key", key);
        return new FlurryAnalyticsProvider(params, "1.0");
    }

    private static List<String> recorded() {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryAgent")) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void recordsTheSessionPagesAndLayers() {
        FlurryAnalyticsProvider provider = provider("local-flurry-key");
        provider.onStartSession(context);
        provider.onPageOpen("Help");
        provider.onPageView();
        provider.onLayerSelection("Radar");
        provider.onEndSession(context);

        assertEquals(Arrays.asList("session start: local-flurry-key", "event: Page:Help", "page view",
                "event: Layer:Radar", "session end"), recorded());
    }

    @Test
    public void anEmptyKeyRecordsNothing() {
        FlurryAnalyticsProvider provider = provider("");
        provider.onStartSession(context);
        provider.onEvent("Landscape Orientation");

        assertTrue(recorded().isEmpty());
    }

    @Test
    public void anUncaughtExceptionIsReportedWithTheAppVersion() {
        provider("local-flurry-key").onStartSession(context);
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
                new IllegalStateException("broken"));

        List<String> recorded = recorded();
        assertEquals("error: UncaughtException | broken | java.lang.IllegalStateException", recorded.get(1));
        assertTrue(recorded.get(2).startsWith("error: UncaughtException | app version: 1.0 | device="));
    }
}
