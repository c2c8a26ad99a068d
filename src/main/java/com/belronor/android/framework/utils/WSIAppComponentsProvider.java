package com.belronor.android.framework.utils;

import com.belronor.android.framework.app.ui.navigation.Navigator;

/**
 * What the screens reach through their host activity.
 */
public interface WSIAppComponentsProvider {

    Navigator getNavigator();

    SnapshotManager getSnapshotManager();
}
