package com.belronor.android.framework.app.settings;

import com.belronor.android.framework.settings.helpers.ConfigInfo;

/**
 * Whether this is a debug build: the framework's {@link ConfigInfo#DEBUG}.
 */
public class AppConfigInfo extends ConfigInfo {
}
