/*
 * Fetches the SDK configuration in the background, decrypts and validates it, and keeps the raw
 * response when it has changed. Both loadConfig and loadConfigWith reach startFetch. startFetch
 * records the partner keyword and endpoint, uses the loading flag so only one ConfigTask runs per
 * instance, and launches the task on the AsyncTask thread pool. The task builds the query URL and
 * requests it. Unless noEnc=1 is present, it unwraps the body through Base64 and the cipher,
 * parses it with parseResponse, then stores it and hands the settings to the SDK class by
 * reflection. Results return through the saved listener on the main thread, where loading is
 * cleared. Readers call getConfig for the stored copy or getConfigOrFallback for the built-in
 * default.
 */
package com.garrotor.advert.config;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.annotation.VisibleForTesting;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Base64InputStream;

import com.garrotor.advert.Provider;
import com.garrotor.advert.ServiceUtils;
import com.garrotor.advert.SettingsWriter;
import com.garrotor.advert.VerveAdSDK;
import com.garrotor.advert.collector.BaseCollector;
import com.garrotor.advert.collector.LocationRequest;
import com.garrotor.advert.d.ConfigSettings;
import com.garrotor.advert.d.Store;
import com.garrotor.advert.internal.HttpUtil;
import com.garrotor.advert.internal.LocationUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance holds the in-flight listener, the latest keyword and the endpoint, so overlapping
 * fetches through the same instance collapse into a single task.
 */
public final class ConfigFetcher extends BaseCollector
        implements Provider<ConfigRequest, Provider.ProviderCallback<ConfigResult, ConfigResult>> {
    /**
     * Cached lazily by getCipher and used only for the built-in default config; each ConfigTask
     * builds its own cipher for network responses.
     */
    private Cipher cipher;
    /**
     * Callback of the fetch in flight; replaced only when a new task actually starts, so a caller
     * arriving while loading is true is never notified.
     */
    private ProviderCallback<ConfigResult, ConfigResult> listener;
    /**
     * Overwritten from every request before the loading check; feeds the partnerKeyword query
     * parameter and the IV seed of the response cipher.
     */
    private String partnerKeyword;
    private String requestUrl;
    /**
     * Default endpoint. startFetch replaces it when a request carries a non-empty configUrl, and
     * buildConfigUrl strips any query string from it.
     */
    private String configUrl = "https://sdkconfig.example/config";
    /**
     * Field initializers run in order, so cipher and partnerKeyword are still null here;
     * decryptDefaultConfig finds configJson empty and decrypts with an IV seed built from an empty
     * keyword, leaving null if decryption fails.
     */
    private String configJson = decryptDefaultConfig();
    /**
     * True from the moment startFetch launches a task until deliverResult clears it; while true,
     * startFetch returns true without starting another task.
     */
    private boolean loading;

  /**
   * Provider entry point; the request is built by prepareAndLoad from the stored partner keyword
   * and the store's endpoint, not from the settings, location or interval arguments.
   */
  @RequiresApi(api = 21)
  @Override
  public boolean loadConfig(Context context, AdSettings adSettings, LocationRequest locationRequest, long intervalMillis,
                            ProviderCallback<ConfigResult, ConfigResult> callback) {
        return prepareAndLoad(context, callback);
    }

    /**
     * When the store can't be reached, configUrl stays unset and startFetch keeps whatever
     * endpoint the fetcher already had.
     */
    private boolean prepareAndLoad(Context context, Provider.ProviderCallback<ConfigResult, ConfigResult> callback) {
        ConfigRequest configRequest = new ConfigRequest();
        configRequest.partnerKeyword = ServiceUtils.getPartnerKeyword(context);
        Store host = getHostInstance(context);
        if (host != null) {
            configRequest.configUrl = host.getEndpointSettings(context).getConfigUrl();
        }

        return startFetch(context, configRequest, callback);
    }

    /**
     * Skips the lookups in prepareAndLoad and fetches with the caller's request exactly as given.
     */
    public boolean loadConfigWith(Context context, AdSettings adSettings, LocationRequest locationRequest, long intervalMillis,
                                  ConfigRequest request,
                                  Provider.ProviderCallback<ConfigResult, ConfigResult> callback) {
        return startFetch(context, request, callback);
    }

    /**
     * Example: a base of /config?noEnc=1&a=b becomes /config plus a fresh query ending in noEnc=1,
     * while /config?a=b loses its query and gets no noEnc. An empty Uri.Builder with only
     * parameters renders as "?platform=android&...&sn=7", so plain concatenation forms the URL.
     */
    @VisibleForTesting
    String buildConfigUrl(Context context, int sequenceId) {
        String baseUrl = configUrl;
        boolean skipEncryption = false;
        // The marker is found only right after '?'; a noEnc=1 later in the query goes undetected
        // and is dropped with the rest of it.
        int queryStart = baseUrl.indexOf("?noEnc=1");
        if (queryStart > -1) {
            skipEncryption = true;
        } else {
            queryStart = baseUrl.indexOf("?");
        }

        if (queryStart > -1) {
            baseUrl = baseUrl.substring(0, queryStart);
        }

        Uri.Builder queryBuilder = new Uri.Builder();
        queryBuilder.appendQueryParameter("platform", "android")
                .appendQueryParameter("osVersion", Build.VERSION.RELEASE)
                .appendQueryParameter("region", Locale.getDefault().getCountry())
                .appendQueryParameter("sdkVersion", "3.7.5")
                .appendQueryParameter("bundleID", context.getPackageName());
        // A null or blank keyword omits the parameter; the response cipher then treats a null
        // keyword as an empty string in its IV seed.
        if (!LocationUtil.isBlank(partnerKeyword)) {
            queryBuilder.appendQueryParameter("partnerKeyword", partnerKeyword);
        }

        // The sequence id comes from ConfigSettings.nextSequenceId, or is 1 when the store or its
        // settings are unavailable.
        queryBuilder.appendQueryParameter("sn", String.valueOf(sequenceId));
        // Keeping the marker in the final URL matters because ConfigTask checks
        // url.contains("noEnc=1") to decide whether the body is decrypted.
        if (skipEncryption) {
            queryBuilder.appendQueryParameter("noEnc", "1");
        }

        return baseUrl + queryBuilder.build().toString();
    }

    /**
     * Keyword and endpoint are written even when a task is already running. That task reads these
     * fields when it builds its URL, so a task that has not yet done so picks up the newer values.
     */
    private boolean startFetch(Context context, ConfigRequest request,
                               ProviderCallback<ConfigResult, ConfigResult> callback) {
        partnerKeyword = request.partnerKeyword;
        if (!TextUtils.isEmpty(request.configUrl)) {
            configUrl = request.configUrl;
        }

        // True here means a fetch is underway; the second callback is not stored and receives
        // nothing.
        if (loading) {
            return true;
        } else {
            // The listener must be stored on the fetcher before launch because deliverResult reads
            // it from there, not from the task.
            loading = true;
            listener = callback;

            try {
                ConfigTask task = new ConfigTask(context, this);
                // THREAD_POOL_EXECUTOR runs the task in parallel instead of queueing it behind
                // other AsyncTasks on the serial default executor.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                return true;
            } catch (Throwable throwable) {
                ConfigResult result = new ConfigResult();
                result.setStatus(-1);
                result.setError(throwable.getMessage());
                callback.onFailure(result);

                return false;
            }
        }
    }

    /**
     * Returns a stored config only if it parses with status 0 and has every section; otherwise
     * null, with no fallback.
     */
    public AdSettings getConfig(Context context) {
        return getValidStoredConfig(context);
    }

    /**
     * Decrypts only while configJson is null or empty. A null result from decrypt leaves it null,
     * so a later call tries again.
     */
    String decryptDefaultConfig() {
        if (TextUtils.isEmpty(configJson)) {
            configJson = decrypt("EePPUS+08Nvw4A3LwDqogTM12c9GJl2ZHkLflBGR1XHfAisVkduSrkKeRKJokYxiCxYWSdwB2s3RRkwFLT/zg46rnpvssd5KmEgqRn1v6YdnrvUFcjDIvozMNG4rUSVu3sRanXm3IJaps1b1UjJVi7tJnojeYH3ee5nInBTmY9KeceU+s/O9yI0uPDzPlvIbCxvVhp9A+yFYHQrauyEieP9eqZISYwpBOs6N7D2IfG06Co9Q0/Yr4hIUSEjUarOYqTMsypdPLmv6eRyVt82Gln/+GZMKIWjxW/soM6hKxynio3NZBF3DcNyrzwvUgWE0vIaTt40JQFZUfOpziXgTX3lr6KWiT2X1NW/h9BfevxShU4htxg5FsnEtffkfhJUgZpoOMFpytwmIxjxw3YiyvYHl7hg4Lf6dnr2TWUuvm7UIK8nfz5gMtvXu4BoXFTFsk656C7t0mfAAsasEK+WBmAhsKd4fbLYAxDEKtTsNb4CHfCm9eXZXVC272JSbgl0CgVTQgvyNIB0BC7FALlR0RQHKBqHBqAyv2w96fwxSQd2GcPK4mJvC5BkHSKiY6yxYC+CE7KG5hhZ9ugyiPPgWp7YzhE3kx0bwIjE+LCupCRrEzWg370vZcQ68WCc+5ZggZ0LgjyueIvWcwtzIhfMbWemcOO06Heu1mANYb2k8ptt29KWGnovmZYpPiYkNNokR9ZI+kxXoQOSe6QwwQWHFn0mNhueVlW6ilhx6kH1GCS4xBTEeRaSpp9oxNRhYJa3muVpmcE9TjGy8/h3Jgw7jOpedvDz1vt/66aMUkNHwEd37uuWcrPhwmp66IBtuPQhByMKiR7g93NfaqGOrtgBajt4IYa/kX8hmaO/G0ejvtQX/MuJBxhALOql5qzT+F2OXjjXIZDcDIo+a8Sht62D1/EtFo1S8V6C66Nlb4la3Kk046NZZWHEQlprBhHslRQOfvC/1KoY1bClpKNybU4qjXMZWCRbwS284NlS5BYnl4b7SdKBLLc+zmB9W68yrD0AH1tDYhaLuz6IBPnDMxRy1lDBKf19Vg2tYMg/bcWRqZQl8FjlVWFRTqq+tP44o2HilyGmADtBUYLRkHCZrZScLB81JbluTi4u00Py9ZLOoys3rhGdqptRt+0xPKb9oeDHCfTtEzBj0Y0h2jHWF9u/SQ6dOmcRdCZhZA/JahVuEAEpM+zeF0iu0buqWnxgCYtpnBXor2uE/8PNVVa2IN8ywbpJyXtspx3xJOleWw6gbojZb4Wmi3JHrxGxgMo4WY+GWdi8b8Th3WltWyJ9qEEhj0mSVPO6Lm6NSyp4yvzT2IfTI//7/CAGKljYFVvgKrfEMPmt1s8ASfSHPKo5RSOYKQ5/n/StznevSl62hjdi+6QRLPMrBu9vu4iV1M7w5r/7u3QqiIQFrXYJo3O9m1ZQtb+2z9XEJVF3CvY/jO94nc+OtbFUyPh+gfwgi/74ULpv4rXsQ3oCwLYyosHW+9XCyyuMzLn6k0VrPiFUB38L9TByR1cHOgUAvYacpGrjAAUPIDDdrwWgxa76Fj6j2xQwcqiQkjZPJ/YDM+cyzkMHhfEDsvlk6o8xuRv7+V/a/tV6Rs3MCtgHzZu802a0O6fWVzERqS8aTOoApUTPn4XhcNpKKIJqLGxkt20UmZYvOrKbCVFBx4VPyP/pIEE5J00+aXRmEC994FpXIq7CTqO7mve1KgRB3T6dfY5ST3wtlQrLTEJ8LvxqaGJQxs6vjzx6eZpIYWDwZGz69k8GmMaRVQHVtAFx7Kb9oKU7Yz44gYAbPtXxki50qC3nn2tjTurGtXdYvebZOxEyOL1cHXnvz4lf2DmgOGpXGWwCGA3P5Rn8QcOxnYq5kUfb2BNPUumk45V+Xx4S8P8OMrkoh15tKWfj6O+NUXinD775ZLlUfdjxcQ9bwLkzWuS4FsEgefRGVTiLXCaNZHIqvE9Mss5lP9WIJP4U5YjarEZz4vWwVCBzsUaG0cF8poK8JvoaRAF2fMSKhnyAJhB0G2/23h34JQCLXcOTTUG1NiZglqAod49lWiwasBYyEUsiubv8JqLQZIvgF0fVgaVsalYLNlY1Tj2MsVaomo0b/zrW/TkVs9HSy1uPczIx2EYClF93ZmCj7mYGY0EqJdQvs1NCEdSySJQDKoogLdalz0RlZa2r7EkvgmScs+0aSyU8lmG3SAnYWbWApFMnTPkEADihmctSJNC9K44oJWNQpEP0Zo2WRa9eaLaBU6ZBSB9l0KrrZfWg2w6SIsiHqyXFWUgE5g++7XZyPr+RqAyUbxev5GjwRXnOzp5mfFQMVSwr6eEOS/cpmU2Lr/Rh4N+2Wih2NQyDHPZddg/7ZUYZ5C9bq4RvaVqsRW5ucVQa6lki9GK92wKqNB+HkdksCO9aLJeYi++s5WMtLYdfBlVye/Fzf4uM0Lf4h6/IKDiZ4Mxqtge0XWzVx28AP1t+B08AB1WobYLEH5mc=");
        }

        return configJson;
    }

    /**
     * Synchronized so concurrent first calls build one cipher. A context-less ConfigTask is used
     * only for its createCipher method, which receives the application context from LocationUtil.
     * The result may be null if the transformation is unavailable.
     */
    private synchronized Cipher getCipher() {
        if (cipher == null) {
            cipher = new ConfigTask(null, this).createCipher(LocationUtil.getAppContext(), partnerKeyword);
        }

        return cipher;
    }

    @Nullable
    private synchronized String decrypt(@Nullable String encrypted) {
        if (encrypted == null) {
            return null;
        } else {
            try {
                Cipher cipher = getCipher();
                byte[] input = Base64.decode(encrypted, 4);
                return new String(cipher.doFinal(input), "UTF-8");
            } catch (Throwable e) {
                return null;
            }
        }
    }

    @Nullable
    private String fallbackConfigJson() {
        try {
            return new String(Base64.decode("eyJzdGF0dXMiOiB7ImNvZGUiOiAwLCJtZXNzYWdlIjogInN1Y2Nlc3MifSwiY29uZmlncyI6IHt9fQ==", 4), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Tries configJson first. If that yields no config, configJson is replaced permanently by the
     * fallback and parsed again. On success, the video section's config is published to
     * ConfigState.activeConfig as a side effect.
     */
    public AdSettings getConfigOrFallback() {
        AdSettings config = parseStoredConfig();
        if (config == null) {
            // After this assignment configJson is non-empty, so decryptDefaultConfig will not
            // restore the decrypted default.
            configJson = fallbackConfigJson();
            config = parseStoredConfig();
        }

        if (config != null) {
            ConfigState.activeConfig = config.getVideoSettings().getConfig();
        }

        return config;
    }

    @Nullable
    private AdSettings parseStoredConfig() {
        ConfigResult result = null;

        try {
            result = parseResponse(new ByteArrayInputStream(configJson.getBytes("UTF-8")));
        } catch (Exception e) {
        }

        return result != null ? result.getConfig() : null;
    }

    /**
     * Checks only that a stored result string exists, without parsing or completeness checks;
     * getConfig can still return null when this is true.
     */
    public static boolean hasValidConfig(Context context) {
        Store host = getHostInstance(context);
        if (host == null) {
            return false;
        } else {
            ConfigSettings settings = host.getConfigSettings(context);
            return settings.hasResultKey();
        }
    }

    @android.support.annotation.NonNull
    @VisibleForTesting
    ConfigResult parseResponse(InputStream stream) throws IOException {
        ConfigResult response = new ConfigResult();
        BufferedReader reader = null;

        try {
            reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
            StringBuilder builder = new StringBuilder();

            String line;
            // readLine strips line terminators and lines are joined with nothing, so the raw
            // response has no line breaks; JSON still parses because newlines are only whitespace
            // between tokens.
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }

            // The raw text is recorded before validation, so a failed result still carries what
            // the server sent.
            response.setRawResponse(builder.toString());
            ValidationReport report = parseConfigResponse(builder.toString());
            // Validity is judged by the report from issues that PropertyParser recorded while
            // parsing, including unknown or duplicate keys.
            if (!report.isValid()) {
                throw new JSONException("validation error");
            }

            AdSettings settings = report.settings;
            if (settings.key == null) {
                settings.key = new Identifier();
                settings.key.code = -1;
                settings.key.label = "Unknown status, status missing in response!";
            }

            // Defaults to failure; only code 0 attaches the settings, so positive codes never
            // expose a config.
            response.setStatus(-1);
            if (settings.key.code == 0) {
                // Sections are built before the settings become visible through the result.
                settings.createSections();
                response.setConfig(settings);
                response.setStatus(0);
            }

            // Code and message are copied on every path that reaches here, including success with
            // code 0.
            response.setErrorCode(settings.key.code);
            response.setMessage(settings.key.label);
        } catch (Throwable e) {
            response.setStatus(-1);
            response.setError(e.getMessage());
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }

            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                }
            }

        }

        return response;
    }

    @Nullable
    @VisibleForTesting
    synchronized String readStoredConfig(Context context) {
        Store host = getHostInstance(context);
        if (host != null) {
            return host.getConfigSettings(context).getResultKey();
        } else {
            return null;
        }
    }

    @Nullable
    private AdSettings getValidStoredConfig(Context context) {
        String stored = readStoredConfig(context);
        ConfigResult response = null;
        if (!TextUtils.isEmpty(stored)) {
            try {
                response = parseResponse(new ByteArrayInputStream(stored.getBytes("UTF-8")));
            } catch (IOException e) {
            }
        }

        return response != null && isComplete(response.getConfig()) ? response.getConfig() : null;
    }

    // Every configuration section has to be present.
    private boolean isComplete(AdSettings config) {
        // A single null section rejects the whole stored config, so getConfig returns null rather
        // than a partial one.
        return config != null && config.getVideoSettings() != null
                && config.getBannerSettings() != null
                && config.getInterstitialSettings() != null
                && config.getTrackingSettings() != null
                && config.getLocationSettings() != null
                && config.getAdUnitSettings() != null
                && config.getGeoSettings() != null
                && config.getSdkSettings() != null
                && config.getCacheSettings() != null
                && config.getConnectionSettings() != null
                && config.getTimeoutSettings() != null
                && config.getNativeSettings() != null
                && config.getLoggingSettings() != null
                && config.getReportSettings() != null
                && config.getDisplaySettings() != null;
    }

    @WorkerThread
    @VisibleForTesting
    void storeConfig(Context context, String json) {
        Store host = getHostInstance(context);
        if (host != null) {
            host.getConfigSettings(context).getTypedPreferences(context).putString(json).apply();
        }
    }

    @VisibleForTesting
    ValidationReport parseConfigResponse(@android.support.annotation.NonNull String configHolderJson) {
        ValidationReport result = new ValidationReport();
        JSONObject jsonObject = PropertyParser.parseJson(configHolderJson, result);
        if (jsonObject == null) {
            return result;
        } else {
            // One list covers top-level, status and configs key names, and serves both the
            // unknown-key check and the duplicate-key scan of the raw text.
            String[] knownKeys = new String[]{"status", "code", "message", "configs",
                    "location_config", "battery_config", "device_config",
                    "demographics_config", "settings_config", "heading_config",
                    "processes_config", "supp_data_config", "viewability_config",
                    "refresh_config", "log_config", "reporting_config", "proxy_config",
                    "template_base_url_config", "application_details_config",
                    "general_config", "integration_details_config", "notifications_config"};
            PropertyParser.findUnknownKeys(jsonObject, null,
                    Arrays.asList(knownKeys), result);
            AdSettings configHolder = new AdSettings();
            PropertyParser.checkDuplicateKeys(configHolderJson, Arrays.asList(knownKeys), result);
            JSONObject statusJson = PropertyParser.getJsonObject(jsonObject, null,
                    "status", result);
            Identifier status = null;
            if (statusJson != null) {
                Identifier id = new Identifier();
                id.code = PropertyParser.getJsonInt(statusJson, "status", "code", result);
                id.label = PropertyParser.getJsonString(statusJson, "status",
                        "message", result);
                status = id;
            }

            configHolder.key = status;
            // On an error response the allowed keys narrow to the status fields, so configs or
            // other sections sent with an error are reported as unknown.
            if (status != null && status.code > 0) {
                PropertyParser.findUnknownKeys(jsonObject, null,
                        Arrays.asList("status", "code", "message"), result);
                result.settings = configHolder;
                return result;
            } else {
                JSONObject configJson = PropertyParser.getJsonObject(jsonObject,
                        null, "configs", result);
                // Without a configs object, configHolder.config stays null but the holder is still
                // returned.
                if (configJson != null) {
                    ConfigData config = new ConfigData();
                    // org.json's optString returns "" for a missing key, so every field is
                    // non-null and validateProperty sees an empty string for absent entries.
                    config.locationConfig = configJson.optString("location_config");
                    PropertyParser.validateProperty(config.locationConfig,
                            "location_config", result);
                    config.batteryConfig = configJson.optString("battery_config");
                    PropertyParser.validateProperty(config.batteryConfig,
                            "battery_config", result);
                    config.deviceConfig = configJson.optString("device_config");
                    PropertyParser.validateProperty(config.deviceConfig,
                            "device_config", result);
                    config.demographicsConfig = configJson.optString("demographics_config");
                    PropertyParser.validateProperty(config.demographicsConfig,
                            "demographics_config", result);
                    config.settingsConfig = configJson.optString("settings_config");
                    PropertyParser.validateProperty(config.settingsConfig,
                            "settings_config", result);
                    config.headingConfig = configJson.optString("heading_config");
                    PropertyParser.validateProperty(config.headingConfig,
                            "heading_config", result);
                    config.processesConfig = configJson.optString("processes_config");
                    PropertyParser.validateProperty(config.processesConfig,
                            "processes_config", result);
                    config.suppDataConfig = configJson.optString("supp_data_config");
                    PropertyParser.validateProperty(config.suppDataConfig,
                            "supp_data_config", result);
                    config.viewabilityConfig = configJson.optString("viewability_config");
                    PropertyParser.validateProperty(config.viewabilityConfig,
                            "viewability_config", result);
                    config.refreshConfig = configJson.optString("refresh_config");
                    PropertyParser.validateProperty(config.refreshConfig,
                            "refresh_config", result);
                    config.logConfig = configJson.optString("log_config");
                    PropertyParser.validateProperty(config.logConfig,
                            "log_config", result);
                    config.reportingConfig = configJson.optString("reporting_config");
                    PropertyParser.validateProperty(config.reportingConfig,
                            "reporting_config", result);
                    config.proxyConfig = configJson.optString("proxy_config");
                    PropertyParser.validateProperty(config.proxyConfig,
                            "proxy_config", result);
                    config.templateBaseUrlConfig = configJson.optString("template_base_url_config");
                    PropertyParser.validateProperty(config.templateBaseUrlConfig,
                            "template_base_url_config", result);
                    config.applicationDetailsConfig = configJson.optString("application_details_config");
                    PropertyParser.validateProperty(config.applicationDetailsConfig,
                            "application_details_config", result);
                    config.generalConfig = configJson.optString("general_config");
                    PropertyParser.validateProperty(config.generalConfig,
                            "general_config", result);
                    config.integrationDetailsConfig = configJson.optString("integration_details_config");
                    PropertyParser.validateProperty(config.integrationDetailsConfig,
                            "integration_details_config", result);
                    config.notificationsConfig = configJson.optString("notifications_config");
                    PropertyParser.validateProperty(config.notificationsConfig,
                            "notifications_config", result);
                    configHolder.config = config;
                }

                result.settings = configHolder;
                return result;
            }
        }
    }

    // The store is obtained through a hidden accessor on the SDK class.
    @Nullable
    private static Store getHostInstance(@Nullable Context context) {
        if (context != null) {
            try {
                Method method = VerveAdSDK.class.getDeclaredMethod("al33zq", Context.class);
                method.setAccessible(true);
                return (Store) method.invoke(null, context);
            } catch (Exception e) {
                return null;
            }
        } else {
            return null;
        }
    }

    @Override
    public int getTimeoutMs() {
        // Separate from the 10000 ms connection timeout that ConfigTask sets for the HTTP request.
        return 1000;
    }

    /**
     * Weak references keep a pending request from holding the context or fetcher alive. If either
     * has been collected, doRequest returns "Internal Error", and deliverResult stays silent when
     * the fetcher is gone.
     */
    static class ConfigTask extends AsyncTask<Void, Void, ConfigResult> {
        private final WeakReference<Context> contextRef;
        private final WeakReference<ConfigFetcher> fetcherRef;

        @Override
        protected ConfigResult doInBackground(Void... params) {
            return doRequest(params);
        }

        @Override
        protected void onPostExecute(ConfigResult result) {
            deliverResult(result);
        }

        ConfigTask(Context context, ConfigFetcher fetcher) {
            contextRef = new WeakReference<>(context);
            fetcherRef = new WeakReference<>(fetcher);
        }

        /**
         * Final status: -1 on any failure, 0 when a new config was stored, 1 when the response
         * matched the stored text.
         */
        protected ConfigResult doRequest(Void... params) {
            Context context = contextRef.get();
            ConfigFetcher fetcher = fetcherRef.get();
            ConfigResult result = new ConfigResult();
            int status = -1;
            if (context != null && fetcher != null) {
                HttpUtil.HttpConnectionOptions httpConnectionOptions = new HttpUtil.HttpConnectionOptions();
                // One attempt of up to 10 seconds, with no retries.
                httpConnectionOptions.timeoutMs = 10000;
                httpConnectionOptions.retries = 0;
                httpConnectionOptions.connectionType = 1;
              HttpURLConnection connection = null;

                try {
                    Store host = ConfigFetcher.getHostInstance(context);
                    int sequenceId = 1;
                    if (host != null) {
                        ConfigSettings settings = host.getConfigSettings(context);
                        if (settings != null) {
                            sequenceId = settings.nextSequenceId(context);
                        }
                    }

                    String url = fetcher.buildConfigUrl(context, sequenceId);
                    fetcher.requestUrl = url;
                    // The scheme picks the HttpUtil helper; any failure to connect ends in the
                    // catch below with status -1.
                    connection = url.startsWith("https") ? HttpUtil.https(url, httpConnectionOptions) : HttpUtil.http(url, httpConnectionOptions);
                    connection.setRequestProperty("User-Agent", LocationUtil.getUserAgent(context));
                    int responseCode = connection.getResponseCode();
                    if (responseCode >= 200 && responseCode < 300) {
                        InputStream inputStream;
                        // Whether to decrypt is decided by the URL, not by anything in the
                        // response.
                        if (!url.contains("noEnc=1")) {
                            // A fresh cipher per request keyed with the current keyword,
                            // independent of the fetcher's cached one. If it is null, the body is
                            // read as plain text.
                            Cipher cipher = createCipher(context, fetcher.partnerKeyword);
                            if (cipher != null) {
                                // Data flows from network bytes through Base64 decoding (flag 2,
                                // NO_WRAP) and then decryption, and the resulting text goes into
                                // parseResponse.
                                inputStream = new CipherInputStream(
                                        new Base64InputStream(connection.getInputStream(), 2),
                                        cipher);
                            } else {
                                inputStream = connection.getInputStream();
                            }
                        } else {
                            inputStream = connection.getInputStream();
                        }

                        result = fetcher.parseResponse(inputStream);
                    } else {
                        result = new ConfigResult();
                        result.setStatus(-1);
                        result.setError("Configuration request failed with status " + responseCode);
                    }
                } catch (Exception ex) {
                    // Only the error text is set here; the status is overwritten below with -1.
                    result.setError(ex.getMessage());
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }

                // Storage runs only after a clean parse with status 0, a config and non-empty raw
                // text.
                if (TextUtils.isEmpty(result.getError()) && result.getStatus() == 0) {
                    String rawResponse = result.getRawResponse();
                    if (result.getConfig() != null && !TextUtils.isEmpty(rawResponse)) {
                        String existing = fetcher.readStoredConfig(context);
                        // Compares decrypted raw strings, so any character difference counts as a
                        // change; an identical response skips the write and the SDK hand-off.
                        if (!TextUtils.isEmpty(existing) && rawResponse.equals(existing)) {
                            status = 1;
                        } else {
                            // The previous settings are loaded before storeConfig overwrites them,
                            // so SettingsWriter receives both the old and new settings.
                            AdSettings previous = ConfigLoader.load(context);
                            fetcher.storeConfig(context, rawResponse);
                            notifyHost(result.getConfig());
                            SettingsWriter.save(context, previous, result.getConfig());
                            status = 0;
                        }
                    }
                }

                // This replaces the status parseResponse set, so a parse with status 0 but no
                // config or no raw text reports -1.
                result.setStatus(status);
                return result;
            } else {
                result.setStatus(-1);
                result.setError("Internal Error");
                return result;
            }
        }

        /**
         * Runs on the main thread. The listener method is chosen by result.isFailure(), and
         * loading is cleared after the callback returns.
         */
        protected void deliverResult(ConfigResult result) {
            ConfigFetcher fetcher = fetcherRef.get();
            if (fetcher != null) {
                if (fetcher.listener != null) {
                    if (result.isFailure()) {
                        result.getStatus();
                        fetcher.listener.onFailure(result);
                    } else {
                        fetcher.listener.onSuccess(result);
                    }

                    fetcher.loading = false;
                }
            }
        }

        /**
         * The settings reach the SDK class by reflection; any failure is swallowed, and the stored
         * copy remains.
         */
        private void notifyHost(AdSettings settings) {
            try {
                Method method = VerveAdSDK.class.getDeclaredMethod("hadfseq", AdSettings.class);
                method.setAccessible(true);
                method.invoke((Object) null, settings);
            } catch (Exception e) {
            }

        }

        // Key and IV are derived from the SDK version, the region and the package name.
        @VisibleForTesting
        synchronized Cipher createCipher(@NonNull Context context, @android.support.annotation.Nullable String partnerKeyword) {
            Cipher cipher = null;
            try {
                cipher = Cipher.getInstance(new String(Base64.decode("QUVTL0NCQy9QS0NTNVBhZGRpbmc=",
                        Base64.NO_WRAP), "UTF-8"));
            } catch (Throwable e) {
                return cipher;
            }
            try {
                String key = buildKeySeed();
                String iv = buildIvSeed(context, partnerKeyword == null ? "" : partnerKeyword);
                byte[] ivBytes = new byte[16];
                byte[] keyBytes = new byte[16];
                int len = key.getBytes("UTF-8").length;
                // Seeds are cut or zero-padded to 16 bytes: a 20-byte seed copies its first 16,
                // while a 10-byte seed leaves the last 6 key bytes zero.
                int len2 = key.getBytes("UTF-8").length > keyBytes.length ? keyBytes.length : len;
                int len3 = iv.getBytes("UTF-8").length;
                int len4 = iv.getBytes("UTF-8").length > ivBytes.length ? ivBytes.length : len3;
                System.arraycopy(key.getBytes("UTF-8"), 0, keyBytes, 0, len2);
                System.arraycopy(iv.getBytes("UTF-8"), 0, ivBytes, 0, len4);
                SecretKeySpec k = new SecretKeySpec(keyBytes, "AES");
                IvParameterSpec ivSpec = new IvParameterSpec(ivBytes);
                // Mode 2 is Cipher.DECRYPT_MODE.
                cipher.init(2, k, ivSpec);
            } catch (Throwable e) {
                return cipher;
            }
            return cipher;
        }

        @VisibleForTesting
        String buildKeySeed() throws Exception {
            String source = "ACME-" + Locale.getDefault().getCountry()
                    + "-" + encodeVersion("3.7.5")
                    + "-AND";
            return LocationUtil.digest(source.toUpperCase(), 16);
        }

        @VisibleForTesting
        String encodeVersion(@android.support.annotation.NonNull String version) {
            StringBuilder encoded = new StringBuilder();
            for (String segment : version.split("\\.")) {
                if (segment.length() == 1) {
                    encoded.append("0");
                }
                encoded.append(segment);
            }
            return encoded.toString();
        }

        @VisibleForTesting
        String buildIvSeed(Context context, @NonNull String partnerKeyword) throws Exception {
            String source = context.getPackageName() + "-" + partnerKeyword;
            return LocationUtil.digest(source, 16);
        }
    }
}
