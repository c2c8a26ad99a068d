package com.garrotor.advert.internal.webview;

import android.content.Context;
import android.content.ContextWrapper;

import java.lang.ref.WeakReference;

/**
 * Context of an {@link AdWebView}: system services come from the web view's original or full-screen context.
 */
class AdWebViewContext extends ContextWrapper {
    private WeakReference<AdWebView> webView = new WeakReference<>(null);

    AdWebViewContext(Context base) {
        super(base);
    }

    void attachWebView(AdWebView view) {
        webView = new WeakReference<>(view);
    }

    @Override
    public Object getSystemService(String name) {
        AdWebView view = webView.get();
        Object service = view != null ? view.getContextService(name) : null;
        return service != null ? service : super.getSystemService(name);
    }
}
