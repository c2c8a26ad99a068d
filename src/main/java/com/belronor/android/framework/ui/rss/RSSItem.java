package com.belronor.android.framework.ui.rss;

import java.util.Date;

/**
 * One item of a media RSS feed.
 */
public class RSSItem {

    private String title;
    private String description;
    private Date pubDate;
    private MRSSContent mrssContent;
    private MRSSThumbnail mrssThumbnail;
    private MRSSBrightcoveExtension brightcoveExtension;

    /**
     * @return the title
     */
    public String getTitle() {
        return title;
    }

    /**
     * @param title the title to set
     */
    void setTitle(String title) {
        this.title = title;
    }

    /**
     * @return the description
     */
    public String getDescription() {
        return description;
    }

    /**
     * @param description the description to set
     */
    void setDescription(String description) {
        this.description = description;
    }

    /**
     * @return the publication date
     */
    public Date getPubDate() {
        return pubDate;
    }

    /**
     * @param pubDate the publication date to set
     */
    void setPubDate(Date pubDate) {
        this.pubDate = pubDate;
    }

    /**
     * @return the media content
     */
    public MRSSContent getMrssContent() {
        return mrssContent;
    }

    /**
     * @param mrssContent the media content to set
     */
    void setMrssContent(MRSSContent mrssContent) {
        this.mrssContent = mrssContent;
    }

    /**
     * @return the thumbnail
     */
    public MRSSThumbnail getMrssThumbnail() {
        return mrssThumbnail;
    }

    /**
     * @param mrssThumbnail the thumbnail to set
     */
    void setMrssThumbnail(MRSSThumbnail mrssThumbnail) {
        this.mrssThumbnail = mrssThumbnail;
    }

    /**
     * @return the brightcove extension, or null for a general video feed item
     */
    public MRSSBrightcoveExtension getBrightcoveExtension() {
        return brightcoveExtension;
    }

    /**
     * @param brightcoveExtension the brightcove extension to set
     */
    void setBrightcoveExtension(MRSSBrightcoveExtension brightcoveExtension) {
        this.brightcoveExtension = brightcoveExtension;
    }
}
