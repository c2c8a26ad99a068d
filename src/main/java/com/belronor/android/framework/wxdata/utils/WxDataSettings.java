package com.belronor.android.framework.wxdata.utils;

import android.content.Context;

import com.belronor.android.framework.settings.Tabs;

/**
 * The settings the data layer reads.
 */
public interface WxDataSettings {

    /**
     * @return the application's id at the weather service
     */
    String getServiceId();

    Tabs getTabs();

    Context getAppContext();
}
