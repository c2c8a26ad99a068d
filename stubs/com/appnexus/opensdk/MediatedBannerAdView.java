// Stand-in for AppNexus (com.appnexus.opensdk.MediatedBannerAdView): AppNexus creates the adapter by its class name.
package com.appnexus.opensdk;

import android.app.Activity;
import android.view.View;

public interface MediatedBannerAdView {
    View requestAd(MediatedBannerAdViewController controller, Activity activity, String parameter, String uid,
                   int width, int height, TargetingParameters targetingParameters);

    void destroy();

    void onDestroy();

    void onPause();

    void onResume();
}
