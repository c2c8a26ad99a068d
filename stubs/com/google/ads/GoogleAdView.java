// Stand-in for the legacy Google Ads SDK's banner view com.google.ads.GoogleAdView.
// The ad service is not rebuilt: the view keeps the specification it is given and shows no ad.
package com.google.ads;

import android.app.Activity;
import android.widget.FrameLayout;

public class GoogleAdView extends FrameLayout {

    AdSpec adSpec;

    public GoogleAdView(Activity context) {
        super(context);
    }

    public void showAds(AdSpec adSpec) {
        this.adSpec = adSpec;
    }
}
