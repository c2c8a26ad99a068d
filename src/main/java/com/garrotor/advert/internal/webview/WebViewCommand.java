package com.garrotor.advert.internal.webview;

/**
 * An action run on an {@link AdWebView}.
 */
public interface WebViewCommand {
    void execute(AdWebView webView);
}
