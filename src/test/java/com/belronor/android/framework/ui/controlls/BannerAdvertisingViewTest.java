package com.belronor.android.framework.ui.controlls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.admarvel.android.ads.AdMarvelView;
import com.belronor.android.framework.ui.utils.IApplicationInfo;
import com.belronor.android.framework.wxdata.ws.WSIServerConnector;
import com.elvitor.android.weather.R;
import com.elvitor.android.weather.utils.settings.SettingsAccessor;
import com.google.ads.GoogleAdView;
import com.millennialmedia.android.MMAdView;
import com.prisadex.advertising.BannerAdView;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(application = BannerAdvertisingViewTest.InfoApp.class)
public class BannerAdvertisingViewTest {

    /** The Application as the ad views see it: one that names the app and its version. */
    public static class InfoApp extends Application implements IApplicationInfo {
        public String getAppName() {
            return "Weather";
        }

        public String getAppVersion() {
            return "1.0";
        }
    }

    private Activity activity;
    private FrameLayout holder;
    private SettingsAccessor settings;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        holder = new FrameLayout(activity);
        holder.setId(R.id.advertising_holder);
        activity.setContentView(holder);
        settings = new SettingsAccessor(activity.getApplication(), R.xml.app_settings, R.xml.skin_settings);
    }

    /** As AbstractFeatureScreenActivity.initAds() does it for the screen of the tab. */
    private BannerAdvertisingView initAds(int tabId) {
        return BannerAdvertisingView.newAdView(activity, tabId, settings,
                (FrameLayout) activity.findViewById(R.id.advertising_holder));
    }

    private void override(String settingsXml) throws Exception {
        OutputStream out = activity.openFileOutput("override.xml", 0);
        out.write(("<Configuration>" + settingsXml + "</Configuration>").getBytes("UTF-8"));
        out.close();
        settings.updateSettingsFromXmlFile("override.xml");
    }

    private static List<String> logged(String tag) {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** Runs the main looper until the condition holds (background work posts its result there). */
    private static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    @Test
    public void theHolderHoldsTheViewOfTheTabsNetwork() {
        Class<?>[] networks = {MMAdView.class, GoogleAdView.class, GoogleAdView.class, AdMarvelView.class,
                BannerAdView.class};
        for (int tabId = 2; tabId <= 6; tabId++) {
            holder.removeAllViews();
            initAds(tabId);
            assertEquals(1, holder.getChildCount());
            assertEquals(networks[tabId - 2], holder.getChildAt(0).getClass());
        }
    }

    @Test
    public void withoutTheSponsorImageTheFallbackNetworkShows() throws Exception {
        WSIServerConnector.getConnector().setServiceHost("http://127.0.0.1:9");
        try {
            initAds(1);
            waitFor(() -> holder.getChildAt(0) instanceof MMAdView);
        } finally {
            WSIServerConnector.getConnector().setServiceHost(null);
        }
        assertEquals(1, holder.getChildCount());
        assertEquals("ad request for apid wsi-ad-id: no ad", logged("MMAdView").get(0));
    }

    @Test
    public void aSponsorWithoutParametersWhoseImageFailsLeavesItsEmptyView() throws Exception {
        override("<Tabs><Tab><TabID>1</TabID><Ad><Type>Sponsor</Type><ID>http://127.0.0.1:9/sponsor.png</ID></Ad>"
                + "</Tab></Tabs>");
        initAds(1);
        waitFor(() -> logged("BannerAdvertisingView").toString().contains("An error occurred"));
        Thread.sleep(200); // the download's end is posted to the main looper right after it is logged
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(((ImageView) holder.getChildAt(0)).getDrawable());
    }

    @Test
    public void theMapTabTakesTheWsiIdAndTheOtherTabsTheClientId() throws Exception {
        override("<Tabs><Tab><TabID>1</TabID></Tab><Tab><TabID>2</TabID></Tab></Tabs>");
        initAds(1);
        holder.removeAllViews();
        initAds(2);
        assertEquals("ad request for apid wsi-ad-id: no ad", logged("MMAdView").get(0));
        assertEquals("ad request for apid client-ad-id: no ad", logged("MMAdView").get(1));
    }

    @Test
    public void theAdIdIsSplitIntoPartnerAndSiteOrAppAndSlot() throws Exception {
        BannerAdvertisingView adMarvel = initAds(5);
        adMarvel.onActivityResume(activity);
        waitFor(() -> !logged("AdMarvelView").isEmpty());
        adMarvel.onActivityPause(activity);
        BannerAdvertisingView prisadex = initAds(6);
        prisadex.onActivityPause(activity);
        prisadex.onActivityResume(activity);
        prisadex.onActivityDestroy(activity);
        assertEquals("ad request for partner partner-local, site site-local: no ad", logged("AdMarvelView").get(0));
        assertEquals("service connected for app app-local", logged("AdManager").get(0));
        assertEquals("slot slot-local: no ads", logged("BannerAdView").get(0));
    }
}
