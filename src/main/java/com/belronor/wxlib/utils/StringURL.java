package com.belronor.wxlib.utils;

/**
 * The address of a page or a video, as text.
 */
public class StringURL {

    private final String mUrl;

    public StringURL(String url) {
        mUrl = url;
    }

    @Override
    public String toString() {
        return mUrl;
    }
}
