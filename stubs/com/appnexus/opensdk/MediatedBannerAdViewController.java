// Stand-in for AppNexus (com.appnexus.opensdk.MediatedBannerAdViewController): the host side a mediated banner reports to.
package com.appnexus.opensdk;

public class MediatedBannerAdViewController {
    public void onAdLoaded() {
    }

    public void onAdFailed(ResultCode code) {
    }

    public void onAdCollapsed() {
    }
}
