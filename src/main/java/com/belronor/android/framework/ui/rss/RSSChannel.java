package com.belronor.android.framework.ui.rss;

/**
 * The title stays null until the channel's title element closes.
 */
public class RSSChannel {

    private String title;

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
}
