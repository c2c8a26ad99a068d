package com.belronor.android.framework.ui.utils;

/**
 * Name and version of the application, implemented by the Application object.
 */
public interface IApplicationInfo {

    String getAppName();

    String getAppVersion();
}
