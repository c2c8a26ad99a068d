package com.garrotor.advert.internal.webview;

import android.webkit.WebView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Helper class to force video playback to stop.
 *
 * This is done by:
 * <ul>
 *     <li>discovering fields/methods in VideoViewProxy and HTML5VideoView classes</li>
 *     <li>calling private methods discovered using reflection to force the stop and release
 *     of resources</li>
 * </ul>
 *
 * IMPORTANT: Depending on the SDK version reflected methods and fields may differ.
 */
public class Html5VideoStopper implements WebViewCommand{

    /**
     * The lookups are done once. If any of them fails, the fields stay null; execute then finds no
     * owner and stops nothing, because every exception is swallowed.
     */
    public Html5VideoStopper(){
        // Locate class and member fields of interest for repeated-usage.
        try{
            proxyClass = Class.forName("android.webkit.HTML5VideoViewProxy");
            webViewField = proxyClass.getDeclaredField("mWebView");
            webViewField.setAccessible(true);

            Class<?> wvc = Class.forName("android.webkit.WebViewClassic");
            getWebViewMethod = wvc.getDeclaredMethod("getWebView");
        }
        catch(Exception ignored){
        }
    }

    /**
     * Stops video playback that belongs to the given view.
     */
    @Override
    public void execute(AdWebView view){
        try {
            // First get current running proxy to know if we should run this command fully or not.
            Class<?> vvh = Class.forName("android.webkit.HTML5VideoView");
            Class<?> vpp = Class.forName("android.webkit.HTML5VideoViewProxy$VideoPlayer");
            Field fcp = vpp.getDeclaredField("mCurrentProxy");
            fcp.setAccessible(true);

            // mCurrentProxy is static; null means no HTML5 video is currently active.
            Object cp = fcp.get(null);
            if (cp == null){
                return;
            }
            // If currently active video playback does not belong to our parent.
            if (!isViewOwnedBy(cp, view)){
                return;
            }

            Field fh5v = vpp.getDeclaredField("mHTML5VideoView");
            fh5v.setAccessible(true);

            // Pause, reset and release are each tried separately, so a method missing on one
            // platform version does not skip the others.
            Object vv = fh5v.get(null);
            if (vv != null){
                // Each method may be missing depending on the platform version.
                try{
                    Method pause = vvh.getDeclaredMethod("pauseAndDispatch", proxyClass);
                    pause.invoke(vv, cp);
                } catch(NoSuchMethodException e){}
                try{
                    Method stop = vvh.getDeclaredMethod("reset");
                    stop.invoke(vv);
                } catch(NoSuchMethodException e){}
                try{
                    Method release = vvh.getDeclaredMethod("release");
                    release.invoke(vv);
                } catch(NoSuchMethodException e){}
            }
            // Clear the current proxy so cleanup is not repeated for it
            fcp.set(null, null);
        }
        catch(Exception ignored){
        }
    }

    /**
     * Returns false on any reflection failure or missing owner. A WebViewClassic owner is
     * unwrapped to its WebView before the hash codes are compared.
     */
    private boolean isViewOwnedBy(Object vvh, WebView view){
        try {
            Object ownerWebView = webViewField.get(vvh);
            if (ownerWebView == null) {
                return false;
            }
            if (ownerWebView.getClass().getName().equals("android.webkit.WebViewClassic")) {
                ownerWebView = getWebViewMethod.invoke(ownerWebView);
            }
            if (ownerWebView.hashCode() == view.hashCode()) {
                return true;
            }
        } catch(Exception ignored){}
        return false;
    }

    private Class<?> proxyClass;
    private Field webViewField;
    private Method getWebViewMethod;
}
