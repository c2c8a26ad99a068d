package com.weather.pangea.layer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.weather.pangea.layer.tile.IdentityValidTimeFilterer;
import com.weather.pangea.layer.tile.NearestTimeRequestGenerator;
import com.weather.pangea.layer.tile.internal.ProductSettings;
import com.weather.pangea.layer.tile.internal.ProductTime;
import com.weather.pangea.layer.tile.internal.ProductTypeGroup;
import com.weather.pangea.model.tile.AbstractRequestGenerator;
import com.weather.pangea.model.tile.ProductIdentifier;
import com.weather.pangea.model.tile.ProductInfoBuilder;
import com.weather.pangea.model.tile.ProductMetaData;
import com.weather.pangea.model.tile.ProductMetaDataBuilder;
import com.weather.pangea.model.tile.RequestGenerator;

import org.junit.Test;

import java.util.Arrays;

/**
 * The rules that pick the product time a tile layer requests for the time the map shows.
 */
public class RequestGeneratorTest {
    private static final ProductIdentifier RADAR = new ProductIdentifier("radar");

    @Test
    public void nearestTimeIsTheClosestTimeAndTheEarlierOnATie() {
        RequestGenerator generator = new NearestTimeRequestGenerator();

        assertEquals(Long.valueOf(30), timeFor(generator, 27));
        assertEquals(Long.valueOf(10), timeFor(generator, 15));
        assertEquals(Long.valueOf(10), timeFor(generator, -100));
    }

    @Test
    public void fallbackTakesTheEarlierTimeElseTheLaterOne() {
        RequestGenerator generator = new FallbackRequestGenerator(Arrays.<AbstractRequestGenerator>asList(
                new EarlierTimeRequestGenerator(), new LaterTimeRequestGenerator()));

        assertEquals(Long.valueOf(20), timeFor(generator, 29));
        assertEquals(Long.valueOf(10), timeFor(generator, 5));
        assertEquals(Long.valueOf(30), timeFor(generator, 100));
    }

    @Test
    public void noTimeWithoutValidTimes() {
        ProductTypeGroup group = new ProductTypeGroup(settings(), null, new EarlierTimeRequestGenerator());

        assertNull(new LaterTimeRequestGenerator().getProductTimeFor(10, group));
    }

    private static Long timeFor(RequestGenerator generator, long time) {
        ProductTypeGroup group = new ProductTypeGroup(settings(), null, generator);
        group.updateProductInfo(RADAR.getProductKey(), new ProductInfoBuilder()
                .setMetaData(new ProductMetaDataBuilder().setDataUrl("http://127.0.0.1/{z}")
                        .setValidBackward(ProductMetaData.INFINITE_VALIDITY)
                        .setValidForward(ProductMetaData.INFINITE_VALIDITY).build())
                .setValidTimes(Arrays.asList(10L, 20L, 30L))
                .build());
        ProductTime productTime = generator.getProductTimeFor(time, group);
        return productTime == null ? null : productTime.getValidTime();
    }

    private static ProductSettings settings() {
        return new ProductSettings(RADAR, IdentityValidTimeFilterer.getInstance(), null, null, false);
    }
}
