package com.belronor.android.framework.ui.rss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.SAXParserFactory;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MediaRSSParserTest {

    private static MediaRSSFeed parse(String items) throws Exception {
        String xml = "<rss xmlns:media='http://search.yahoo.com/mrss/' xmlns:bc='http://www.brightcove.tv/link'>"
                + "<channel><title>T</title>" + items + "</channel></rss>";
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        MediaRSSParser parser = new MediaRSSParser("video/mp4");
        factory.newSAXParser().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")), parser);
        return parser.getMediaRssFeed();
    }

    @Test
    public void toleratesWrongValuesAndSkipsOtherMediaTypes() throws Exception {
        MediaRSSFeed feed = parse("<item><title>A</title><pubDate>yesterday</pubDate>"
                + "<media:content url='a.flv' type='video/x-flv'/>"
                + "<media:content url='a.mp4' type='video/mp4' bitrate='fast'/>"
                + "<bc:titleid>x1</bc:titleid></item>"
                + "<item><title>B</title><pubDate>Fri, 10 Dec 2010 14:30:00 -0500</pubDate>"
                + "<media:content url='b.flv' type='video/x-flv'/>"
                + "<bc:error><bc:code>7</bc:code><bc:message>gone</bc:message></bc:error></item>");

        RSSItem a = feed.getRssItems().get(0);
        assertNull(a.getPubDate());
        assertEquals("a.mp4", a.getMrssContent().getUrl());
        assertEquals(0, a.getMrssContent().getBitrate());
        assertEquals(0, a.getBrightcoveExtension().getTitleId());

        RSSItem b = feed.getRssItems().get(1);
        assertNotNull(b.getPubDate());
        assertNull(b.getMrssContent());
        assertEquals(7, b.getBrightcoveExtension().getError().getCode());
        assertEquals("gone", b.getBrightcoveExtension().getError().getMessage());
    }
}
