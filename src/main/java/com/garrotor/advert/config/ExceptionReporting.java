/*
 * Reads two exception-reporting switches from a config string; each has an optional URL taken from
 * the second part of the same value. Both URLs go through LocationUtil.prepareUrl. JavaScript
 * exceptions fall back to a built-in tracking URL, while supplemental-data exceptions have no
 * fallback URL. equals and hashCode compare all four parsed fields.
 */
package com.garrotor.advert.config;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.garrotor.advert.internal.LocationUtil;

public class ExceptionReporting extends ConfigSection {

    /**
     * Null, so an empty supplemental URL reaches prepareUrl as null.
     */
    private static final String DEFAULT_SUPPLEMENTAL_URL = null;
    private boolean jsExceptions;
    private String jsExceptionUrl;
    private boolean supplementalDataExceptions;
    private String supplementalDataUrl;

    ExceptionReporting(String prefix) {
        super(prefix);
    }

    @Override
    void parse(String config) {
        jsExceptions = PropertyParser.getFirstPartBoolean(config, "js_exception", false);
        String url = PropertyParser.getSecondPart(config, "js_exception");
        url = TextUtils.isEmpty(url) ? "http://tracking.example/t" : url;
        jsExceptionUrl = LocationUtil.prepareUrl(url);

        supplementalDataExceptions = PropertyParser.getFirstPartBoolean(config, "supplemental_data_exceptions", false);
        url = PropertyParser.getSecondPart(config, "supplemental_data_exceptions");
        url = TextUtils.isEmpty(url) ? DEFAULT_SUPPLEMENTAL_URL : url;
        supplementalDataUrl = LocationUtil.prepareUrl(url);
    }

    /**
     * Requires both the switch and a non-empty prepared URL, so a switch that is on with a URL
     * that prepares to empty still gives false.
     */
    public boolean shouldReportJsExceptions() {
        return jsExceptions && !TextUtils.isEmpty(jsExceptionUrl);
    }

    @Nullable
    public String getJsExceptionUrl() {
        return jsExceptionUrl;
    }

    /**
     * Unlike shouldReportJsExceptions, this reports only the switch and does not check that a URL
     * exists, so callers must handle a null or empty getSupplementalDataUrl.
     */
    public boolean hasSupplementalDataExceptions() {
        return supplementalDataExceptions;
    }

    @Nullable
    public String getSupplementalDataUrl() {
        return supplementalDataUrl;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ExceptionReporting that = (ExceptionReporting) o;

        if (jsExceptions != that.jsExceptions) return false;
        if (supplementalDataExceptions != that.supplementalDataExceptions) return false;
        if (supplementalDataUrl != null ? !supplementalDataUrl.equals(that.supplementalDataUrl) : that.supplementalDataUrl != null)
            return false;
        return jsExceptionUrl != null ? jsExceptionUrl.equals(that.jsExceptionUrl) : that.jsExceptionUrl == null;

    }

    @Override
    public int hashCode() {
        int result = (jsExceptions ? 1 : 0);
        result = 31 * result + (supplementalDataExceptions ? 1 : 0);
        result = 31 * result + (jsExceptionUrl != null ? jsExceptionUrl.hashCode() : 0);
        result = 31 * result + (supplementalDataUrl != null ? supplementalDataUrl.hashCode() : 0);
        return result;
    }
}
