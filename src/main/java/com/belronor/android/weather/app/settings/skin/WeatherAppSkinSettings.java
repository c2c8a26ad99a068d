package com.belronor.android.weather.app.settings.skin;

import android.graphics.Color;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.settings.skin.SkinHeader;
import com.belronor.android.framework.app.settings.skin.SkinScroll;
import com.belronor.android.framework.utils.DestinationEndPoint;

import java.util.Map;

/**
 * The weather app's skin: the headers of the home page and of the other pages, the tab bar and the scrolling theme.
 * Values: {@code homeHeaderColor}, {@code homeHeaderTextColor}, {@code pageHeaderColor}, {@code pageHeaderTextColor},
 * {@code tabBarColor}, {@code tabSelectedColor}, {@code tabUnselectedColor}, {@code homeShowTabs},
 * {@code corporateLogoBackgroundColor}.
 */
public class WeatherAppSkinSettings {

    private final WSIApp mApp;
    private final SkinHeader mHomeHeader;
    private final SkinHeader mPageHeader;
    private final SkinHeader mTabBar;
    private final SkinScroll mScrollSkin;

    public WeatherAppSkinSettings(WSIApp app, Map<String, String> values) {
        mApp = app;
        mHomeHeader = new SkinHeader(Color.parseColor(values.get("homeHeaderColor")),
                Color.parseColor(values.get("homeHeaderTextColor")));
        mPageHeader = new SkinHeader(Color.parseColor(values.get("pageHeaderColor")),
                Color.parseColor(values.get("pageHeaderTextColor")));
        int tabSelectedColor = Color.parseColor(values.get("tabSelectedColor"));
        mTabBar = new SkinHeader(Color.parseColor(values.get("tabBarColor")), tabSelectedColor);
        mScrollSkin = new SkinScroll(Boolean.parseBoolean(values.get("homeShowTabs")), tabSelectedColor,
                Color.parseColor(values.get("tabUnselectedColor")),
                Color.parseColor(values.get("corporateLogoBackgroundColor")));
    }

    /**
     * @return the skin of the page's header: the home page's or the other pages'; null if the page has no header
     */
    public SkinHeader getHeaderSkin(DestinationEndPoint page) {
        if (!mApp.getUITheme().hasPageHeader(page)) {
            return null;
        }
        return page == DestinationEndPoint.HOME ? mHomeHeader : mPageHeader;
    }

    public SkinHeader getTabBarSkin() {
        return mTabBar;
    }

    public SkinScroll getScrollSkin() {
        return mScrollSkin;
    }
}
