package com.belronor.android.framework.settings;

/**
 * Number of animation frames allowed over WIFI and over a mobile (cell) connection.
 */
public class LoopingRestrictions {

    private int wifi;
    private int mobile;

    public int getWifi() {
        return wifi;
    }

    public void setWifi(int wifi) {
        this.wifi = wifi;
    }

    public int getMobile() {
        return mobile;
    }

    public void setMobile(int mobile) {
        this.mobile = mobile;
    }
}
