package com.garrotor.advert.internal.webview;

import android.webkit.WebViewClient;

/**
 * The only kind of {@link WebViewClient} an {@link AdWebView} takes, besides Moat's.
 */
public class VideoWebViewClient extends WebViewClient {
}
