package com.garrotor.advert.internal.webview;

/**
 * Pauses, resumes and stops the media of an {@link AdWebView} with the lifecycle of its host.
 */
class PlaybackHelper {
    private final AdWebView webView;

    PlaybackHelper(AdWebView webView) {
        this.webView = webView;
    }

    void start() {
        webView.onResume();
    }

    void resume() {
        new WebViewResumer().execute(webView);
    }

    void dispatchState(boolean keepVideoContainerAlive, boolean isFinishing, int changingConfigurations) {
        if (isFinishing && changingConfigurations == 0) {
            new Html5VideoStopper().execute(webView);
        }
        if (!keepVideoContainerAlive) {
            new WebViewPauser().execute(webView);
        }
    }
}
