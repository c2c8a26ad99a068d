package com.belronor.android.framework.ui.rss;

/**
 * The media:content element of a media RSS item.
 */
public class MRSSContent {

    private String url;
    private int fileSize;
    private String type;
    private String medium;
    private boolean isDefault;
    private String expression;
    private int bitrate;
    private int framerate;
    private int samplingrate;
    private int channels;
    private int duration;
    private int height;
    private int width;
    private String lang;

    public MRSSContent(String url, int fileSize, String type, String medium, boolean isDefault,
            String expression, int bitrate, int framerate, int samplingrate, int channels,
            int duration, int height, int width, String lang) {
        this.url = url;
        this.fileSize = fileSize;
        this.type = type;
        this.medium = medium;
        this.isDefault = isDefault;
        this.expression = expression;
        this.bitrate = bitrate;
        this.framerate = framerate;
        this.samplingrate = samplingrate;
        this.channels = channels;
        this.duration = duration;
        this.height = height;
        this.width = width;
        this.lang = lang;
    }

    /**
     * @return the url
     */
    public String getUrl() {
        return url;
    }

    /**
     * @return the media type
     */
    public String getType() {
        return type;
    }

    /**
     * @return the bitrate
     */
    public int getBitrate() {
        return bitrate;
    }
}
