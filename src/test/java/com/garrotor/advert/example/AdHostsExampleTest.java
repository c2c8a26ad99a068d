package com.garrotor.advert.example;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.garrotor.advert.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static com.garrotor.advert.example.AdHostsExample.ADAPTERS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdHostsExampleTest {

    /** Runs the main looper until the condition holds or 5 s have passed. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void eachHostLoadsItsAdapterByNameAndHearsItsAd() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        try (StandInAdServer server = new StandInAdServer()) {
            AdHostsExample example = new AdHostsExample(activity, server);
            Map<String, AdHostsExample.Host> hosts = example.loadAll(StandInAdServer.KNOWN_KEYWORD);
            await(() -> hosts.values().stream().noneMatch(host -> host.events.isEmpty()));
            System.out.print(example.report());

            for (String adapter : ADAPTERS) {
                assertEquals(adapter, Arrays.asList("loaded"), hosts.get(adapter).events);
            }
            assertTrue(hosts.get(ADAPTERS[0]).view instanceof AdView);
            assertTrue(hosts.get(ADAPTERS[2]).view instanceof AdView);
        }
    }
}
