package com.belronor.android.framework.settings;

import com.belronor.android.framework.settings.helpers.AdvertisingType;

/**
 * Advertising of a tab: the provider type, the ad id and the provider's parameters.
 */
public class Advertising {

    private AdvertisingType type = AdvertisingType.UNKNOWN;
    private String id;
    private ConfigParameters adParams;

    public AdvertisingType getType() {
        return type;
    }

    public void setType(AdvertisingType type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public ConfigParameters getAdParams() {
        return adParams;
    }

    public void setAdParams(ConfigParameters adParams) {
        this.adParams = adParams;
    }
}
