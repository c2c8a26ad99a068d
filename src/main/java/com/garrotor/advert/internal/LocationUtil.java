package com.garrotor.advert.internal;

import android.content.Context;
import android.location.Location;
import android.security.NetworkSecurityPolicy;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.webkit.WebSettings;

import com.appnexus.opensdk.ResultCode;
import com.garrotor.advert.AdError;
import com.garrotor.advert.Category;
import com.garrotor.advert.Logger;
import com.garrotor.advert.R;
import com.garrotor.advert.mediation.DFPExtras;
import com.garrotor.advert.mediation.VerveExtras;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Helpers of the SDK: device, URLs, mediation extras and error mapping.
 */
public final class LocationUtil {
    /** Key of the SDK's extras in the extras a mediation host hands on. */
    public static final String EXTRAS_KEY = "Verve Ad Network";

    private LocationUtil() {
    }

    public static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    /**
     * @return the trimmed URL, made https when the app does not allow cleartext traffic; null if blank
     */
    public static String prepareUrl(String url) {
        if (isBlank(url)) {
            return null;
        }
        url = url.trim();
        return !isHttpAllowed() && url.startsWith("http://") ? "https://" + url.substring(7) : url;
    }

    public static boolean isHttpAllowed() {
        return NetworkSecurityPolicy.getInstance().isCleartextTrafficPermitted();
    }

    /**
     * @return the upper-case countries of the device: its locale, SIM and network
     */
    public static List<String> getCountryCodes() {
        List<String> codes = new ArrayList<>();
        add(codes, Locale.getDefault().getCountry());
        Context context = getContext();
        TelephonyManager telephony = context != null ? (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE) : null;
        if (telephony != null) {
            add(codes, telephony.getSimCountryIso());
            add(codes, telephony.getNetworkCountryIso());
        }
        return codes;
    }

    private static void add(List<String> codes, String code) {
        if (!isBlank(code) && !codes.contains(code.toUpperCase(Locale.US))) {
            codes.add(code.toUpperCase(Locale.US));
        }
    }

    public static String getUserAgent(Context context) {
        try {
            return WebSettings.getDefaultUserAgent(context);
        } catch (RuntimeException e) {
            return System.getProperty("http.agent", "Android");
        }
    }

    /**
     * @return the first {@code length} hex digits of the SHA-256 of the text
     */
    public static String digest(String text, int length) throws NoSuchAlgorithmException {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format(Locale.US, "%02x", b));
        }
        return hex.substring(0, Math.min(length, hex.length()));
    }

    public static Context getContext() {
        return getAppContext();
    }

    /**
     * @return the application of the running process
     */
    public static Context getAppContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /**
     * @param name simple name of a view class of a mediation host
     */
    public static boolean isClassAvailable(Context context, String name) {
        for (String pkg : new String[]{"com.google.android.gms.ads.doubleclick.", "com.mopub.mobileads.", "com.appnexus.opensdk."}) {
            try {
                Class.forName(pkg + name, false, context.getClassLoader());
                return true;
            } catch (ClassNotFoundException e) {
                // next package
            }
        }
        return false;
    }

    public static void reportUnsupported(Context context, String hostView) {
        Logger.warning(hostView + " is not supported without the context of an Activity");
    }

    public static String buildPartnerKeyword(Context context, String adapterName, DFPExtras extras) {
        return extras != null ? extras.getPartnerKeyword() : null;
    }

    /**
     * @return the partner keyword of the server extras ("partner_keyword"), else of the local extras
     */
    public static String buildPartnerKeyword(Context context, String adapterName, Map<String, String> serverExtras, VerveExtras extras) {
        String keyword = serverExtras.get("partner_keyword");
        return TextUtils.isEmpty(keyword) ? extras.getPartnerKeyword() : keyword;
    }

    /**
     * @return the server extras with trimmed keys and values
     */
    public static Map<String, String> parseServerExtras(Map<String, String> serverExtras) {
        Map<String, String> merged = new HashMap<>();
        for (Map.Entry<String, String> entry : serverExtras.entrySet()) {
            if (entry.getKey() != null && entry.getValue() != null) {
                merged.put(entry.getKey().trim(), entry.getValue().trim());
            }
        }
        return merged;
    }

    /**
     * @return the SDK's extras among the local extras, else new extras of category NEWS_AND_INFORMATION
     */
    public static VerveExtras createExtras(Context context, String adapterName, Map<String, Object> localExtras) {
        Object extras = localExtras != null ? localExtras.get(EXTRAS_KEY) : null;
        if (extras instanceof VerveExtras) {
            return (VerveExtras) extras;
        }
        Logger.info(context.getString(R.string.info_mediation_extrasVerveMissing, adapterName));
        VerveExtras verveExtras = new VerveExtras();
        verveExtras.setCategory(Category.NEWS_AND_INFORMATION);
        return verveExtras;
    }

    /**
     * @return the Google Mobile Ads error code: 0 internal error, 1 invalid request, 2 network error
     */
    public static int toErrorCode(AdError error) {
        Throwable cause = error.getCause();
        return cause instanceof IOException ? 2 : cause instanceof IllegalArgumentException ? 1 : 0;
    }

    public static ResultCode toResultCode(AdError error) {
        Throwable cause = error.getCause();
        return cause instanceof IOException ? ResultCode.NETWORK_ERROR
                : cause instanceof IllegalArgumentException ? ResultCode.INVALID_REQUEST : ResultCode.INTERNAL_ERROR;
    }

    /**
     * @return a copy of the location, or null when it has no valid coordinates
     */
    public static Location sanitizeLocation(Location location) {
        if (location == null || Math.abs(location.getLatitude()) > 90 || Math.abs(location.getLongitude()) > 180) {
            return null;
        }
        return new Location(location);
    }
}
