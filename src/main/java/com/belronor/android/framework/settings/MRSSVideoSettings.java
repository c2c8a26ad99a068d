package com.belronor.android.framework.settings;

/**
 * The video feed: MRSS feed url, required video type, polling and the Brightcove token.
 */
public class MRSSVideoSettings {

    private String url;
    private String videoType;
    private String brightcoveToken;
    private Polling polling;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getVideoType() {
        return videoType;
    }

    public void setVideoType(String videoType) {
        this.videoType = videoType;
    }

    public String getBrightcoveToken() {
        return brightcoveToken;
    }

    public void setBrightcoveToken(String brightcoveToken) {
        this.brightcoveToken = brightcoveToken;
    }

    public Polling getPolling() {
        return polling;
    }

    public void setPolling(Polling polling) {
        this.polling = polling;
    }
}
