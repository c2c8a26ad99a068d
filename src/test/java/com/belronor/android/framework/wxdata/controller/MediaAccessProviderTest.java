package com.belronor.android.framework.wxdata.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.brightcove.mobile.mediaapi.model.Video;
import com.belronor.android.framework.settings.MRSSVideoSettings;
import com.belronor.android.framework.ui.rss.MediaRSSFeed;
import com.belronor.android.framework.ui.rss.RSSItem;
import com.belronor.android.framework.wxdata.controller.helpers.MediaRSSUpdateListener;
import com.belronor.android.framework.wxdata.ws.WSIServerConnector;
import com.elvitor.android.weather.R;
import com.elvitor.android.weather.utils.settings.SettingsAccessor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import wxservice.WxServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MediaAccessProviderTest {
    private WxServer server;

    @Before
    public void startServer() throws Exception {
        server = new WxServer(0);
        server.start();
        WSIServerConnector.getConnector().setServiceHost(server.getBaseAddress());
        System.setProperty("brightcove.readapi.url", server.getBaseAddress() + "/brightcove/library");
    }

    @After
    public void stopServer() {
        server.stop();
        WSIServerConnector.getConnector().setServiceHost(null);
        System.clearProperty("brightcove.readapi.url");
    }

    @Test
    public void listsTheFeedItemsWithThumbnailsAndFindsBrightcoveVideos() throws Exception {
        MRSSVideoSettings videoSettings = new SettingsAccessor(RuntimeEnvironment.getApplication(),
                R.xml.app_settings, R.xml.skin_settings).getMrssVideo();
        MediaAccessProvider provider = new MediaAccessProvider(videoSettings);
        final MediaRSSFeed[] received = new MediaRSSFeed[1];
        final CountDownLatch done = new CountDownLatch(1);
        provider.registerListener(new MediaRSSUpdateListener() {
            public void onPreMediaRSSUpdate() {
            }

            public void onMediaRSSUpdated(MediaRSSFeed feed) {
                received[0] = feed;
                done.countDown();
            }

            public void onMediaRSSUpdateFailed() {
                done.countDown();
            }
        });
        provider.forceUpdateMediaRSS();
        done.await(20, TimeUnit.SECONDS);
        provider.stop();

        MediaRSSFeed feed = received[0];
        assertNotNull(feed);
        assertEquals("Weather Videos", feed.getRssChannel().getTitle());
        assertEquals(2, feed.getRssItems().size());
        RSSItem storms = feed.getRssItems().get(0);
        assertEquals("Storms roll across New England", storms.getTitle());
        assertEquals(16, storms.getMrssThumbnail().getWidth());
        assertNotNull(storms.getMrssThumbnail().getImage());
        assertEquals(2001, storms.getBrightcoveExtension().getTitleId());
        RSSItem heat = feed.getRssItems().get(1);
        assertNull(heat.getBrightcoveExtension());
        assertEquals("http://127.0.0.1:8089/videos/heat.mp4", heat.getMrssContent().getUrl());
        assertNotNull(heat.getMrssThumbnail().getImage());

        Video video = provider.findVideoById(2001);
        assertEquals(3, video.getRenditions().size());
        assertNull(provider.findVideoById(999));
    }
}
