package com.garrotor.advert;

import android.location.Location;
import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Targeting of one ad request; sent to the ad server as query parameters.
 */
public class AdRequest {
    private Category category;
    private int displayBlockId;
    private String partnerModuleId;
    private String dguid;
    private String deviceIp;
    private AdPosition position = AdPosition.UNKNOWN;
    private String postal;
    private Location location;
    private boolean mediated;
    private final Map<String, String> customParameters = new LinkedHashMap<>();

    public void setCategory(Category category) {
        this.category = category;
    }

    public void setDisplayBlockId(int displayBlockId) {
        this.displayBlockId = displayBlockId;
    }

    public void setPartnerModuleId(String partnerModuleId) {
        this.partnerModuleId = partnerModuleId;
    }

    public void setDguid(String dguid) {
        this.dguid = dguid;
    }

    public void setDeviceIp(String deviceIp) {
        this.deviceIp = deviceIp;
    }

    public void setPosition(AdPosition position) {
        this.position = position;
    }

    public void setPostal(String postal) {
        this.postal = postal;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public void setMediated(boolean mediated) {
        this.mediated = mediated;
    }

    public void addCustomParameter(String key, String value) {
        if (isValidCustomKey(key)) {
            customParameters.put(key, value);
        }
    }

    /**
     * @param position the position number sent to the ad server
     */
    public static AdPosition adPositionFromInt(int position) {
        return position > 0 && position < AdPosition.values().length ? AdPosition.values()[position] : AdPosition.UNKNOWN;
    }

    /**
     * Custom keys are word characters and may not replace a parameter of the request itself.
     */
    public static boolean isValidCustomKey(String key) {
        return key != null && key.matches("\\w+") && !STANDARD_KEYS.contains("," + key + ",");
    }

    private static final String STANDARD_KEYS = ",keyword,size,category,dbid,pmid,dguid,ip,position,postal,lat,lon,mediated,";

    void appendTo(Uri.Builder builder) {
        if (category != null) {
            builder.appendQueryParameter("category", String.valueOf(category.getId()));
        }
        if (displayBlockId > 0) {
            builder.appendQueryParameter("dbid", String.valueOf(displayBlockId));
        }
        append(builder, "pmid", partnerModuleId);
        append(builder, "dguid", dguid);
        append(builder, "ip", deviceIp);
        if (position != AdPosition.UNKNOWN) {
            builder.appendQueryParameter("position", String.valueOf(position.ordinal()));
        }
        append(builder, "postal", postal);
        if (location != null) {
            builder.appendQueryParameter("lat", String.valueOf(location.getLatitude()));
            builder.appendQueryParameter("lon", String.valueOf(location.getLongitude()));
        }
        if (mediated) {
            builder.appendQueryParameter("mediated", "1");
        }
        for (Map.Entry<String, String> entry : customParameters.entrySet()) {
            append(builder, entry.getKey(), entry.getValue());
        }
    }

    private static void append(Uri.Builder builder, String key, String value) {
        if (value != null) {
            builder.appendQueryParameter(key, value);
        }
    }
}
