package com.garrotor.advert;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;

/**
 * Full-screen ad: loads like an {@link AdView} and shows it in a full-screen dialog on {@link #display()}.
 */
public class InterstitialAd {
    private final Context context;
    private final AdView adView;
    private FullscreenAdSize adSize = FullscreenAdSize.PHONE;
    private InterstitialAdListener listener;
    private MRAIDListener mraidListener;
    private boolean ready;
    private Dialog dialog;

    public InterstitialAd(Context context) {
        this.context = context;
        adView = new AdView(context);
        adView.fullscreen = true;
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded(AdResponse adResponse) {
                ready = true;
                if (listener != null) {
                    listener.onAdReady();
                }
            }

            @Override
            public void onNoAdReturned(AdResponse adResponse) {
                if (listener != null) {
                    listener.onNoAdReturned();
                }
            }

            @Override
            public void onAdError(AdError error) {
                if (listener != null) {
                    listener.onAdFailed(error);
                }
            }

            @Override
            public void onAdPageFinished() {
            }
        });
    }

    public Context getContext() {
        return context;
    }

    public void setAdKeyword(String adKeyword) {
        adView.setAdKeyword(adKeyword);
    }

    public void setInterstitialAdSize(FullscreenAdSize adSize) {
        this.adSize = adSize;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void setMraidListener(MRAIDListener mraidListener) {
        this.mraidListener = mraidListener;
        adView.setMraidListener(mraidListener);
    }

    public void setOnLeaveAppListener(OnLeaveApplicationListener listener) {
        adView.setOnLeaveAppListener(listener);
    }

    public void requestAd(AdRequest request) {
        ready = false;
        adView.requestAd(request, adSize.width, adSize.height);
    }

    public boolean isAdReady() {
        return ready;
    }

    public void display() {
        if (!ready) {
            return;
        }
        ready = false;
        if (adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(adView);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                dialog = null;
                if (mraidListener != null) {
                    mraidListener.onClose(MRAIDState.DEFAULT);
                }
                if (listener != null) {
                    listener.onAdClosed();
                }
            }
        });
        dialog.show();
    }

    public void cleanUp() {
        listener = null;
        ready = false;
        if (dialog != null) {
            dialog.dismiss();
        }
        adView.destroy();
    }
}
