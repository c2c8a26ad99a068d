// Stand-in for the legacy Google AdSense for Mobile Apps SDK's com.google.ads.AdSenseSpec: holds the request
// settings the caller gives.
package com.google.ads;

public class AdSenseSpec implements AdSpec {

    public enum AdType {
        TEXT, IMAGE, TEXT_IMAGE
    }

    final String clientId;
    String companyName;
    String appName;
    String keywords;
    String channel;
    AdType adType = AdType.TEXT_IMAGE;
    boolean adTestEnabled;

    public AdSenseSpec(String clientId) {
        this.clientId = clientId;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setAdType(AdType adType) {
        this.adType = adType;
    }

    public void setAdTestEnabled(boolean adTestEnabled) {
        this.adTestEnabled = adTestEnabled;
    }
}
