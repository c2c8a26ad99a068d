package com.garrotor.advert.location;

import android.text.TextUtils;

public class CoarseLocationParser {
    /**
     * @return the number of "coarse_location" (decimals kept of coarse coordinates), "off" is 0; else the default
     */
    public static int parse(String value, int defaultValue) {
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        }
        if ("off".equals(value)) {
            return 0;
        }
        try {
            return Math.max(0, Integer.parseInt(value.trim()));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
