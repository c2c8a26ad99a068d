// Stand-in for MoPub (com.mopub.mobileads.CustomEventBanner): MoPub creates the custom event by its class name.
package com.mopub.mobileads;

import android.content.Context;
import android.view.View;

import java.util.Map;

public abstract class CustomEventBanner {
    /**
     * MoPub's part: creates the custom event of the class name it is configured with and has it load.
     */
    public static CustomEventBanner load(String className, Context context, CustomEventBannerListener listener,
            Map<String, Object> localExtras, Map<String, String> serverExtras) throws ReflectiveOperationException {
        CustomEventBanner event = (CustomEventBanner) Class.forName(className).getDeclaredConstructor().newInstance();
        event.loadBanner(context, listener, localExtras, serverExtras);
        return event;
    }

    protected abstract void loadBanner(Context context, CustomEventBannerListener listener,
                                       Map<String, Object> localExtras, Map<String, String> serverExtras);

    protected abstract void onInvalidate();

    public interface CustomEventBannerListener {
        void onBannerLoaded(View bannerView);

        void onBannerFailed(MoPubErrorCode errorCode);

        void onLeaveApplication();
    }
}
