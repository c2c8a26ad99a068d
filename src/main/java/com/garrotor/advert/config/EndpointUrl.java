/*
 * Builds the base URL from the "url" value. When the value is empty, a default host is used;
 * otherwise a missing scheme is added and the URL is switched to https when LocationUtil reports
 * that plain http is not allowed. Every result ends with "/".
 */
package com.garrotor.advert.config;

import android.text.TextUtils;

import com.garrotor.advert.internal.LocationUtil;

public class EndpointUrl extends ConfigSection {

    private String baseUrl;

    EndpointUrl(String prefix) {
        super(prefix);
    }

    @Override
    void parse(String config) {
        baseUrl = PropertyParser.findValueWithOptions(config, "url", false, true);
        if (TextUtils.isEmpty(baseUrl)) {
            baseUrl = LocationUtil.isHttpAllowed() ? "http://app.sdk.example/" : "https://app.sdk.example/";
        } else {
            if (!baseUrl.startsWith("http://") && !baseUrl.startsWith("https://")) {
                baseUrl = "http://" + baseUrl;
            }

            if (!LocationUtil.isHttpAllowed() && !baseUrl.startsWith("https://")) {
                baseUrl = baseUrl.replace("http://", "https://");
            }
        }
        if (!baseUrl.endsWith("/")) {
            baseUrl += "/";
        }
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        EndpointUrl that = (EndpointUrl) o;

        return baseUrl != null ? baseUrl.equals(that.baseUrl) : that.baseUrl == null;
    }

    @Override
    public int hashCode() {
        return baseUrl != null ? baseUrl.hashCode() : 0;
    }
}
