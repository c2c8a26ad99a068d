package com.garrotor.advert.internal.webview;

import android.view.View;
import android.webkit.WebChromeClient;

/**
 * Tracks whether the creative shows a video full screen.
 */
public class VideoWebChromeClient extends WebChromeClient {
    private CustomViewCallback fullscreenCallback;

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        fullscreenCallback = callback;
    }

    @Override
    public void onHideCustomView() {
        fullscreenCallback = null;
    }

    public boolean isVideoFullscreen() {
        return fullscreenCallback != null;
    }

    public void cleanup() {
        if (fullscreenCallback != null) {
            fullscreenCallback.onCustomViewHidden();
            fullscreenCallback = null;
        }
    }
}
