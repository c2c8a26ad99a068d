package com.belronor.android.framework.ui.rss;

import java.util.ArrayList;

/**
 * Holds the parsed channel and the items in document order; rssChannel stays null if no channel
 * element was seen.
 */
public class MediaRSSFeed {

    private RSSChannel rssChannel;
    private ArrayList<RSSItem> rssItems;

    public MediaRSSFeed() {
        rssItems = new ArrayList<RSSItem>();
    }

    /**
     * @return the rssChannel
     */
    public RSSChannel getRssChannel() {
        return rssChannel;
    }

    /**
     * @param rssChannel the rssChannel to set
     */
    void setRssChannel(RSSChannel rssChannel) {
        this.rssChannel = rssChannel;
    }

    /**
     * @return the rssItems
     */
    public ArrayList<RSSItem> getRssItems() {
        // Returns the internal list itself, so callers' changes affect the feed.
        return rssItems;
    }

    /**
     * @param rssItem the RSS item to add to the feed
     */
    void addRssItem(RSSItem rssItem) {
        rssItems.add(rssItem);
    }

}
