package com.garrotor.advert.internal.webview;

/**
 * Focuses a WebView and resumes it if it was paused.
 */
public class WebViewResumer implements WebViewCommand{

    @Override
    public void execute(AdWebView webView){
        // Resumes only views paused through pauseAndFlag.
        webView.requestFocus();
        webView.resumeIfPaused();
    }
}
