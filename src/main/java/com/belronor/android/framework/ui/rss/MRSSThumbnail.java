package com.belronor.android.framework.ui.rss;

import android.graphics.drawable.BitmapDrawable;

/**
 * The media:thumbnail element of a media RSS item, with its downloaded image.
 */
public class MRSSThumbnail {

    private String url;
    private int height;
    private int width;
    private BitmapDrawable image;

    public MRSSThumbnail(String url, int height, int width) {
        this.url = url;
        this.height = height;
        this.width = width;
    }

    /**
     * @return the url
     */
    public String getUrl() {
        return url;
    }

    /**
     * @return the height
     */
    public int getHeight() {
        return height;
    }

    /**
     * @return the width
     */
    public int getWidth() {
        return width;
    }

    /**
     * @return the downloaded image
     */
    public BitmapDrawable getImage() {
        return image;
    }

    /**
     * @param image the downloaded image to set
     */
    public void setImage(BitmapDrawable image) {
        this.image = image;
    }
}
