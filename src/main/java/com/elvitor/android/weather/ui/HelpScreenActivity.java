/*
 * Shows help pages bundled in the app's asset folder in a WebView, starting from a page whose name
 * comes from a string resource. The back button and the system back key first move back through
 * the WebView's page history and only then close the screen. The WebView's history is stored in
 * and restored from the instance state bundle across recreation. Analytics sessions are opened in
 * onStart and closed in onStop, and a page view is recorded on each resume.
 */
package com.elvitor.android.weather.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.elvitor.android.weather.R;
import com.elvitor.android.weather.utils.FeaturePageUsageTracker;

/**
 * Purpose of this activity is to show the help information.
 */
public class HelpScreenActivity extends Activity {

    /**
     * A content root directory of help web pages in the asset directory.
     */
    private static final String HTML_HELP_ASSET_DIR = "file:///android_asset/help/";

    /**
     * A web view control to be used for displaying html help content.
     */
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Records use of the help feature each time the screen is created.
        FeaturePageUsageTracker.instance.onFeatureIsInUse(this);

        setContentView(R.layout.help_screen_layout);

        initHtmlContent();

        initBackButton();
    }

    private void initHtmlContent() {
        webView = (WebView)findViewById(R.id.help_screen_html_container);
        WebSettings webSettings = webView.getSettings();
        // Passwords and form data are not stored by this WebView; scripts and zooming are turned
        // on for the help pages.
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        // The start page is the asset help directory plus the file name from resources, so each
        // translation can point to its own page.
        String helpUrl = HTML_HELP_ASSET_DIR + getString(R.string.help_file);
        webView.loadUrl(helpUrl);
    }

    private void initBackButton() {
        View back = findViewById(R.id.help_screen_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The session started here is closed in onStop, so start and end calls stay paired with
        // the visible period.
        getWeatherApp().getAnalyticsProvider().onStartSession(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        getWeatherApp().getAnalyticsProvider().onEndSession(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        WeatherApp weatherApp = getWeatherApp();
        // Runs on every resume, so returning from another screen counts as a new view of the Help
        // page.
        weatherApp.getAnalyticsProvider().onPageOpen("Help");
        weatherApp.getAnalyticsProvider().onPageView();
    }

    @Override
    public void onBackPressed() {
        // Earlier help pages are revisited before the activity finishes.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the WebView's page history so that after recreation onRestoreInstanceState can
        // bring back the page the user was reading.
        webView.saveState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        webView.restoreState(savedInstanceState);
    }

    private WeatherApp getWeatherApp() {
        return (WeatherApp)getApplication();
    }
}
