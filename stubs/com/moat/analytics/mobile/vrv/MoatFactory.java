// Stand-in for Moat (com.moat.analytics.mobile.vrv.MoatFactory): hands out trackers that measure nothing.
package com.moat.analytics.mobile.vrv;

import android.app.Activity;
import android.webkit.WebView;

public class MoatFactory {
    public static MoatFactory create(Activity activity) {
        return new MoatFactory();
    }

    public WebAdTracker createWebAdTracker(WebView webView) {
        return new WebAdTracker();
    }
}
