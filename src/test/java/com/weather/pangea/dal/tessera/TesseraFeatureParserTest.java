package com.weather.pangea.dal.tessera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.weather.pangea.dal.TileDownloadParameters;
import com.weather.pangea.dal.ValidationException;
import com.weather.pangea.model.feature.Feature;
import com.weather.pangea.model.feature.PointFeature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TesseraFeatureParserTest {
    private static final List<TileDownloadParameters> ONE_TILE = Collections.singletonList(null);

    private static String member(String geometry) {
        return "<gml:featureMember><gml:FeatureID>f</gml:FeatureID><ms:s>" + geometry + "</ms:s></gml:featureMember>";
    }

    private static String line(String coordinates) {
        return member("<gml:lineStringProperty><gml:LineString><gml:coordinates>" + coordinates
                + "</gml:coordinates></gml:LineString></gml:lineStringProperty>");
    }

    private static Collection<Feature> parse(String... members) throws ValidationException {
        String gml = "<wfs:FeatureCollection xmlns:wfs=\"http://www.opengis.net/wfs\" xmlns:gml=\"http://www.opengis.net/gml\""
                + " xmlns:ms=\"urn:ms\">" + String.join("", members) + "</wfs:FeatureCollection>";
        return new TesseraFeatureParser().parse(gml.getBytes(StandardCharsets.UTF_8), ONE_TILE).get(0);
    }

    private static void assertInvalid(String... members) {
        try {
            parse(members);
            fail("expected a ValidationException");
        } catch (ValidationException expected) {
            // expected
        }
    }

    @Test
    public void coordinatesThatAreNotPairsOrNumbersAreInvalid() {
        assertInvalid(line("10,20 11,21 12"));
        assertInvalid(line("10,20 11,north"));
    }

    @Test
    public void pointWithoutLatitudeIsInvalid() {
        assertInvalid(member("<gml:pointProperty><gml:Point><gml:coord><gml:X>10</gml:X></gml:coord></gml:Point>"
                + "</gml:pointProperty>"));
    }

    @Test
    public void brokenXmlIsInvalid() {
        assertInvalid(member("<gml:pointProperty>"));
    }

    @Test
    public void openPolygonAndSinglePointLineAreDroppedOthersKept() throws ValidationException {
        Collection<Feature> features = parse(
                member("<gml:polygonProperty><gml:Polygon><gml:coordinates>0,0 1,0 1,1</gml:coordinates>"
                        + "</gml:Polygon></gml:polygonProperty>"),
                line("5,5"),
                member("<gml:pointProperty><gml:Point><gml:coord><gml:X>200</gml:X><gml:Y>10</gml:Y></gml:coord>"
                        + "</gml:Point></gml:pointProperty><ms:name>a</ms:name>"));

        assertEquals(1, features.size());
        PointFeature point = (PointFeature) features.iterator().next();
        assertEquals(-160, point.getPoint().getLongitude(), 1e-9);
        assertEquals("a", point.getProperties().get("name"));
        assertTrue(point.getProperties().containsKey("FeatureID"));
    }

    @Test
    public void anElementAfterTheFeaturesOwnDoesNotEndTheCollection() throws ValidationException {
        String point = "<gml:pointProperty><gml:Point><gml:coord><gml:X>10</gml:X><gml:Y>20</gml:Y></gml:coord>"
                + "</gml:Point></gml:pointProperty>";
        Collection<Feature> features = parse(
                member(point).replace("</gml:featureMember>", "<ms:t><ms:name>b</ms:name></ms:t></gml:featureMember>"),
                member(point));

        assertEquals(2, features.size());
    }
}
