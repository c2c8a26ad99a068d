// Stand-in for the Brightcove Media API's rendition (com.brightcove.mobile.mediaapi.model.Rendition).
package com.brightcove.mobile.mediaapi.model;

import com.brightcove.mobile.mediaapi.model.enums.VideoCodecEnum;

public class Rendition {
    private final String url;
    private final Integer encodingRate;
    private final VideoCodecEnum videoCodec;

    public Rendition(String url, Integer encodingRate, VideoCodecEnum videoCodec) {
        this.url = url;
        this.encodingRate = encodingRate;
        this.videoCodec = videoCodec;
    }

    public String getUrl() {
        return url;
    }

    public Integer getEncodingRate() {
        return encodingRate;
    }

    public VideoCodecEnum getVideoCodec() {
        return videoCodec;
    }
}
