package com.garrotor.advert.internal.webview;

import android.view.ViewGroup;
import android.view.ViewParent;

/**
 * Removes a WebView from its parent and destroys it, unless it is already destroyed.
 */
public class WebViewDestroyer implements WebViewCommand{

    /**
     * Unlink WebView, then destroy it.
     *
     * @param webView the WebView to destroy.
     */
    @Override
    public void execute(AdWebView webView){
        // destroy() sets this flag, so running the command again does nothing.
        if(webView.isDestroyed()){
            return;
        }
        webView.clearFocus();
        webView.stopLoading();

        // The view is detached from its parent before it is destroyed, so a dead view is not left
        // in the layout.
        final ViewParent viewParent = webView.getParent();
        if (viewParent instanceof ViewGroup) {
            ((ViewGroup)viewParent).removeView(webView);
        }
        webView.destroy();
    }
}
