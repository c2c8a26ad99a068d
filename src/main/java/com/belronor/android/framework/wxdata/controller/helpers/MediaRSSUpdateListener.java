package com.belronor.android.framework.wxdata.controller.helpers;

import com.belronor.android.framework.ui.rss.MediaRSSFeed;

/**
 * Listener of the media RSS feed updates made by MediaAccessProvider.
 */
public interface MediaRSSUpdateListener {

    void onPreMediaRSSUpdate();

    void onMediaRSSUpdated(MediaRSSFeed mediaRssFeed);

    void onMediaRSSUpdateFailed();
}
