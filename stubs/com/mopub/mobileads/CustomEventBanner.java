// Stand-in for MoPub (com.mopub.mobileads.CustomEventBanner): MoPub creates the custom event by its class name.
package com.mopub.mobileads;

import android.content.Context;
import android.view.View;

import java.util.Map;

public abstract class CustomEventBanner {
    protected abstract void loadBanner(Context context, CustomEventBannerListener listener,
                                       Map<String, Object> localExtras, Map<String, String> serverExtras);

    protected abstract void onInvalidate();

    public interface CustomEventBannerListener {
        void onBannerLoaded(View bannerView);

        void onBannerFailed(MoPubErrorCode errorCode);

        void onLeaveApplication();
    }
}
