/*
 * Builds and keeps one advertising banner inside a host ViewGroup for a single tab, choosing
 * Millennial, AdSense, DoubleClick, AdMarvel, Prisadex or a sponsor image from that tab's
 * Advertising settings. newAdView and updateView go through updateAdView, which dispatches on the
 * ad type to a per-network method. Each per-network method first asks needsReinstantiation whether
 * the id changed, then tears down every other network's provider before it builds its own view.
 * The shared state is the parent view, the last used advertisingId and at most one live provider
 * or view per network. The hosting activity must forward its pause, resume and destroy events so
 * the AdMarvel timer and the Prisadex manager are stopped and started.
 */
package com.belronor.android.framework.ui.controlls;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.admarvel.android.ads.AdMarvelView;
import com.admarvel.android.ads.AdMarvelView.AdMarvelViewListener;
import com.admarvel.android.ads.AdMarvelView.ErrorReason;
import com.google.ads.AdSenseSpec;
import com.google.ads.AdSenseSpec.AdType;
import com.google.ads.DoubleClickSpec;
import com.google.ads.DoubleClickSpec.SizeProfile;
import com.google.ads.GoogleAdView;
import com.elvitor.android.weather.R;
import com.prisadex.advertising.AdManager;
import com.prisadex.advertising.AdManager.ServiceListener;
import com.prisadex.advertising.AdManager.SyncListener;
import com.prisadex.advertising.AdView;
import com.prisadex.advertising.AdView.AdListener;
import com.prisadex.advertising.BannerAdView;
import com.millennialmedia.android.MMAdView;
import com.belronor.android.framework.settings.Advertising;
import com.belronor.android.framework.settings.ConfigParameters;
import com.belronor.android.framework.settings.Tab;
import com.belronor.android.framework.settings.helpers.AdvertisingType;
import com.belronor.android.framework.settings.helpers.ConfigInfo;
import com.belronor.android.framework.ui.overlay.BitmapRecycler;
import com.belronor.android.framework.ui.settings.UISettings;
import com.belronor.android.framework.ui.utils.IApplicationInfo;
import com.belronor.android.framework.ui.utils.UnitsConvertor;
import com.belronor.android.framework.wxdata.exceptions.BitmapCorruptedException;
import com.belronor.android.framework.wxdata.exceptions.ConnectionException;
import com.belronor.android.framework.wxdata.utils.ServiceUtils;
import com.belronor.android.framework.wxdata.ws.WSIServerConnector;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Provides a banner from Millennial, AdSense, DoubleClick, AdMarvel, Prisadex or sponsor image
 * advertising services.
 */
public class BannerAdvertisingView {

    private static final String TAG = BannerAdvertisingView.class.getSimpleName();

    /**
     * Keys read from the tab's ConfigParameters: AdSense reads the company, app, keywords,
     * channel, ad type and test mode keys, Prisadex reads only TestMode, and a failed sponsor
     * image reads fallbackAdType and ID.
     */
    public static final String PARAM_COMPANY_NAME = "CompanyName";
    public static final String PARAM_APP_NAME = "AppName";
    public static final String PARAM_KEYWORDS = "Keywords";
    public static final String PARAM_CHANNEL_ID = "ChannelID";
    public static final String PARAM_AD_TYPE = "AdType";
    public static final String PARAM_ID = "ID";
    public static final String PARAM_FALLBACK_AD_TYPE = "fallbackAdType";
    public static final String PARAM_TEST_MODE = "TestMode";
    /**
     * Separates the two parts of compound AdMarvel and Prisadex ids, for example "partner/site" or
     * "app/slot".
     */
    public static final String AD_ID_DELIMITER = "/";

    /**
     * Tab whose Advertising entry is looked up on every updateView call; it also picks which
     * settings id Millennial falls back to.
     */
    private int tabId;
    private ViewGroup parentView;
    private AdvertisingType adType;

    // AdMarvel Advertising section
    public static final int ADMARVEL_AD_BANNER_MIN_HEIGHT = 36;
    public static final int ADMARVEL_AD_BANNER_BACKGROUND = android.R.color.background_dark;
    /**
     * Period in milliseconds of the AdMarvel refresh Timer, so a new ad is requested every 60
     * seconds after an immediate first request.
     */
    public static final int ADMARVEL_AD_REFRESH_INTERVAL = 60 * 1000;
    private AdMarvelViewProvider adMarvelViewProvider;

    // Millennial Advertising section
    private MMAdView mmAdView;
    public static final int MILLENNIAL_AD_BANNER_HEIGHT = 53;
    /**
     * Passed unchanged as the refresh argument of the MMAdView constructor.
     */
    public static final int MILLENNIAL_AD_REFRESH_INTERVAL = 60;

    // Google Advertising section
    public static final int GOOGLE_AD_BANNER_HEIGHT = 50;
    private GoogleAdView googleAdView;

    // Prisadex Advertising section
    public static final int PRISADEX_BANNER_HEIGHT = 50;
    public static final int PRISADEX_BANNER_WIDTH = 320;
    public static final int PRISADEX_BANNER_BACKGROUND = android.R.color.background_dark;
    /**
     * Default for Prisadex test servers, used only when the tab gives no ad parameters.
     */
    public static final boolean PRISADEX_USE_TEST_SERVERS = false;
    private PrisadexViewProvider prisadexViewProvider;

    // Sponsor Advertising section
    public static final int SPONSOR_BANNER_WIDTH = 320;
    public static final int SPONSOR_BANNER_HEIGHT = 50;
    public static final int SPONSOR_BANNER_BACKGROUND = android.R.color.background_dark;
    private SponsorViewProvider sponsorViewProvider;

    /**
     * Ad id that built the current banner; null while the banner is hidden, so the next valid id
     * always rebuilds.
     */
    private String advertisingId;

    // Constructor

    private BannerAdvertisingView() {
        /* Empty constructor for building the bean only via static method of a wrapping class */
    }

    /*
     * This factory method is used to create the object and initialize it appropriately
     */
    public static BannerAdvertisingView newAdView(Activity activity, int tabId,
            UISettings settings, ViewGroup parentView) {
        // The private constructor leaves every field unset, so tabId and parentView must be
        // assigned before updateView runs, because updateView and needsReinstantiation read both.
        BannerAdvertisingView bannerAdView = new BannerAdvertisingView();
        bannerAdView.tabId = tabId;
        bannerAdView.parentView = parentView;
        bannerAdView.updateView(activity, settings);

        return bannerAdView;
    }

    // Public Methods

    public void updateView(Activity activity, UISettings settings) {
        // A null settings object leaves the current banner and advertisingId exactly as they are.
        if (settings == null) {
            Log.e(TAG, "Unable to update an advertising view as the settings parameter is null");
            return;
        }

        // A missing tab or a tab without an ad falls to the else branch.
        Tab tab = settings.getTabs().getTab(tabId);

        Advertising ad = null;
        if (tab != null) {
            ad = tab.getAd();
        }

        if (ad != null) {
            adType = ad.getType();
            updateAdView(activity, adType, ad.getId(), settings, ad.getAdParams());
        } else {
            // Without ad configuration Millennial is used with a null id, which
            // updateMillennialAdView replaces with an id from the settings.
            adType = AdvertisingType.MILLENNIAL;
            updateAdView(activity, adType, null, settings, null);
        }
    }

    // Private Methods

    private void updateAdView(Activity activity, AdvertisingType adType, String adId,
            UISettings settings, ConfigParameters adParams) {
        // No case handles null, so adType must be set; types not listed in the switch change
        // nothing.
        switch (adType) {
        case MILLENNIAL:
            updateMillennialAdView(activity, adId, settings);
            break;
        case AD_SENSE:
            updateAdSenseView(activity, adId, settings, adParams);
            break;
        case DOUBLE_CLICK:
            updateDoubleClickAdView(activity, adId, settings);
            break;
        case ADMARVEL_AD:
            updateAdMarvelAdView(activity, adId, settings);
            break;
        case PRISADEX_AD:
            updatePrisadexAdView(activity, adId, settings, adParams);
            break;
        case SPONSOR_AD:
            updateSponsorAdView(activity, adId, settings, adParams);
            break;
        default:
            break;
        }
    }

    /**
     * Decides whether a new banner must be built and updates visibility and advertisingId on the
     * way. With display enabled and nothing shown, id "A" makes the parent visible, stores "A" and
     * returns true. Calling again with "A" returns false and touches nothing. Switching to "B"
     * removes all child views, stores "B" and returns true. Display disabled, or a null or empty
     * id, hides the banner and returns false.
     */
    private boolean needsReinstantiation(String adId, UISettings settings) {
        boolean needToReinstantiate = false;
        // Show the ad only if a ad id is set
        if (settings.shouldDisplayAdvertising() && adId != null && !"".equals(adId)) {
            // If adId already used for adView creation do nothing
            if (advertisingId != null) {
                boolean shouldReinstantiate = !adId.equals(advertisingId);
                if (shouldReinstantiate) {
                    // The old banner is removed before any new one is added, so the parent never
                    // holds two ads at once.
                    parentView.removeAllViews();
                } else {
                    return needToReinstantiate;
                }
            }
            parentView.setVisibility(View.VISIBLE);
            advertisingId = adId;
            needToReinstantiate = true;
        } else {
            // Clearing advertisingId here means that once advertising comes back, even the same id
            // counts as new.
            hideAdBanner();
        }
        return needToReinstantiate;
    }

    /**
     * GONE rather than INVISIBLE, so the hidden banner takes no layout space.
     */
    private void hideAdBanner() {
        parentView.setVisibility(View.GONE);
        advertisingId = null;
    }

    // Millennial

    private void updateMillennialAdView(Activity activity, String adId, UISettings settings) {
        // Check if adId is set
        if (adId == null || "".equals(adId)) {
            // Tab 1 takes its id from getWSIAdvertisingID and every other tab from
            // getClientAdvertisingID; this runs before the reinstantiation check, so the chosen id
            // is the one compared with advertisingId.
            if (tabId == 1) {
                adId = settings.getWSIAdvertisingID();
            } else {
                adId = settings.getClientAdvertisingID();
            }
        }

        if (!needsReinstantiation(adId, settings)) {
            return;
        }

        // Other networks' providers are stopped first; the old child views were already removed by
        // needsReinstantiation.
        resetAdViewsButMillennial(activity);

        // The view gets an empty Hashtable of extra parameters and false as its last constructor
        // argument.
        mmAdView = new MMAdView(activity, adId, "MMBannerAdTop", MILLENNIAL_AD_REFRESH_INTERVAL,
                new Hashtable<String, String>(), false);
        mmAdView.setId(R.id.ad_view_id);
        mmAdView.setVerticalScrollBarEnabled(false);
        mmAdView.setHorizontalScrollBarEnabled(false);
        // Full width, with the fixed Millennial height passed through
        // UnitsConvertor.convertDipToPx.
        parentView.addView(mmAdView, LayoutParams.MATCH_PARENT, UnitsConvertor.convertDipToPx(MILLENNIAL_AD_BANNER_HEIGHT));
    }

    // AdSense

    private void updateAdSenseView(Activity activity, String adId, UISettings settings, ConfigParameters adParams) {
        // An empty or null id hides the banner here, before any AdSense parameters are read.
        if (!needsReinstantiation(adId, settings)) {
            return;
        }

        String companyName = settings.getCompanyName();
        String appName = settings.getCompanyName();

        String keywords = null;
        String channelId = null;
        AdType adType = null;
        boolean isTestMode = false;
        if (adParams != null) {
            // When ad parameters exist, each value comes only from them, replacing the settings
            // values even when a key is absent.
            companyName = adParams.get(PARAM_COMPANY_NAME);
            appName = adParams.get(PARAM_APP_NAME);
            keywords = adParams.get(PARAM_KEYWORDS);
            channelId = adParams.get(PARAM_CHANNEL_ID);
            String adTypeValue = adParams.get(PARAM_AD_TYPE);
            if (isValueSet(adTypeValue)) {
                // AdType.valueOf needs the exact enum constant name; an unknown name throws
                // IllegalArgumentException, which this method does not catch.
                adType = AdType.valueOf(adTypeValue);
            }
            // TestMode is turned into a boolean by ServiceUtils.getBooleanValue; without
            // parameters test mode stays false.
            isTestMode = ServiceUtils.getBooleanValue(adParams.get(PARAM_TEST_MODE));
        }

        // As "AppName" is optional parameter, it may be not available in ConfigParameters override
        // it from app info
        if (!isValueSet(companyName)) {
            // By this point needsReinstantiation has already stored the id and made the parent
            // visible, so hiding it also clears advertisingId for the next try.
            Log.e(TAG, "The AdSense advertising banner cannot be properly initialized as the CompanyName value is not defined in the application settings.");
            hideAdBanner();
            return;
        }

        if (appName == null || "".equals(appName)) {
            // The app name falls back to IApplicationInfo, so the Application object must
            // implement that interface or this cast throws ClassCastException.
            appName = ((IApplicationInfo) activity.getApplication()).getAppName();
        }

        AdSenseSpec adSpec = new AdSenseSpec(adId);
        adSpec.setCompanyName(companyName);
        adSpec.setAppName(appName);
        if (isValueSet(keywords)) {
            adSpec.setKeywords(keywords);
        }
        if (isValueSet(channelId)) {
            adSpec.setChannel(channelId);
        }
        if (adType != null) {
            adSpec.setAdType(adType);
        }
        // Only the company and app names are always set on the spec; keywords, channel and ad type
        // are applied only when present.
        adSpec.setAdTestEnabled(isTestMode);

        // AdSense and DoubleClick share googleAdView, so this reset keeps the Google field and
        // clears every other network.
        resetAdViewsButGoogle(activity);

        googleAdView = new GoogleAdView(activity);
        parentView.addView(googleAdView, LayoutParams.MATCH_PARENT,
                UnitsConvertor.convertDipToPx(GOOGLE_AD_BANNER_HEIGHT));
        googleAdView.showAds(adSpec);
    }

    // DoubleClick

    private void updateDoubleClickAdView(Activity activity, String adId, UISettings settings) {
        if (!needsReinstantiation(adId, settings)) {
            return;
        }

        DoubleClickSpec doubleClickSpec = new DoubleClickSpec(adId);
        // DoubleClick takes only the id and a fixed XL size profile; ad parameters are not used
        // for this type.
        doubleClickSpec.setSizeProfile(SizeProfile.XL);

        resetAdViewsButGoogle(activity);

        googleAdView = new GoogleAdView(activity);
        parentView.addView(googleAdView, LayoutParams.MATCH_PARENT,
                UnitsConvertor.convertDipToPx(GOOGLE_AD_BANNER_HEIGHT));
        googleAdView.showAds(doubleClickSpec);
    }

    // AdMarvel

    private void updateAdMarvelAdView(Activity activity, String adId, UISettings settings) {
        if (!needsReinstantiation(adId, settings)) {
            return;
        }

        try {
            // "123/abc" gives partner "123" and site "abc"; an id without the delimiter leaves
            // siteId null, and empty tokens are skipped.
            StringTokenizer st = new StringTokenizer(adId, AD_ID_DELIMITER);

            // Retrieving partner ID from ad ID
            String partnerId = null;
            if (st.hasMoreTokens()) {
                partnerId = st.nextToken();
            }

            // Retrieving site ID from ad ID
            String siteId = null;
            if (st.hasMoreTokens()) {
                siteId = st.nextToken();
            }

            // Providing target params to AdMarvel
            HashMap<String, String> targetParams = new HashMap<String, String>();
            // The app version is the only targeting value sent with each ad request.
            targetParams.put("APP_VERSION", ((IApplicationInfo) activity.getApplication()).getAppVersion());

            // resetAdViewsButAdMarvel skips AdMarvel, so any earlier provider's timer is cancelled
            // here before the field is replaced.
            resetAdMarvelView();
            // Building the provider does not start requests; its timer is created only by start(),
            // which this class calls from onActivityResume.
            adMarvelViewProvider = new AdMarvelViewProvider(activity, partnerId, siteId,
                    targetParams);

            resetAdViewsButAdMarvel(activity);

            // Gives the parent a dark background and a minimum height, then adds the ad view with
            // FrameLayout parameters that center it.
            parentView.setBackgroundColor(ADMARVEL_AD_BANNER_BACKGROUND);
            parentView.setMinimumHeight(UnitsConvertor.convertDipToPx(ADMARVEL_AD_BANNER_MIN_HEIGHT));
            LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            parentView.addView(adMarvelViewProvider.getAdMarvelView(), params);
        } catch (Exception ex) {
            // Any exception in setup, including from the provider constructor, is logged and
            // leaves no banner added, while advertisingId stays set.
            Log.e(TAG, "Failed to instantiate the AdMarvel Advertising.",
                    ex);
        }
    }

    // Prisadex

    private void updatePrisadexAdView(Activity activity, String adId, UISettings settings, ConfigParameters adParams) {
        if (!needsReinstantiation(adId, settings)) {
            return;
        }

        try {
            // "app/slot" gives the Prisadex application id and the slot name the banner is bound
            // to.
            StringTokenizer st = new StringTokenizer(adId, AD_ID_DELIMITER);

            // Retrieving app ID from ad ID
            String appId = null;
            if (st.hasMoreTokens()) {
                appId = st.nextToken();
            }

            // Retrieving slot name from ad ID
            String slotName = null;
            if (st.hasMoreTokens()) {
                slotName = st.nextToken();
            }

            IApplicationInfo appInfo = (IApplicationInfo) activity.getApplication();

            // Parameters, when present, decide test mode through TestMode; otherwise the false
            // default is used.
            boolean useTestServers = PRISADEX_USE_TEST_SERVERS;
            if (adParams != null) {
                useTestServers = ServiceUtils.getBooleanValue(adParams.get(PARAM_TEST_MODE));
            }

            // The provider constructor already starts the Prisadex manager, so this is where the
            // SDK begins working.
            prisadexViewProvider = new PrisadexViewProvider(activity, appId, slotName, appInfo.getAppVersion(), useTestServers);

            // The new Prisadex provider is assigned before this reset, which excludes Prisadex, so
            // the new one survives.
            resetAdViewsButPrisadex(activity);

            parentView.setBackgroundColor(PRISADEX_BANNER_BACKGROUND);
            parentView.setMinimumHeight(UnitsConvertor.convertDipToPx(PRISADEX_BANNER_HEIGHT));
            BannerAdView prisadexAdView = prisadexViewProvider.getPrisadexAdView();
            // The banner gets the raw width and height constants, while the parent's minimum
            // height goes through UnitsConvertor.convertDipToPx.
            prisadexAdView.setHeight(PRISADEX_BANNER_HEIGHT);
            prisadexAdView.setWidth(PRISADEX_BANNER_WIDTH);

            parentView.addView(prisadexAdView);
        } catch (Exception ex) {
            Log.e(TAG, "Failed to instantiate the Prisadex Advertising.",
                    ex);
        }
    }

    // Sponsor

    private void updateSponsorAdView(Activity activity, String adId, UISettings settings, ConfigParameters adParams) {
        if (!needsReinstantiation(adId, settings)) {
            return;
        }

        try {
            // For a sponsor banner the ad id is the image URL, and the ad parameters serve as
            // fallback settings.
            sponsorViewProvider = new SponsorViewProvider(activity, adId, adParams);

            resetAdViewsButSponsor(activity);

            // The image view gets a fixed 320 by 50 size, passed through
            // UnitsConvertor.convertDipToPx, and is scaled with FIT_CENTER inside it.
            parentView.setBackgroundColor(SPONSOR_BANNER_BACKGROUND);

            ImageView sponsorAdView = sponsorViewProvider.getImageView();
            LayoutParams params = new FrameLayout.LayoutParams(UnitsConvertor.convertDipToPx(SPONSOR_BANNER_WIDTH),
                                                               UnitsConvertor.convertDipToPx(SPONSOR_BANNER_HEIGHT));
            // The view is added before the download starts, so it shows empty until the bitmap
            // arrives.
            parentView.addView(sponsorAdView, params);
            sponsorAdView.setScaleType(ScaleType.FIT_CENTER);

            // Starts the asynchronous download; a failure may later switch the banner to the
            // fallback network.
            sponsorViewProvider.updateView(activity, settings);
        } catch (Exception ex) {
            // Only exceptions thrown while setting up are caught here; errors in the background
            // download are handled inside the task.
            Log.e(TAG, "Failed to instantiate the Sponsor Advertising.",
                    ex);
        }
    }

    private boolean isValueSet(String value) {
        return (value != null) && !"".equals(value);
    }

    // Auxiliary Methods

    private void resetAdViewsButMillennial(Activity activity) {
        // Each resetAdViewsBut method tears down the four networks other than the one being built,
        // so exactly one provider stays live at a time.
        resetGoogleAdView();
        resetAdMarvelView();
        resetPrisadexAdView(activity);
        resetSponsorAdView(activity);
    }

    private void resetAdViewsButGoogle(Activity activity) {
        resetMMAdView();
        resetAdMarvelView();
        resetPrisadexAdView(activity);
        resetSponsorAdView(activity);
    }

    private void resetAdViewsButAdMarvel(Activity activity) {
        resetMMAdView();
        resetGoogleAdView();
        resetPrisadexAdView(activity);
        resetSponsorAdView(activity);
    }

    private void resetAdViewsButPrisadex(Activity activity) {
        resetMMAdView();
        resetGoogleAdView();
        resetAdMarvelView();
        resetSponsorAdView(activity);
    }

    private void resetAdViewsButSponsor(Activity activity) {
        resetMMAdView();
        resetGoogleAdView();
        resetAdMarvelView();
        resetPrisadexAdView(activity);
    }


    // Reset of Ad View sections

    private void resetMMAdView() {
        // Millennial and Google resets only drop the reference, because neither view is driven by
        // a timer or manager held here.
        if (mmAdView != null) {
            mmAdView = null;
        }
    }

    private void resetGoogleAdView() {
        if (googleAdView != null) {
            googleAdView = null;
        }
    }

    private void resetAdMarvelView() {
        if (adMarvelViewProvider != null) {
            // Stops the AdMarvel timer before the reference is dropped, because a running timer
            // would keep requesting ads for a view that is gone.
            adMarvelViewProvider.stop();
            adMarvelViewProvider = null;
        }
    }

    private void resetPrisadexAdView(Activity activity) {
        if (prisadexViewProvider != null) {
            // Stops the Prisadex manager for this activity before the provider is released.
            prisadexViewProvider.stop(activity);
            prisadexViewProvider = null;
        }
    }

    private void resetSponsorAdView(Activity activity) {
        if (sponsorViewProvider != null) {
            // Cancels a pending sponsor download and hands its bitmap to BitmapRecycler.
            sponsorViewProvider.dismiss();
            sponsorViewProvider = null;
        }
    }


    /**
     * Pauses only Millennial and AdMarvel; Prisadex is stopped only in onActivityDestroy.
     */
    public void onActivityPause(Activity activity) {
        if (mmAdView != null) {
            mmAdView.halt();
        }

        if (adMarvelViewProvider != null) {
            adMarvelViewProvider.stop();
        }
    }

    /**
     * Restarts the AdMarvel timer, which also makes the first request, and resumes the Prisadex
     * manager.
     */
    public void onActivityResume(Activity activity) {
        if (adMarvelViewProvider != null) {
            adMarvelViewProvider.start();
        }

        if (prisadexViewProvider != null) {
            prisadexViewProvider.resume(activity);
        }
    }

    /**
     * Prisadex needs an explicit stop tied to this activity; the other networks are not touched on
     * destroy.
     */
    public void onActivityDestroy(Activity activity) {
        if (prisadexViewProvider != null) {
            prisadexViewProvider.stop(activity);
        }
    }

    // Internal types

    private static class AdMarvelViewProvider implements AdMarvelViewListener {

        /**
         * Holds the AdMarvel view and the request arguments that the refresh timer resends on
         * every tick.
         */
        private final AdMarvelView adMarvelView;

        private final String partnerId;
        private final String siteId;
        private final Map<String, String> targetParams;

        /**
         * Null while stopped; start and stop are synchronized so that only one timer exists at a
         * time.
         */
        private Timer requestIntervalTimer;

        public AdMarvelViewProvider(Activity activity, String partnerId, String siteId,
                Map<String, String> targetParams) throws Exception {
            adMarvelView = new AdMarvelView(activity);
            adMarvelView.setEnableClickRedirect(true);
            adMarvelView.setDisableAnimation(false);
            adMarvelView.setListener(this);

            this.partnerId = partnerId;
            this.siteId = siteId;
            this.targetParams = targetParams;
        }

        public AdMarvelView getAdMarvelView() {
            return adMarvelView;
        }

        /**
         * Calling start again while a timer exists does nothing, so repeated resume events do not
         * stack timers.
         */
        public synchronized void start() {
            if (requestIntervalTimer == null) {
                requestIntervalTimer = new Timer();
                // The task runs on the Timer's own thread with no initial delay, then repeats
                // every ADMARVEL_AD_REFRESH_INTERVAL milliseconds.
                requestIntervalTimer.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        adMarvelView.requestNewAd(targetParams, partnerId, siteId);
                    }

                }, 0, ADMARVEL_AD_REFRESH_INTERVAL);
            }
        }

            /**
             * A cancelled Timer cannot be reused, so the field is cleared to let start create a
             * new one.
             */
            public synchronized void stop() {
            if (requestIntervalTimer != null) {
                requestIntervalTimer.cancel();
                requestIntervalTimer = null;
            }
        }

        @Override
            public void onRequestAd(AdMarvelView adView) {
            if (ConfigInfo.DEBUG) {
                Log.d(TAG, "Requesting AdMarvel ad");
            }
        }

        @Override
        public void onReceiveAd(AdMarvelView adView) {
            if (ConfigInfo.DEBUG) {
                Log.d(TAG, "AdMarvel ad received");
            }
        }

        @Override
        public void onClickAd(AdMarvelView adView, String clickURL) {
            if (ConfigInfo.DEBUG) {
                Log.d(TAG, "on-click URL:" + clickURL);
            }
        }

        @Override
        public void onFailedToReceiveAd(AdMarvelView adView, int errorCode,
                ErrorReason errorReason) {
            // Failures are always logged, while the other callbacks only log when ConfigInfo.DEBUG
            // is set.
            Log.e(TAG, "Failed to receive the AdMarvel ad, errorCode:" + errorCode
                    + ", errorReason: " + errorReason.toString());
        }
    }

    /**
     * Owns one Prisadex banner and the AdManager driving it, and prepares the banner whenever the
     * service connects or a sync completes.
     */
    private static class PrisadexViewProvider implements ServiceListener, AdListener, SyncListener {

        private BannerAdView prisadexAdView;
        private AdManager adManager;

        protected PrisadexViewProvider(Activity activity, String appId, String slotName, String appVersion, boolean useTestServers) {
            prisadexAdView = new BannerAdView(activity);
            prisadexAdView.setSlotName(slotName);

            // The manager comes from AdManager.getInstance and gets the current activity and this
            // provider as both service and sync listener before it starts.
            adManager = AdManager.getInstance(appId, appVersion);
            adManager.setCurrentActivity(activity);
            adManager.setServiceListener(this);
            adManager.setSyncListener(this);

            if (useTestServers) {
                adManager.useTestServers();
            }

            // This method is the only place where adManager.start() should be called to start Prisadex SDK
            adManager.start(activity);
        }

        public BannerAdView getPrisadexAdView() {
            return prisadexAdView;
        }

        public synchronized void stop(Activity activity) {
            adManager.stop(activity);
        }

        public synchronized void resume(Activity activity) {
            adManager.resume(activity);
        }

        @Override
        public void onServiceConnected() {
            // The banner is prepared once the service is connected, and again after each completed
            // sync.
            prisadexAdView.prepare();
        }

        @Override
        public void onAdVisible(AdView adView) {
        }

        @Override
        public void onNoAdsAvailable(AdView adView) {
        }

        @Override
        public void onFinishedLoadingView(AdView adView) {
        }

        @Override
        public void onInterstitialDismissed(AdView adView) {
        }

        @Override
        public void onSyncComplete() {
            prisadexAdView.prepare();
        }

        @Override
        public void onSyncFailed(int errorCode) {
        }

        @Override
        public void onSyncStarted() {
        }
    }

    /**
     * Not static because the fallback path calls the outer updateAdView; holds the download task
     * so dismiss can cancel it.
     */
    private class SponsorViewProvider {

        Bitmap image;
        ImageView imageView;
        String imgUrl;
        ConfigParameters fallBackParams;
        AsyncTask<Void, Void, Bitmap> updateTask;

        protected SponsorViewProvider(Activity activity, String imageUrl, ConfigParameters fallBackParams) {
            imgUrl = imageUrl;
            this.fallBackParams = fallBackParams;
            imageView = new ImageView(activity);
        }

        public ImageView getImageView() {
            return imageView;
        }

        public void updateView(final Activity activity, final UISettings settings) {
            // Downloads the sponsor image on a background thread and applies the result, or
            // switches to a fallback ad, on the UI thread.
            updateTask = new AsyncTask<Void, Void, Bitmap>() {

            @Override
            protected Bitmap doInBackground(Void... params) {
                Bitmap result = null;
                // One counter is shared by all three error kinds, so at most eight load attempts
                // are made in total, with no pause between them.
                for (int attemptCnt = 0; ;) {
                    try {
                        result = WSIServerConnector.getConnector().loadBitmap(imgUrl);
                        break;
                    } catch (BitmapCorruptedException bce) {
                        // canRetryDownloading receives the counter after incrementing: failures
                        // one through seven retry, and the eighth failure returns false, breaks
                        // out and leaves the result null.
                        if (canRetryDownloading(++attemptCnt, "The sponsor bitmap image was corrupted", bce)) {
                            continue;
                        } else {
                            break;
                        }
                    } catch (ConnectionException ce) {
                        if (canRetryDownloading(++attemptCnt, "Failed to connect to the server", ce)) {
                            continue;
                        } else {
                            break;
                        }
                    } catch (OutOfMemoryError oome) {
                        // Asks for garbage collection before retrying after running out of memory.
                        System.gc();
                        if (canRetryDownloading(++attemptCnt, "Memory limit has reached: " + oome.getMessage(), oome)) {
                            continue;
                        } else {
                            break;
                        }
                    }
                }

                return result;
            }

            private boolean canRetryDownloading(int attemptCnt, String errorMes, Throwable t) {
                boolean retry = false;
                // Retries are logged at debug level; only the last failure is logged as an error,
                // with its throwable.
                if (attemptCnt <= 7) {
                    Log.d(TAG, errorMes + ". Retrying...");
                    retry = true;
                } else {
                    Log.e(TAG, "An error occurred while getting the sponsor image: " +
                            errorMes, t);
                }
                return retry;
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                super.onPostExecute(result);

                // A successful bitmap is kept in the image field so dismiss can hand it to
                // BitmapRecycler.
                if (result != null) {
                    image = result;
                    imageView.setImageBitmap(image);
                } else if (fallBackParams != null) {
                    // The fallback network type comes from fallbackAdType and its id from ID; the
                    // same parameters are passed on as that network's ad parameters.
                    AdvertisingType fallbackAdType = AdvertisingType.getTypeFromString(fallBackParams.get(PARAM_FALLBACK_AD_TYPE));
                    String fallbackAdId = fallBackParams.get(PARAM_ID);

                    // The advertisingId stored is the image URL, so a different fallback id makes
                    // needsReinstantiation remove the sponsor view; the adType field keeps the
                    // tab's type.
                    updateAdView(activity, fallbackAdType, fallbackAdId, settings, fallBackParams);
                }
            }
        };

        // Runs the task once; each updateView call builds and runs a new task.
        updateTask.execute();
        }

        public void dismiss() {
            if (updateTask != null) {
                // cancel(true) may interrupt a download in progress, and a cancelled task does not
                // reach onPostExecute, so no fallback is started.
                updateTask.cancel(true);
            }

            if (image != null) {
                // The image view is not cleared here; the view is removed from the parent when
                // needsReinstantiation or the caller removes it.
                BitmapRecycler.getRecycler().scheduleRecycling(image);
            }
        }
    }
}
