// Stand-in for the Brightcove Media API's video (com.brightcove.mobile.mediaapi.model.Video).
package com.brightcove.mobile.mediaapi.model;

import java.util.List;

public class Video {
    private final long id;
    private final String name;
    private final String flvUrl;
    private final List<Rendition> renditions;

    public Video(long id, String name, String flvUrl, List<Rendition> renditions) {
        this.id = id;
        this.name = name;
        this.flvUrl = flvUrl;
        this.renditions = renditions;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getFlvUrl() {
        return flvUrl;
    }

    public List<Rendition> getRenditions() {
        return renditions;
    }
}
