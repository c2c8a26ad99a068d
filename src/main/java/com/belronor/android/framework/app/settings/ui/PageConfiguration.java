package com.belronor.android.framework.app.settings.ui;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.settings.SettingsManager;
import com.belronor.android.framework.app.settings.advertising.Advertising;
import com.belronor.android.framework.app.settings.advertising.WSIAppAdvertisingSettings;
import com.belronor.android.framework.ui.utils.ResourceUtils;
import com.belronor.android.framework.utils.DestinationEndPoint;

import java.util.Locale;

/**
 * A page of the application: its id ("Home", "Daily"), the screen it opens (the id in capitals), its names (the
 * strings {@code page_name_<id>} and {@code page_short_name_<id>}) and where its advertising goes (its ad position,
 * read by the root views).
 */
public class PageConfiguration {

    private final String mPageId;
    private final int mAdPosition;

    PageConfiguration(String pageId, int adPosition) {
        mPageId = pageId;
        mAdPosition = adPosition;
    }

    String getPageId() {
        return mPageId;
    }

    public DestinationEndPoint getPageEndPoint() {
        return DestinationEndPoint.valueOf(mPageId.toUpperCase(Locale.US));
    }

    public String getPageName(WSIApp app) {
        return ResourceUtils.getString("page_name_" + mPageId.toLowerCase(Locale.US), app);
    }

    public String getShortPageName(WSIApp app) {
        return ResourceUtils.getString("page_short_name_" + mPageId.toLowerCase(Locale.US), app);
    }

    public int getAdPosition() {
        return mAdPosition;
    }

    public Advertising getPageAdvertising(SettingsManager settingsManager) {
        return settingsManager.getSettings(WSIAppAdvertisingSettings.class).getAdvertising();
    }
}
