package com.belronor.android.framework.app.settings.advertising;

/**
 * The advertising of a page: the ad unit its banner is asked for.
 */
public class Advertising {

    private final String mId;

    public Advertising(String id) {
        mId = id;
    }

    public String getId() {
        return mId;
    }
}
