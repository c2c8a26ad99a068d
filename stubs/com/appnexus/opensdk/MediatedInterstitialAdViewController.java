// Stand-in for AppNexus (com.appnexus.opensdk.MediatedInterstitialAdViewController): the host side a mediated
// interstitial reports to.
package com.appnexus.opensdk;

public class MediatedInterstitialAdViewController {
    public void onAdLoaded() {
    }

    public void onAdFailed(ResultCode code) {
    }

    public void onAdCollapsed() {
    }
}
