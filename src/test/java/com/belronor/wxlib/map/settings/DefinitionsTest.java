package com.belronor.wxlib.map.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.belronor.wxlib.map.settings.geodata.GeoOverlayCategory;
import com.belronor.wxlib.map.settings.geodata.OverlayDefinition;
import com.belronor.wxlib.map.settings.rasterlayer.LayerDefinition;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

/**
 * The raster layer and geodata overlay definitions: which is the same as which, and what their data provider's
 * parameters say.
 */
public class DefinitionsTest {

    private static Map<String, String> params(String key, String value) {
        Map<String, String> params = new HashMap<>();
        params.put(key, value);
        return params;
    }

    private static LayerDefinition layer(String id, Map<String, String> params) {
        LayerDefinition layer = new LayerDefinition();
        layer.setId(id);
        layer.setDataProviderParameters(params);
        return layer;
    }

    private static OverlayDefinition overlay(String id, Map<String, String> params) {
        OverlayDefinition overlay = new OverlayDefinition();
        overlay.setId(id);
        overlay.setDataProviderParameters(params);
        return overlay;
    }

    @Test
    public void layersAreTheSameByIdAndParametersAndTellTheirPastAndFuture() {
        LayerDefinition radar = layer("Radar", params(LayerDefinition.PAST_PARAMETER_KEY, "radar_past"));
        assertEquals(radar, layer("Radar", params(LayerDefinition.PAST_PARAMETER_KEY, "radar_past")));
        assertEquals(radar.hashCode(), layer("Radar", params(LayerDefinition.PAST_PARAMETER_KEY, "radar_past")).hashCode());
        assertNotEquals(radar, layer("Radar", params(LayerDefinition.PAST_PARAMETER_KEY, "radar_old")));
        assertNotEquals(radar, layer("Satellite", params(LayerDefinition.PAST_PARAMETER_KEY, "radar_past")));

        assertEquals("radar_past", radar.getPastLayerIdentifier());
        assertFalse(radar.isFutureLayerSupported());
        LayerDefinition future = layer("Radar", params(LayerDefinition.FUTURE_PARAMETER_KEY, "radar_future"));
        assertTrue(future.isFutureLayerSupported());
        assertEquals("radar_future", future.getFutureLayerIdentifier());
        assertEquals(null, layer("Radar", null).getPastLayerIdentifier());
    }

    @Test
    public void overlaysAreTheSameByIdAndParametersAndTheirFeatureIsTheDataType() {
        OverlayDefinition storms = overlay("Storms", params(OverlayDefinition.DATA_TYPE, "StormCells"));
        assertEquals("StormCells", storms.getGeoFeatureId());
        assertEquals("Quakes", overlay("Quakes", null).getGeoFeatureId());
        assertEquals(storms, overlay("Storms", params(OverlayDefinition.DATA_TYPE, "StormCells")));
        assertNotEquals(storms, overlay("Storms", null));

        GeoOverlayCategory category = new GeoOverlayCategory(storms);
        assertEquals("StormCells", category.getGeoFeatureId());
        assertEquals(category, new GeoOverlayCategory(overlay("Storms", params(OverlayDefinition.DATA_TYPE, "StormCells"))));
        category.setOnByDefault(true);
        assertNotEquals(category, new GeoOverlayCategory(storms));
        assertEquals("None", GeoOverlayCategory.NONE.toString());
    }
}
