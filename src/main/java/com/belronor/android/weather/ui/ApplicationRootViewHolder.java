package com.belronor.android.weather.ui;

import com.belronor.android.framework.app.ui.PhoneApplicationRootView;

/**
 * The master activity, which lays out a root view around the screens.
 */
public interface ApplicationRootViewHolder {

    PhoneApplicationRootView getRootView();
}
