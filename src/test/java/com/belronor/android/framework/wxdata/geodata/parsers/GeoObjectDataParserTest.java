package com.belronor.android.framework.wxdata.geodata.parsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.belronor.android.framework.wxdata.geodata.items.GeoObject;
import com.belronor.android.framework.wxdata.geodata.items.earthquakes.Earthquake;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.io.ByteArrayInputStream;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GeoObjectDataParserTest {

    private static void parse(String xml, DefaultHandler parser) throws Exception {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.newSAXParser().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")), parser);
    }

    @Test
    public void leavesOutItemsWithoutAPosition() throws Exception {
        GeoObjectDataParser<GeoObject> parser = new GeoObjectDataParser<GeoObject>();
        parse("<GeoData><Earthquake id='a' lat='north' lon='1' magnitude='2'/>"
                + "<Earthquake id='b' lat='95' lon='1'/>"
                + "<Earthquake id='c' lat='10.5' lon='-20.25' magnitude='big' date='2010-12-10' time='noon'/>"
                + "</GeoData>", parser);
        List<GeoObject> data = parser.getGeoDataCollection().getData();
        assertEquals(1, data.size());
        Earthquake c = (Earthquake) data.get(0);
        assertEquals(10500000, c.getGeoPoint().getLatitudeE6());
        assertEquals(0, c.getMagnitude(), 0);
        assertEquals(null, c.getDateTime());
        assertEquals(4, c.getDateIndex());
    }

    @Test
    public void leavesOutBoxesWithoutAPolygon() throws Exception {
        WatchWarningDataParser parser = new WatchWarningDataParser();
        parse("<GeoData><WatchWarning id='a' type='TO' subType='W'><Polygon>1,1 2,x</Polygon></WatchWarning>"
                + "<WatchWarning id='b' type='TO' subType='A'><Desc>d</Desc><Polygon>1,1 1,2 2,2</Polygon></WatchWarning>"
                + "</GeoData>", parser);
        assertEquals(1, parser.getGeoDataCollection().getData().size());
        assertEquals("b", parser.getGeoDataCollection().getData().get(0).getId());
    }

    @Test
    public void reportsTheServerError() throws Exception {
        try {
            parse("<GeoData><Error>Unknown bounding box</Error></GeoData>", new WatchWarningDataParser());
            fail();
        } catch (SAXException e) {
            assertTrue(e.getMessage().contains("Unknown bounding box"));
        }
    }
}
