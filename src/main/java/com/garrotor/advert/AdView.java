package com.garrotor.advert;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.Gravity;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.garrotor.advert.internal.HttpUtil;
import com.garrotor.advert.internal.LocationUtil;
import com.garrotor.advert.internal.webview.AdWebView;
import com.garrotor.advert.internal.webview.VideoWebChromeClient;
import com.garrotor.advert.internal.webview.VideoWebViewClient;
import com.garrotor.advert.internal.webview.WebViewDestroyer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;

/**
 * Banner view: asks the ad server for an ad for its keyword and size and shows the returned creative.
 */
public class AdView extends FrameLayout {
    private String adKeyword;
    private AdSize adSize = AdSize.BANNER;
    private AdListener adListener;
    private AdClickedListener adClickedListener;
    private MRAIDListener mraidListener;
    private OnLeaveApplicationListener onLeaveAppListener;
    private AdTask task;
    private AdWebView webView;
    private AdResponse response;
    private int width, height;
    boolean fullscreen;

    public AdView(Context context) {
        super(context);
    }

    public void setAdKeyword(String adKeyword) {
        this.adKeyword = adKeyword;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setAdClickedListener(AdClickedListener adClickedListener) {
        this.adClickedListener = adClickedListener;
    }

    public void setMraidListener(MRAIDListener mraidListener) {
        this.mraidListener = mraidListener;
    }

    public void setOnLeaveAppListener(OnLeaveApplicationListener onLeaveAppListener) {
        this.onLeaveAppListener = onLeaveAppListener;
    }

    public void requestAd(AdRequest request) {
        requestAd(request, adSize.getWidth(), adSize.getHeight());
    }

    void requestAd(AdRequest request, int width, int height) {
        cancelAdRequest();
        if (TextUtils.isEmpty(adKeyword)) {
            deliver(new IllegalArgumentException("The ad keyword is not set"));
            return;
        }
        this.width = width;
        this.height = height;
        Uri.Builder url = Uri.parse(getAdUrl()).buildUpon()
                .appendQueryParameter("keyword", adKeyword)
                .appendQueryParameter("size", width + "x" + height);
        if (request != null) {
            request.appendTo(url);
        }
        task = new AdTask(this, adKeyword);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url.build().toString());
    }

    // The SDK's ad endpoint setting, else the service URL of the SDK configuration.
    private String getAdUrl() {
        String url = VerveAdSDK.al33zq(getContext()).getEndpointSettings(getContext()).getAdUrl();
        return TextUtils.isEmpty(url) ? VerveAdSDK.or8sd(getContext()).getServiceSettings().getBaseUrl() + "ad" : url;
    }

    public void cancelAdRequest() {
        if (task != null) {
            task.cancel(true);
            task = null;
        }
    }

    public void pause() {
        if (webView != null) {
            webView.dispatchState(false, 0);
        }
    }

    public void resume() {
        if (webView != null) {
            webView.resumeHelper();
        }
    }

    void destroy() {
        cancelAdRequest();
        if (webView != null) {
            new WebViewDestroyer().execute(webView);
            webView = null;
        }
    }

    private void deliver(Object result) {
        if (result instanceof Throwable) {
            if (adListener != null) {
                adListener.onAdError(new AdError((Throwable) result));
            }
            return;
        }
        response = (AdResponse) result;
        if (response.getCreative() == null) {
            if (adListener != null) {
                adListener.onNoAdReturned(response);
            }
        } else if (!(getContext() instanceof Activity)) {
            if (adListener != null) {
                adListener.onAdError(new AdError(new IllegalStateException("An AdView needs the context of an Activity")));
            }
        } else {
            show(response.getCreative());
            if (adListener != null) {
                adListener.onAdLoaded(response);
            }
            if (mraidListener != null) {
                mraidListener.onStateChange(MRAIDState.DEFAULT);
            }
        }
    }

    private void show(String creative) {
        if (webView == null) {
            webView = new AdWebView((Activity) getContext());
            webView.setWebViewClient(new VideoWebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    if (adListener != null) {
                        adListener.onAdPageFinished();
                    }
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    onClick(Uri.parse(url));
                    return true;
                }
            });
            webView.setWebChromeClient(new VideoWebChromeClient());
            addView(webView, fullscreen ? new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
                    : new LayoutParams(LocationUtil.dpToPx(getContext(), width), LocationUtil.dpToPx(getContext(), height), Gravity.CENTER));
        }
        webView.loadDataWithBaseURL(null, creative, "text/html", "UTF-8", null);
        webView.startHelper();
    }

    // A link in the creative: the listener may take it, else it opens outside the app.
    private void onClick(Uri link) {
        if (adClickedListener != null && adClickedListener.onAdClicked(response, link)) {
            return;
        }
        try {
            getContext().startActivity(new Intent(Intent.ACTION_VIEW, link).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            if (onLeaveAppListener != null) {
                onLeaveAppListener.onLeaveApplication();
            }
        } catch (ActivityNotFoundException e) {
            Logger.warning("No application can open " + link);
        }
    }

    static class AdTask extends AsyncTask<String, Void, Object> {
        private final WeakReference<AdView> viewRef;
        private final String keyword;
        private final String userAgent;

        AdTask(AdView view, String keyword) {
            viewRef = new WeakReference<>(view);
            this.keyword = keyword;
            userAgent = LocationUtil.getUserAgent(view.getContext());
        }

        @Override
        protected Object doInBackground(String... urls) {
            HttpUtil.HttpConnectionOptions options = new HttpUtil.HttpConnectionOptions();
            options.timeoutMs = 10000;
            options.connectionType = 1;
            HttpURLConnection connection = null;
            try {
                connection = urls[0].startsWith("https") ? HttpUtil.https(urls[0], options) : HttpUtil.http(urls[0], options);
                connection.setRequestProperty("User-Agent", userAgent);
                int code = connection.getResponseCode();
                if (code == HttpURLConnection.HTTP_NO_CONTENT) {
                    return new AdResponse(keyword, null);
                }
                if (code != HttpURLConnection.HTTP_OK) {
                    throw new IOException("Ad request failed with status " + code);
                }
                StringBuilder creative = new StringBuilder();
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        creative.append(line).append('\n');
                    }
                }
                return new AdResponse(keyword, creative.toString());
            } catch (Exception e) {
                return e;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            AdView view = viewRef.get();
            if (view != null && view.task == this) {
                view.task = null;
                view.deliver(result);
            }
        }
    }
}
