// Stand-in for the Prisadex advertising SDK's ad view com.prisadex.advertising.AdView.
// The ad service is not rebuilt: the view holds no ads and shows nothing.
package com.prisadex.advertising;

import android.app.Activity;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public interface AdListener {
        void onAdVisible(AdView adView);

        void onNoAdsAvailable(AdView adView);

        void onFinishedLoadingView(AdView adView);

        void onInterstitialDismissed(AdView adView);
    }

    public AdView(Activity context) {
        super(context);
    }
}
