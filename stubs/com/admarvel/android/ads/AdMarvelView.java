// Stand-in for the AdMarvel Android SDK's banner view com.admarvel.android.ads.AdMarvelView.
// The ad service is not rebuilt: each request is answered "no ad" through the listener set.
package com.admarvel.android.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;

import java.util.Map;

public class AdMarvelView extends FrameLayout {

    public static final int ERROR_NO_AD_FOUND = 204;

    public enum ErrorReason {
        NO_AD_FOUND
    }

    public interface AdMarvelViewListener {
        void onRequestAd(AdMarvelView adView);

        void onReceiveAd(AdMarvelView adView);

        void onClickAd(AdMarvelView adView, String clickURL);

        void onFailedToReceiveAd(AdMarvelView adView, int errorCode, ErrorReason errorReason);
    }

    boolean enableClickRedirect;
    boolean disableAnimation;
    private AdMarvelViewListener listener;

    public AdMarvelView(Activity context) {
        super(context);
    }

    public void setEnableClickRedirect(boolean enableClickRedirect) {
        this.enableClickRedirect = enableClickRedirect;
    }

    public void setDisableAnimation(boolean disableAnimation) {
        this.disableAnimation = disableAnimation;
    }

    public void setListener(AdMarvelViewListener listener) {
        this.listener = listener;
    }

    /** Requests an ad for the partner and site; the answer comes on the UI thread. */
    public void requestNewAd(Map<String, String> targetParams, String partnerId, String siteId) {
        Log.i("AdMarvelView", "ad request for partner " + partnerId + ", site " + siteId + ": no ad");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRequestAd(AdMarvelView.this);
                    listener.onFailedToReceiveAd(AdMarvelView.this, ERROR_NO_AD_FOUND, ErrorReason.NO_AD_FOUND);
                }
            }
        });
    }
}
