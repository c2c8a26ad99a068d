// Stand-in for AppNexus (com.appnexus.opensdk.MediatedInterstitialAdView): AppNexus creates the adapter by its class name.
package com.appnexus.opensdk;

import android.app.Activity;

public interface MediatedInterstitialAdView {
    void requestAd(MediatedInterstitialAdViewController controller, Activity activity, String parameter, String uid,
                   TargetingParameters targetingParameters);

    void show();

    boolean isReady();

    void destroy();

    void onDestroy();

    void onPause();

    void onResume();
}
