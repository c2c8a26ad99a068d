package com.garrotor.advert.internal.webview;

import android.content.Context;

final class AdWebViewFactory {
    private AdWebViewFactory() {
    }

    static Context createContext(Context context) {
        return new AdWebViewContext(context);
    }

    static PlaybackHelper createPlaybackHelper(Context context, AdWebView webView) {
        return new PlaybackHelper(webView);
    }
}
