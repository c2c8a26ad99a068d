package com.belronor.wxlib.map.settings.features;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BaseFeatureTest {

    @Test
    public void aFeatureIsOnWhenEnabledAndIsItsProduct() {
        BaseFeature radar = new BaseFeature("Radar", "radar", FeatureStatus.ENABLED);
        assertTrue(radar.isEnabled());
        assertFalse(new BaseFeature("Radar", "radar", FeatureStatus.DISABLED).isEnabled());

        assertEquals(radar, new BaseFeature("Radar loop", "radar", FeatureStatus.DISABLED));
        assertEquals(radar.hashCode(), new BaseFeature("Radar loop", "radar", FeatureStatus.DISABLED).hashCode());
        assertNotEquals(radar, new BaseFeature("Radar", "satellite", FeatureStatus.ENABLED));
    }
}
