/*
 * Phone root view variant with a menu-driven layout over a changing background image. initContent
 * disables control bar holder 2 and sets up a navigation drawer that cannot be swiped open.
 * initNavigationDrawerItems fills that drawer from the configured pages plus fixed entries.
 * getViewForExternalScreen picks a content container for each destination. The drawer callbacks
 * hide the content within bars while the background is switched, then fade the content back in and
 * recompute the background for the current destination.
 */
package com.belronor.android.framework.app.ui;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.animation.AlphaAnimation;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.settings.WSIAppFeedbackSettings;
import com.belronor.android.framework.app.settings.advertising.WSIAppAdvertisingSettings;
import com.belronor.android.framework.app.settings.ui.PageConfiguration;
import com.belronor.android.framework.app.settings.ui.WSIAppUiSettings;
import com.belronor.android.framework.app.ui.navigation.Navigator;
import com.belronor.android.framework.app.ui.widget.drawer.NavigationItemCallback;
import com.belronor.android.framework.wxdata.weather.WeatherInfo;
import com.belronor.android.framework.utils.DestinationEndPoint;
import com.belronor.android.framework.utils.WSIAppComponentsProvider;
import com.belronor.android.weather.R;

class PhoneApplicationRootViewPhoto extends PhoneApplicationRootView {

    PhoneApplicationRootViewPhoto(Activity activity, WSIApp wsiApp, WSIAppComponentsProvider componentsProvider) {
        super(activity, wsiApp, componentsProvider);
    }

    @Override
    protected void initContent() {
        super.initContent();
        setControlBarHolderEnabled(2, false);

        // The transparent scrim leaves the background image visible behind an open drawer, and
        // LOCKED_CLOSED blocks swipe gestures, so the drawer opens only when code asks for it.
        getNavigationDrawerController().setScrimColor(Color.TRANSPARENT);
        getNavigationDrawerController().setHeaderIconInsteadOfLabel();
        getNavigationDrawerController().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    @Override
    protected void initNavigationDrawerItems() {
        // The menu order is fixed: each configured page, then a blank entry with an INVALID
        // destination, then locations, settings, feedback (only when UserVoice is enabled), help
        // and the shared common items.
        for(PageConfiguration pageConfig : mWsiApp.getSettingsManager().getSettings(WSIAppUiSettings.class).
                getPagesConfiguration().getPagesConfiguration()) {
            addNavigationDrawerItem(pageConfig, true);
        }
        addNavigationDrawerItem("", null, DestinationEndPoint.INVALID);

        addNavigationDrawerItem(R.string.locations_title, new NavigationItemCallback() {
            @Override
            public void performAction() {
                mComponentsProvider.getNavigator().navigateTo(DestinationEndPoint.LOCATIONS, null, Navigator.NavigationAction.CLICK_VIA_MENU);
            }
        }, DestinationEndPoint.LOCATIONS);

        addNavigationDrawerItem(R.string.menu_option_settings, new NavigationItemCallback() {
            @Override
            public void performAction() {
                startSettingsScreen();
            }
        }, DestinationEndPoint.SETTINGS_OTHER);

        if (mWsiApp.getSettingsManager().getSettings(WSIAppFeedbackSettings.class).isUserVoiceEnabled()) {
            addNavigationDrawerItem(R.string.help_screen_header_feedback, new NavigationItemCallback() {
                @Override
                public void performAction() {
                    startFeedBackScreen();
                }
            }, DestinationEndPoint.FEEDBACK);
        }

        addNavigationDrawerItem(R.string.menu_option_help, new NavigationItemCallback() {
            @Override
            public void performAction() {
                mComponentsProvider.getNavigator().navigateTo(DestinationEndPoint.HELP, null, Navigator.NavigationAction.CLICK_VIA_MENU);
            }
        }, DestinationEndPoint.HELP);
        addCommonNavigationDrawerItems();
    }

    @Override
    public int getViewForExternalScreen(DestinationEndPoint destinationEndPoint) {
        // Checks run in order and the first match wins. With ads shown and a destination that
        // needs no ads, the result is the container without ads and bars, even if that destination
        // needs a control bar. With ads off and no control bar needed, it is the container without
        // advertising. Otherwise the content stays within bars.
        if (mWsiApp.getSettingsManager().getSettings(WSIAppAdvertisingSettings.class).shouldDisplayAdvertising() &&
                !destinationEndPoint.isAdvertisingRequired()) {
            return R.id.application_root_view_content_without_ads_and_bars;
        }
        if (!destinationEndPoint.isControlBarRequired()) {
            return R.id.application_root_view_content_without_advertising;
        }
        return R.id.application_root_view_content_within_bars;
    }

    @Override
    protected boolean isBackgroundImageChangeAnimated() {
        return true;
    }

    @Override
    protected int getSettingsButtonIcon() {
        return R.drawable.hamburger_icon;
    }

    @Override
    protected void handleWeatherForecastUpdate(WeatherInfo weatherForecast) {
        super.handleWeatherForecastUpdate(weatherForecast);
        // The background is resolved again for the current destination so it can follow the new
        // forecast. The drawer-close path makes the same call with false.
        resolveScreenBackground(mComponentsProvider.getNavigator().getCurrentDestination(), true);
    }

    @Override
    public void onBeforeNavigationDrawerOpened() {
        super.onBeforeNavigationDrawerOpened();
        // The content inside the bars is hidden before the drawer appears, so only the background
        // image shows behind it through the transparent scrim.
        mContentHolderWithinBarsContainer.setVisibility(View.GONE);
        setBackgroundImage(2, false);
    }

    @Override
    public void onNavigationDrawerClosed() {
        super.onNavigationDrawerClosed();
        // Posting defers the fade until the current close handling on the UI thread has finished.
        post(new Runnable() {
            @Override
            public void run() {
                AlphaAnimation alphaAnimationShow = new AlphaAnimation(0.0f, 1.0f);
                alphaAnimationShow.setDuration(300);
                // Fill-before applies the starting alpha of 0 before the 300 ms fade begins, so
                // making the container visible on the next line does not flash it fully opaque.
                alphaAnimationShow.setFillBefore(true);
                mContentHolderWithinBarsContainer.startAnimation(alphaAnimationShow);
                mContentHolderWithinBarsContainer.setVisibility(View.VISIBLE);
                resolveScreenBackground(mComponentsProvider.getNavigator().getCurrentDestination(), false);
            }
        });
    }
}
