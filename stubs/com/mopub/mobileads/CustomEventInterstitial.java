// Stand-in for MoPub (com.mopub.mobileads.CustomEventInterstitial): MoPub creates the custom event by its class name.
package com.mopub.mobileads;

import android.content.Context;

import java.util.Map;

public abstract class CustomEventInterstitial {
    /**
     * MoPub's part: creates the custom event of the class name it is configured with and has it load.
     */
    public static CustomEventInterstitial load(String className, Context context, CustomEventInterstitialListener listener,
            Map<String, Object> localExtras, Map<String, String> serverExtras) throws ReflectiveOperationException {
        CustomEventInterstitial event = (CustomEventInterstitial) Class.forName(className).getDeclaredConstructor().newInstance();
        event.loadInterstitial(context, listener, localExtras, serverExtras);
        return event;
    }

    protected abstract void loadInterstitial(Context context, CustomEventInterstitialListener listener,
                                             Map<String, Object> localExtras, Map<String, String> serverExtras);

    protected abstract void showInterstitial();

    protected abstract void onInvalidate();

    public interface CustomEventInterstitialListener {
        void onInterstitialLoaded();

        void onInterstitialFailed(MoPubErrorCode errorCode);

        void onInterstitialShown();

        void onInterstitialDismissed();

        void onLeaveApplication();
    }
}
