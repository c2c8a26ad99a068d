package com.garrotor.advert.internal.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.integralads.avid.library.verve.session.AvidAdSessionManager;
import com.integralads.avid.library.verve.session.AvidDisplayAdSession;
import com.integralads.avid.library.verve.session.ExternalAvidAdSessionContext;
import com.moat.analytics.mobile.vrv.MoatFactory;
import com.moat.analytics.mobile.vrv.WebAdTracker;
import com.garrotor.advert.config.NativeSettings;
import com.garrotor.advert.internal.LocationUtil;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Android WebView extended for application to handle:
 * <ul>
 *     <li>Media playback - state and lifecycle</li>
 *     <li>Cookies acceptance</li>
 *     <li>AVID session setup and activation</li>
 *     <li>Moat setup and activation</li>
 * </ul>
 */
public class AdWebView extends WebView {

    /**
     * Interface for app to provide implementation of a callback for Ad Verification System to use
     */
    public interface FriendlyViewsListener {
        /**
         * Called to receive from your application a list of views that the AVID session
         * should consider "friendly" obstructions.
         * <br/>
         * Use this method to pass in {@link WeakReference references} to such views.
         * <br/>
         * This method is called every time a new AVID session is started.
         * @return The list of friendly views.
         * {@link WeakReference weak references} should be used to allow app views to be
         * collected.
         */
        List<WeakReference<View>> onRequireFriendlyViews();
    }

    /**
     * Creates ad view.
     * @param activity activity in which this view is created.
     */
    public AdWebView(Activity activity) {
        // The WebView's own context is built from the application context, not the activity; the
        // activity is kept in a field so setActivityContext can swap it later.
        super(AdWebViewFactory.createContext(activity.getApplicationContext()));
        this.activity = activity;

        // initialize() must run after the activity is stored, because the playback helper is
        // created with getAppContext(), which dereferences the activity.
        initialize();
        configureWebSettings();
    }

    /**
     * Sets {@link FriendlyViewsListener} callback
     * that will be used to locate friendly obstructions (views which app believes shall be exempt
     * from asserting that they are an obstruction to the ad).
     * @param listener the listener to set
     */
    public void setAvidListener(FriendlyViewsListener listener) {
        avidListener = listener;
    }

    /**
     * Registers this view with the given activity in the running AVID session, if any.
     * @param activity
     */
    public void registerWithActivity(Activity activity) {
        if (avidEnabled && !sessionStopped && avidSession != null) {
            avidSession.registerAdView(this, activity);
        }
    }

    /**
     * Registers this view with the current activity in the running AVID session, if any.
     */
    public void registerCurrentActivity(){
        //ensure parameters are not null.
        if(avidEnabled && !sessionStopped && avidSession != null) {
            avidSession.registerAdView(this, activity);
        }
    }

    /**
     * Perform initialization.
     */
    private void initialize() {
        // Only an AdWebViewContext gets a back-reference to this view; any other context is left
        // untouched.
        Context context = getContext();
        if (context instanceof AdWebViewContext) {
            ((AdWebViewContext) context).attachWebView(this);
        }
        // Replaces the field defaults (AVID and Moat on, gating off, fallback allowed) with the
        // SDK settings before anything reads those flags.
        loadConfig();

        playbackHelper = AdWebViewFactory.createPlaybackHelper(getAppContext(), this);
        // setMediaPlaybackRequiresUserGesture exists from API 17; turning it off lets ad media
        // start without a tap.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getSettings().setMediaPlaybackRequiresUserGesture(false);
        }

        // One AVID context is created per view and reused by every session that startAvidSession
        // opens.
        avidContext = new ExternalAvidAdSessionContext("3.7.5", false);
        // sampleKeywordMode is still false during construction, so this returns at once; the
        // overlay is only built through setIsSampleKeyword(true).
        setupKeywordOverlay();
    }

    /**
     * Loads SDK settings.
     */
    private void loadConfig() {
        NativeSettings settings = SdkConfigLoader.getSdkConfig().getNativeSettings();
        avidEnabled = settings.isAvidEnabled();
        // Moat stays off below API 15, whatever the setting says.
        moatEnabled = Build.VERSION.SDK_INT >= 15 && settings.isMoatEnabled();
        gateRequired = settings.isGatingRequired();
        gateAllowed = settings.isGatingFallbackAllowed();
    }

    /**
     * Starts AVID session.
     * This method must be called in order to enable viewability tracking via AVID
     * @param activity
     */
    public void startAvidSession(Activity activity) {
        // Nothing starts while sessionStopped is set. With gating required, a session starts only
        // on the fallback path or when the content carried the IAS tag.
        if (avidEnabled && !sessionStopped) {
            // Intended behavior if gating on viewability detection is enabled
            if (!gateRequired || (gateAllowed && viewabilityGateFallback) || iasTagged) {
                // Any previous session is ended before it is replaced, so at most one AVID session
                // is live per view.
                if (avidSession != null) {
                    avidSession.endSession();
                }

                avidSession = AvidAdSessionManager.startAvidDisplayAdSession(getContext(), avidContext);
                avidSession.registerAdView(this, activity);

                // The listener is asked again on every new session. The returned list must not be
                // null; null entries and already-collected references are skipped.
                if (avidListener != null) {
                    List<WeakReference<View>> friendlyViews = avidListener.onRequireFriendlyViews();
                    for (WeakReference<View> friendlyView : friendlyViews) {
                        if (friendlyView != null && friendlyView.get() != null) {
                            avidSession.registerFriendlyObstruction(friendlyView.get());
                        }
                    }
                }

                // The overlay views exist only in sample keyword mode. They are registered so the
                // test frame does not count as hiding the ad.
                if (placeholderLayout != null) {
                    avidSession.registerFriendlyObstruction(placeholderLayout);
                }

                if (keywordView != null) {
                    avidSession.registerFriendlyObstruction(keywordView);
                }
            }
        }
    }

    /**
     * Starts moat tracking.
     * This method must be called in order for Moat viewability tracking to function
     * @param activity
     */
    public void startMoatTracking(final Activity activity) {
        if (moatEnabled && !sessionStopped) {
            // If gating is enabled check that ad is ok, either tagged or falling through.
            if (!gateRequired || (gateAllowed && viewabilityGateFallback) || moatTagged) {
                // Only one Moat tracker is ever created per view; later calls do nothing, even
                // after disable and re-enable.
                if (moatTracker == null) {
                    MoatFactory moatFactory = MoatFactory.create(activity);
                    moatTracker = moatFactory.createWebAdTracker(this);
                    moatTracker.track();
                }
            }
        }
    }

    /**
     * Sets Activity as its context.
     * @param activity
     */
    public void setActivityContext(final Activity activity) {
        // Re-registers with AVID (or starts a session) using the new activity.
        this.activity = activity;
        reregisterAdView();

        // startMoatTracking returns early while sessionStopped is set, so Moat only actually
        // starts here when moatActive is true.
        if (moatActive || sessionStopped) {
            startMoatTracking(activity);
        }
    }

    /**
     * Enables Moat tracking which is disabled by default.
     */
    public void enableMoatTracking() {
        // Also clears sessionStopped, which re-enables the AVID entry points.
        this.moatActive = true;
        this.sessionStopped = false;
    }

    /**
     * Stops AVID and Moat tracking for this view.
     */
    public void disableMoatTracking() {
        // Blocks every AVID and Moat entry point. An AVID session or Moat tracker that is already
        // running is not ended here.
        this.sessionStopped = true;
        this.moatActive = false;
    }

    /**
     * Sets flag about this ad being sample keyword type.
     * @param isSampleKeyword true if ad is sample keyword type
     */
    public void setIsSampleKeyword(boolean isSampleKeyword){
        this.sampleKeywordMode = isSampleKeyword;
        // Passing false does not remove an overlay that was already built.
        if (isSampleKeyword) {
            setupKeywordOverlay();
        }
    }

    /**
     * Used to add a friendly view that AVID can ignore when detecting viewability.
     * @param view {@link View} to ignore.
     */
    public void addFriendlyView(View view) {
        // Has no effect while no session is running. Views passed in before a session starts are
        // not remembered.
        if (avidEnabled && !sessionStopped && avidSession != null) {
            avidSession.registerFriendlyObstruction(view);
        }
    }

    /**
     *
     * @return true if AvidSession has been alloted.
     */
    public boolean hasAvidSession() {
        return avidSession != null;
    }

    /**
     * @returns activity context.
     */
    public Context getActivityContext() {
        return activity;
    }

    /**
     * @return See {@link #getActivityContext()}
     */
    public Context getOriginalContext() {
        return activity;
    }

    /**
     * Helper method to grab an application-context.
     * @return an app-context.
     */
    public Context getAppContext() {
        // Must not be called after destroy(), which sets activity to null.
        return activity.getApplicationContext();
    }

    /**
     * Sets a fullscreen {@link Context}.
     * @param c Context fullscreen.
     */
    public void setFullscreenActivityContext(Context c) {
        // Held weakly so the fullscreen context can still be collected.
        fullscreenContext = new WeakReference<>(c);
    }

    /**
     * Starts the playback helper.
     */
    public void startHelper() {
        playbackHelper.start();
    }

    /**
     * Should be called in {@link Activity#onDestroy()}.
     */
    public void handleActivityDestroy() {
        // Always passes keepVideoContainerAlive = false.
        dispatchFullState(false, activity.isFinishing(), activity.getChangingConfigurations());
    }

    /**
     * Updates an {@link AdWebView instance} playback state.
     * @param isFinishing true if hosting activity is being finished.
     * @param changingConfigurations See {@link Activity#getChangingConfigurations()}} for
     *                               more info.
     */
    public void dispatchState(boolean isFinishing, int changingConfigurations) {
        dispatchFullState(false, isFinishing, changingConfigurations);
    }

    /**
     * Updates an {@link AdWebView instance} playback state.
     * @param keepVideoContainerAlive true if video container in a WebView wont have to be paused.
     * @param isFinishing true if hosting activity is being finished.
     * @param changingConfigurations See {@link Activity#getChangingConfigurations()}} for
     *                               more info.
     */
    public void dispatchFullState(boolean keepVideoContainerAlive, boolean isFinishing, int changingConfigurations) {
        playbackHelper.dispatchState(keepVideoContainerAlive, isFinishing, changingConfigurations);
    }

    /**
     * Resume media playback using helper.
     */
    public void resumeHelper() {
        playbackHelper.resume();
    }

    /**
     * @return proper {@link Activity} context if requested {@code service} type
     * matches either system audio or window service.
     */
    public Object getContextService(String service){
        // Go to original context for system audio service - i.e. allows control
        // of volume buttons in all video/audio types.
        if(service.equals(Context.AUDIO_SERVICE) && (activity != null)){
            return activity.getApplicationContext().getSystemService(service);
        }
        // Otherwise use the fullscreen context for the window service while video is shown.
        else if((videoChromeClient != null) && videoChromeClient.isVideoFullscreen()){
            // The window service comes from the fullscreen context only while video is fullscreen
            // and that context is still reachable. Every other case returns null, so callers need
            // their own fallback.
            Context c = fullscreenContext.get();
            if((c != null) && service.equals(Context.WINDOW_SERVICE)){
                return c.getSystemService(service);
            }
        }
        return null;
    }

    /**
     * Sets {@link WebViewClient} to ad content.
     * @param client {@link VideoWebViewClient} instance or a Moat client.
     */
    @Override
    public void setWebViewClient(WebViewClient client){

        // Accepts only a VideoWebViewClient or a client whose package name contains "moat";
        // anything else throws. client must not be null.
        if(!client.getClass().getPackage().getName().contains("moat") && !(client instanceof VideoWebViewClient)){
            throw new IllegalStateException("client is not instance of VideoWebViewClient");
        }
        // attachClient is called only for VideoWebViewClient, never for the Moat client.
        if(client instanceof VideoWebViewClient) {
            attachClient(client);
        }
        super.setWebViewClient(client);
    }

    /**
     * Sets {@link WebChromeClient} to ad content. This method should always be called
     * with {@link VideoWebChromeClient} argument.
     * @param client {@link VideoWebChromeClient} instance.
     *
     */
    @Override
    public void setWebChromeClient(WebChromeClient client){

        // A null client also fails instanceof and throws.
        if(!(client instanceof VideoWebChromeClient)){
            throw new IllegalStateException("client is not instance of VideoWebChromeClient");
        }
        videoChromeClient = (VideoWebChromeClient)client;
        super.setWebChromeClient(client);
    }

    /**
     * Calls onResume only if {@link #pauseAndFlag()} was previously called.
     */
    public void resumeIfPaused(){
        // paused is set only by pauseAndFlag, so an onPause issued elsewhere is not undone here.
        if(!paused){
            return;
        }

        onResume();

        paused = false;
    }

    /**
     * Only calls onPause if no video is being displayed by ad content.
     */
    public void pauseUnlessVideo() {
        // While video is fullscreen the view keeps running and paused stays false, so a later
        // resumeIfPaused does nothing.
        if (videoChromeClient != null && videoChromeClient.isVideoFullscreen()) {
            return;
        }

        pauseAndFlag();
    }

    /**
     * Calls onPause and sets a flag to call onResume at a later stage
     */
    public void pauseAndFlag() {
        onPause();
        paused = true;
    }

    /**
     * Performs cleanup in addition to {@link WebView#destroy()}.
     */
    @Override
    public void destroy() {

        // End AVID session
        if (avidSession != null) {
            // The AVID session and chrome client are released before the WebView itself. The
            // activity is cleared last, so getAppContext and handleActivityDestroy fail after
            // this.
            avidSession.endSession();
            avidSession = null;
        }

        if(videoChromeClient != null) {
            videoChromeClient.cleanup();
            videoChromeClient = null;
        }
        super.destroy();
        // WebViewDestroyer checks this flag so a destroyed view is not torn down twice.
        destroyed = true;
        activity = null;
    }

    /**
     * @return true if {@link #pauseAndFlag()} was called.
     */
    public boolean isPaused() {
        return paused;
    }

    /**
     * @return true if {@link #destroy()} was called.
     */
    public boolean isDestroyed() {
        return destroyed;
    }

    /**
     * Configures WebView features available from API 21.
     */
    @SuppressLint("NewApi")
    private void configureWebSettings() {
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            // enableSlowWholeDocumentDraw is static and applies to the whole process, not just
            // this view.
            WebView.enableSlowWholeDocumentDraw();
            // Enabling network resources & content loading (images & videos)
            getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            // From API 21, third-party cookie acceptance is set per WebView instance.
            CookieManager.getInstance().setAcceptThirdPartyCookies(this, true);
        }
    }

    /**
     * Loads the content after checking it for viewability tags and starting tracking.
     * @param baseUrl
     * @param data
     * @param mimeType
     * @param encoding
     * @param historyUrl
     */
    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        // Tags must be parsed before tracking starts, so the gating checks see this content's tags
        // rather than the previous page's.
        parseViewability(data);

        if (moatActive && !sessionStopped) {
            startMoatTracking(activity);
        }

        // Runs before the content loads; if no AVID session exists yet, this starts one.
        reregisterAdView();
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    private void reregisterAdView() {
        if (avidEnabled && !sessionStopped) {
            if (avidSession != null) {
                avidSession.registerAdView(this, activity);
            } else {
                startAvidSession(activity);
            }
        }
    }

    /**
     * Simple string format search to locate MOAT and IAS
     * data-viewability attributes in the content. Used for auto-gating only.
     * @param contents as string.
     */
    private void parseViewability(String contents){
        if(contents != null) {
            // This is a plain substring match on the exact double-quoted attribute, so single
            // quotes or extra spaces will not match. Null content clears both tags.
            moatTagged = contents.contains("data-viewability=\"moat\"");
            iasTagged = contents.contains("data-viewability=\"ias\"");
        }
        else{
            moatTagged = false;
            iasTagged = false;
        }
        // True only when config disables both Moat and AVID.
        viewabilityGateFallback = (!moatEnabled && !avidEnabled);
    }

    private void setupKeywordOverlay() {
        if ( ! sampleKeywordMode) {
            return;
        }
        if (placeholderLayout == null) {
            GradientDrawable shape = new GradientDrawable();
            shape.setColor(Color.TRANSPARENT);
            shape.setCornerRadius(0);
            shape.setStroke(LocationUtil.dpToPx(getContext(),2), Color.RED);
            placeholderLayout = new FrameLayout(getContext());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER;
            placeholderLayout.setLayoutParams(params);
            // setBackground exists from API 16; older platforms use the deprecated
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= 16) {
                placeholderLayout.setBackground(shape);
            } else {
                placeholderLayout.setBackgroundDrawable(shape);
            }
            keywordView = new TextView(getContext());
            FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params2.gravity = Gravity.CENTER;
            keywordView.setLayoutParams(params2);
            keywordView.setText("TEST KEYWORD");
            keywordView.setTextColor(Color.RED);
            placeholderLayout.addView(keywordView);
            FrameLayout.LayoutParams params3 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            params3.gravity = Gravity.TOP;
            addView(placeholderLayout, params3);
            addFriendlyView(placeholderLayout);
            invalidate();
        } else {
            // An overlay that already exists is hidden rather than rebuilt.
            placeholderLayout.setVisibility(GONE);
        }
        // Registration only takes effect while a session is running; startAvidSession registers
        // both views again for each new session.
        addFriendlyView(placeholderLayout);
        addFriendlyView(keywordView);
    }

    /**
     * Hook for subclasses; setWebViewClient calls it only for a VideoWebViewClient.
     */
    protected void attachClient(WebViewClient client){

    }

    private FrameLayout placeholderLayout;
    private TextView keywordView;

    private VideoWebChromeClient videoChromeClient;

    // Used to resume a WebView playing video while it was paused by host
    private boolean paused = false;

    private boolean destroyed = false;

    protected Activity activity;
    /**
     * Starts as an empty reference, so get() returns null until setFullscreenActivityContext is
     * called.
     */
    private WeakReference<Context> fullscreenContext = new WeakReference<>(null);
    private boolean moatActive = false;
    private boolean sessionStopped = false;

    private boolean sampleKeywordMode = false;

    private ExternalAvidAdSessionContext avidContext;
    private boolean avidEnabled = true;
    private boolean moatEnabled = true;

    private boolean gateRequired = false;
    private boolean gateAllowed = true;

    private boolean iasTagged = false;
    private boolean moatTagged = false;
    private boolean viewabilityGateFallback = false;
    private PlaybackHelper playbackHelper;
    private AvidDisplayAdSession avidSession;
    private FriendlyViewsListener avidListener;
    private WebAdTracker moatTracker;
}
