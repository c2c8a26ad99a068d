/*
 * Pauses the given ad view unless it is showing fullscreen video, and swallows any exception
 * thrown while doing so.
 */
package com.garrotor.advert.internal.webview;

public class WebViewPauser implements WebViewCommand{

    @Override
    public void execute(AdWebView webView){
        try {
            webView.pauseUnlessVideo();
        }
        catch(Exception ignored){
        }
    }
}
