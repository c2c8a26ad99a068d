// Stand-in for the legacy Google Ads SDK's com.google.ads.DoubleClickSpec: holds the request settings the
// caller gives.
package com.google.ads;

public class DoubleClickSpec implements AdSpec {

    public enum SizeProfile {
        XL
    }

    final String keyName;
    SizeProfile sizeProfile;

    public DoubleClickSpec(String keyName) {
        this.keyName = keyName;
    }

    public void setSizeProfile(SizeProfile sizeProfile) {
        this.sizeProfile = sizeProfile;
    }
}
