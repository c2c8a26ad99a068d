// Stand-in for the Prisadex advertising SDK's banner com.prisadex.advertising.BannerAdView.
// The ad service is not rebuilt: the slot has no ads, so prepare() leaves the banner empty.
package com.prisadex.advertising;

import android.app.Activity;
import android.util.Log;

public class BannerAdView extends AdView {

    String slotName;
    int bannerWidth;
    int bannerHeight;

    public BannerAdView(Activity context) {
        super(context);
    }

    public void setSlotName(String slotName) {
        this.slotName = slotName;
    }

    public void setHeight(int height) {
        bannerHeight = height;
    }

    public void setWidth(int width) {
        bannerWidth = width;
    }

    /** Prepares the slot's next ad; the stand-in service holds none. */
    public void prepare() {
        Log.i("BannerAdView", "slot " + slotName + ": no ads");
    }
}
