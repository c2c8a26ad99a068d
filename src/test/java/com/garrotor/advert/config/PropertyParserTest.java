package com.garrotor.advert.config;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PropertyParserTest {

    @Test
    public void durationsTakeUnitsAndDefaultToMinutes() {
        assertEquals(5 * 60 * 1000, PropertyParser.getDuration("interval=5", "interval", 0));
        assertEquals(30 * 1000, PropertyParser.getDuration("a=1, interval = 30s", "interval", 0));
        assertEquals(2 * 60 * 60 * 1000, PropertyParser.getDuration("INTERVAL=2 h", "interval", 0));
        assertEquals(7L * 24 * 60 * 60 * 1000, PropertyParser.getDuration("interval=1w", "interval", 0));
        assertEquals(42, PropertyParser.getDuration("duration=3s", "interval", 42));
        assertEquals(2_000_000, PropertyParser.getScaledDuration("max_payload_size=2mb", "max_payload_size", 0, 1000));
        assertEquals(5_000, PropertyParser.getScaledDuration("max_payload_size=5", "max_payload_size", 0, 1000));
    }

    @Test
    public void booleansAreYesTrueOrNonZeroDigits() {
        assertTrue(PropertyParser.parseBoolean("Yes", false));
        assertTrue(PropertyParser.parseBoolean(" true", false));
        assertTrue(PropertyParser.parseBoolean("-002", false));
        assertFalse(PropertyParser.parseBoolean("0", true));
        assertFalse(PropertyParser.parseBoolean("on", true));
        assertTrue(PropertyParser.parseBoolean("", true));
        assertEquals("http://t.example/x", PropertyParser.getSecondPart("js_exception=yes_http://t.example/x", "js_exception"));
    }

    @Test
    public void includeAndExcludeListsFilterTheCollectors() {
        SdkConfig config = new SdkConfig("enabled=true, exclude=wifi,cell, delivery_interval=1h");
        assertTrue(config.isEnabled());
        assertFalse(config.wifiSettings.isEnabled());
        assertFalse(config.cellSettings.isEnabled());
        assertTrue(config.gpsSettings.isEnabled());
        assertEquals(60 * 60 * 1000, config.getDeliveryInterval());

        config = new SdkConfig("enabled=true, include=gps");
        assertTrue(config.gpsSettings.isEnabled());
        assertFalse(config.wifiSettings.isEnabled());

        config = new SdkConfig("enabled=true, exclude=all");
        assertFalse(config.isEnabled());
        assertFalse(config.gpsSettings.isEnabled());
    }
}
