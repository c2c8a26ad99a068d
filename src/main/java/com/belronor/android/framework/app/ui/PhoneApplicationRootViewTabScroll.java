/*
 * Builds the phone root view with a bottom tab bar, a header carrying a location label and a menu
 * or back button, a left navigation drawer of locations and app entries, and a corporate logo
 * overlay that fades out on the home page. Once attached, it listens to location settings and
 * rebuilds the drawer and location label whenever the location list or the current location
 * changes. Each navigation event passes through onNavigation, which picks the hamburger or the
 * back arrow from how the page was reached, checks the matching tab, recolors the status bar and
 * refreshes the label. Tab clicks navigate with CLICK_VIA_TAB, and selectTab checks a tab without
 * navigating again by hiding its tag for that moment. The logo fade is armed by
 * setNeedToRunLogoAnimation, played by onResumeHomePage and cancelled by onPauseHomePage.
 */
package com.belronor.android.framework.app.ui;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.settings.WSIAppFeedbackSettings;
import com.belronor.android.framework.app.settings.advertising.Advertising;
import com.belronor.android.framework.app.settings.advertising.WSIAppAdvertisingSettings;
import com.belronor.android.framework.app.settings.location.CurrentLocationChangeListener;
import com.belronor.android.framework.app.settings.location.OnWSIAppLocationListChangedListener;
import com.belronor.android.framework.app.settings.location.WSIAppLocationsSettings;
import com.belronor.android.framework.app.settings.location.WSILocation;
import com.belronor.android.framework.app.settings.skin.SkinHeader;
import com.belronor.android.framework.app.settings.skin.SkinScroll;
import com.belronor.android.framework.app.settings.startup.WSIAppStartupSettings;
import com.belronor.android.framework.app.settings.ui.PageConfiguration;
import com.belronor.android.framework.app.settings.ui.PagesConfigurationHolder;
import com.belronor.android.framework.app.settings.ui.WSIAppUiSettings;
import com.belronor.android.framework.app.ui.navigation.Navigator;
import com.belronor.android.framework.app.ui.widget.MenuButton;
import com.belronor.android.framework.app.ui.widget.drawer.NavigationDrawerController;
import com.belronor.android.framework.app.ui.widget.drawer.NavigationDrawerItem;
import com.belronor.android.framework.app.ui.widget.drawer.NavigationItemCallback;
import com.belronor.android.framework.app.ui.widget.drawer.ScrNavigationDrawerItem;
import com.belronor.android.framework.utils.DestinationEndPoint;
import com.belronor.android.framework.utils.UIUtils;
import com.belronor.android.framework.utils.Ui;
import com.belronor.android.framework.utils.WSIAppComponentsProvider;
import com.belronor.android.framework.utils.WSIAppDisplayMetrics;
import com.belronor.android.weather.R;
import com.belronor.android.weather.app.settings.skin.WeatherAppSkinSettings;
import com.belronor.android.weather.ui.widget.ScrollableNavigationBar;
import com.belronor.android.weather.utils.CustomerValues;
import com.belronor.android.framework.ui.utils.ResourceUtils;
import com.belronor.android.framework.ui.utils.UnitsConvertor;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

class PhoneApplicationRootViewTabScroll extends PhoneApplicationRootView
        implements ScrollableNavigationBar.OnSelectionChangedListener, OnWSIAppLocationListChangedListener,
        CurrentLocationChangeListener
{
    /**
     * Fixes the tab order. Each id is looked up in the pages configuration and also names the tab
     * icon resource, for example "Hourly" becomes "tab_hourly".
     */
    private static final String[] TAB_PAGE_IDS = {"Home", "Hourly", "Daily", "Map"};
    /**
     * Lists the destinations that show the tab holder in standard orientation. Its size of four
     * also caps how many tabs initTabBar adds.
     */
    private static final Set<DestinationEndPoint> PAGE_WITH_TABBAR = new HashSet<DestinationEndPoint>();

    private List<PageConfiguration> mPageConfiguration;
    /**
     * Changed only through setNeedToRunLogoAnimation, which forces it to false when the logo delay
     * is zero. It is cleared again as soon as the animation starts or is dropped, so each request
     * plays the animation at most once.
     */
    private boolean mNeedPlaySwitchAnimation = false;
    /**
     * Kept so that dropLogoAnimationIfNeeded can cancel the tab slide while it is still running.
     */
    private ViewPropertyAnimatorCompat mTabAnimatorCompat;
    /**
     * Kept so that dropLogoAnimationIfNeeded can cancel the logo fade while it is still running.
     */
    private ViewPropertyAnimatorCompat mLogoAnimatorCompat;
    /**
     * Set to null by initTabBar when the skin turns tabs off or the holder view is absent. Every
     * later use checks for null first.
     */
    private ViewGroup mTabHolder;
    private ViewGroup mLogoHolder;
    private RadioGroup mTabGroup;
    private TextView mLocationText;
    private Drawable mGpsLocationDrawable;
    /**
     * Holds the last CLICK_VIA_CARD or CLICK_VIA_TAB action seen on a tab page. Navigations by any
     * other action reuse it to keep the same header button.
     */
    private Navigator.NavigationAction mLastAccessPageAction = Navigator.NavigationAction.NONE;
    /**
     * Read from the startup settings in initLogoHolder. It is the start delay of both logo
     * animations, and a value of zero turns the animation off.
     */
    private int mLogoAnimationDelay;

    static
    {
        PAGE_WITH_TABBAR.add(DestinationEndPoint.HOME);
        PAGE_WITH_TABBAR.add(DestinationEndPoint.DAILY);
        PAGE_WITH_TABBAR.add(DestinationEndPoint.HOURLY);
        PAGE_WITH_TABBAR.add(DestinationEndPoint.MAP);
    }

    PhoneApplicationRootViewTabScroll(Activity activity, WSIApp wsiApp, WSIAppComponentsProvider componentsProvider)
    {
        super(activity, wsiApp, componentsProvider);
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();

        // Change locations listeners
        WSIAppLocationsSettings locationsSettings = mWsiApp.getSettingsManager().getSettings(WSIAppLocationsSettings
                .class);
        // Registration here is paired with the unregistration in onDetachedFromWindow, so the
        // settings hold this view only while it is attached.
        locationsSettings.registerOnLocationListChangedListener(this);
        locationsSettings.registerCurrentLocationChangeListener(this, true);
    }

    @Override
    protected void onDetachedFromWindow()
    {
        WSIAppLocationsSettings locationsSettings = mWsiApp.getSettingsManager().getSettings(WSIAppLocationsSettings
                .class);
        // Both listeners are removed before super.onDetachedFromWindow runs, which mirrors the
        // order used at attach time.
        locationsSettings.unregisterOnLocationListChangedListener(this);
        locationsSettings.unregisterCurrentLocationChangeListener(this);
        super.onDetachedFromWindow();
    }

    @Override
    protected void initContent()
    {
        super.initContent();
        // The status bar starts in the HOME color until the first onNavigation call sets the color
        // for the real page.
        setStatusColor(DestinationEndPoint.HOME);
        setControlBarHolderEnabled(1, true);
        setControlBarHolderEnabled(2, false);
        setAdvertisingHolderEnabled(1, false);
        setAdvertisingHolderEnabled(2, true);

        NavigationDrawerController controller = getNavigationDrawerController();
        controller.setHeaderIconInsteadOfLabel();

        // Must run before any onResumeHomePage call, because that method uses mLogoHolder and
        // mLogoAnimationDelay, which are set here.
        initLogoHolder();

        DrawerLayout drawerLayout = (DrawerLayout) Ui.viewById(this, R.id
                .application_root_view_content_without_bars);
        // This is the same DrawerLayout that createNavigationDrawerController wraps, so the
        // listener sees that controller's drawer.
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener()
        {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset)
            {
                //ignore
            }

            @Override
            public void onDrawerOpened(View drawerView)
            {
            }

            @Override
            public void onDrawerClosed(View drawerView)
            {
                mNavigationDrawerAdapter.notifyDataSetChanged();
            }

            @Override
            public void onDrawerStateChanged(int newState)
            {
                // Checked state is set only when the drawer starts settling into open or closed.
                // The first drawer row whose location equals the current location is checked, and
                // the loop returns on that match. If there is no match or no current location, row
                // 0 is checked; initNavigationDrawerItems always puts the GPS entry there. Only
                // rows made by the four-argument addNavigationDrawerItem carry a location.
                mNavigationDrawerAdapter.notifyDataSetChanged();
                if (newState == DrawerLayout.STATE_SETTLING)
                {
                    WSILocation currentLocation = mLocationsSettings.getCurrentLocation();
                    for(int i = 0; i < mNavigationDrawerItems.size(); ++i)
                    {
                        if(currentLocation != null
                                && currentLocation.equals(mNavigationDrawerItems.get(i).getLocation()))
                        {
                            getNavigationDrawerController().setItemChecked(i, true);
                            return;
                        }
                    }
                    getNavigationDrawerController().setItemChecked(0, true);
                }
            }
        });
    }

    @Override
    protected void initMenuButton()
    {
        super.initMenuButton();
        mMenuButton.setMenuIconInsteadOfLabel();
        mMenuButton.setHeadlineBadgeVisible(View.INVISIBLE);
    }

    @Override
    protected void initLayoutForScreenOrientation(int orientation)
    {
        super.initLayoutForScreenOrientation(orientation);
        // The current destination decides both whether header holder 1 is shown and whether the
        // tab holder is shown.
        DestinationEndPoint currentDestination = mComponentsProvider.getNavigator().getCurrentDestination();

        int tabHolderVisibility = View.GONE;
        // In any orientation other than the standard one, tabHolderVisibility stays GONE, so tabs
        // are hidden even on the four tab pages.
        if (orientation == CustomerValues.APP_CFG_ORIENTATION_STANDARD)
        {
            if (mWsiApp.getUITheme().hasPageHeader(currentDestination))
            {
                changeViewVisibilityIfNesessary(mEnabledControlBarHolders.get(1),
                    View.VISIBLE);
            }
            tabHolderVisibility = PAGE_WITH_TABBAR.contains(currentDestination) ? View.VISIBLE : View.GONE;
        }
        if (mTabHolder != null)
        {
            mTabHolder.setVisibility(tabHolderVisibility);
        }
    }

    /**
     * Checks run in a fixed order. MAP and TRAFFIC always sit under the top bar. Pages with a
     * themed header go within the bars. After that, advertising decides. For example, a page with
     * no header that does not require an ad, while ads are enabled, returns
     * content_without_ads_and_bars.
     */
    @Override
    public int getViewForExternalScreen(DestinationEndPoint endPoint)
    {
        if (endPoint == DestinationEndPoint.MAP || endPoint == DestinationEndPoint.TRAFFIC)
        {
            return R.id.application_root_view_under_top;
        }
        if (mWsiApp.getUITheme().hasPageHeader(endPoint))
        {
            return R.id.application_root_view_content_within_bars;
        }
        WSIAppAdvertisingSettings advertisingSettings = mWsiApp.getSettingsManager().getSettings
                (WSIAppAdvertisingSettings.class);
        // A page needs neither a control bar nor navigation control to reach
        // content_without_advertising. Otherwise it falls through to within_bars.
        if (advertisingSettings.shouldDisplayAdvertising() && !endPoint.isAdvertisingRequired())
        {
            return R.id.application_root_view_content_without_ads_and_bars;
        }
        else if (!endPoint.isControlBarRequired() && !endPoint.isNavigationControlRequired())
        {
            return R.id.application_root_view_content_without_advertising;
        }
        else
        {
            return R.id.application_root_view_content_within_bars;
        }
    }

    /**
     * Maps the page's ad position to an ad. Position 1 always gets the page ad. Position 2 gets it
     * everywhere except MAP. Position 3 gets it everywhere except HOURLY and DAILY. Any other
     * value returns null. For example, position 3 on DAILY yields null.
     */
    @Override
    protected Advertising getAdvertising(PageConfiguration pageDefinition, DestinationEndPoint pageEndPoint)
    {
        switch (pageDefinition.getAdPosition())
        {
            case 1:
                return pageDefinition.getPageAdvertising(mWsiApp.getSettingsManager());
            case 2:
                if (pageEndPoint != DestinationEndPoint.MAP)
                {
                    return pageDefinition.getPageAdvertising(mWsiApp.getSettingsManager());
                }
                return null;
            case 3:
                if (pageEndPoint != DestinationEndPoint.HOURLY && pageEndPoint != DestinationEndPoint.DAILY)
                {
                    return pageDefinition.getPageAdvertising(mWsiApp.getSettingsManager());
                }
                return null;
            default:
                return null;
        }
    }

    @Override
    public void onNavigation(DestinationEndPoint pageEndPoint)
    {
        super.onNavigation(pageEndPoint);

        // Ad holder 1 is disabled again after super.onNavigation, keeping the layout chosen in
        // initContent for every page.
        setAdvertisingHolderEnabled(1, false);

        SkinHeader headerSkin = pageEndPoint.getHeaderSkinSettings((WeatherAppSkinSettings) mWsiApp.getSettingsManager
                ().getSettings(WeatherAppSkinSettings.class));
        // When a destination has no header skin, the label keeps its previous text color.
        if (headerSkin != null)
        {
            mLocationText.setTextColor(headerSkin.textColor);
        }

        switch (pageEndPoint)
        {
            case HOME:
                setNavigationRoot();
                break;
            case MAP:
            case DAILY:
            case HOURLY:
                // A card click shows the back arrow and a tab click shows the hamburger, and each
                // is remembered. Any other action reuses the remembered one. For example, DAILY
                // opened from a card shows the back arrow. HOURLY then opened from a tab shows the
                // hamburger. Coming back to DAILY by another action still shows the hamburger,
                // because CLICK_VIA_TAB was the last one remembered.
                Navigator.NavigationAction navigationAction = mComponentsProvider.getNavigator().getAction();
                if (navigationAction == Navigator.NavigationAction.CLICK_VIA_CARD)
                {
                    mLastAccessPageAction = navigationAction;
                    setBackArrow();
                }
                else if (navigationAction == Navigator.NavigationAction.CLICK_VIA_TAB)
                {
                    mLastAccessPageAction = navigationAction;
                    setNavigationRoot();
                }
                else
                {
                    if (mLastAccessPageAction == Navigator.NavigationAction.CLICK_VIA_TAB)
                    {
                        setNavigationRoot();
                    }
                    else
                    {
                        setBackArrow();
                    }

                }
                break;
            default:
                setBackArrow();
                break;
        }
        // Checks the tab for this page without triggering another navigation. On pages with no
        // tab, the previous check is left as it was.
        selectTab(pageEndPoint);

        int locationTextVisibility = View.VISIBLE;
        // Only TRAFFIC hides the location label. INVISIBLE keeps the space it takes in the header.
        switch (pageEndPoint)
        {
            case TRAFFIC:
                locationTextVisibility = View.INVISIBLE;
                break;
        }
        // mLocationText is assigned only in initLocationBar, so that method must have run with a
        // non-null header before the first navigation.
        mLocationText.setVisibility(locationTextVisibility);
        setStatusColor(pageEndPoint);
        updateLocationBar();
    }

    /**
     * Shows the home click area, hides the pages click area, and makes the menu button toggle the
     * drawer. Both click areas forward to the menu button, so this listener is what a header tap
     * runs.
     */
    private void setNavigationRoot()
    {
        Ui.viewById(this, R.id.home_header_menu_click).setVisibility(View.VISIBLE);
        Ui.viewById(this, R.id.pages_header_menu_click).setVisibility(View.GONE);

        mMenuButton.setMenuButtonIcon(R.drawable.scr_hamburger_menu);
        mMenuButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                getNavigationDrawerController().toggle(getActivity());
            }
        });
    }

    /**
     * The opposite of setNavigationRoot. Here the menu button pops the navigator back stack with
     * an empty result Bundle.
     */
    private void setBackArrow()
    {
        Ui.viewById(this, R.id.pages_header_menu_click).setVisibility(View.VISIBLE);
        Ui.viewById(this, R.id.home_header_menu_click).setVisibility(View.GONE);

        mMenuButton.setMenuButtonIcon(R.drawable.scr_back_arrow_button);
        mMenuButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Bundle navigationResult = new Bundle(1);
                mComponentsProvider.getNavigator().popBackStack(navigationResult);
            }
        });
    }

    /**
     * MAP uses a fixed left-aligned logo. Every other destination uses the station's configured
     * logo.
     */
    @Override
    public int getLogoResourceId(DestinationEndPoint destinationEndPoint)
    {
        if (destinationEndPoint == DestinationEndPoint.MAP)
        {
            return R.drawable.leftlogo;
        }

        return mWsiApp.getStationConfig().logo;
    }

    /**
     * HOME takes its color from the header skin, and every other page gets black. The color is
     * applied only on Lollipop and later, and only when MANAGE_STATUS_BAR is set. Drawing system
     * bar backgrounds must be on and translucent status must be off for setStatusBarColor to take
     * effect.
     */
    private void setStatusColor(DestinationEndPoint pageEndPoint)
    {
        int color = Color.BLACK;
        if (pageEndPoint == DestinationEndPoint.HOME)
        {
            WeatherAppSkinSettings settings = (WeatherAppSkinSettings) mWsiApp.getSettingsManager().getSettings
                    (WeatherAppSkinSettings.class);
            SkinHeader headerSkin = pageEndPoint.getHeaderSkinSettings(settings);
            color = headerSkin.color;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && WSIAppDisplayMetrics.MANAGE_STATUS_BAR)
        {
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(color);
        }
    }

    /**
     * Builds the drawer text for one location. A null location gets the resource label used for
     * the current-location row. For an aliased location, the first line is the short description
     * and the second line is the long description, at 75% size in the muted line-2 color. For
     * example, "Home" plus "\nSpringfield, IL" gives a first span of 0 to 4 and a second span of 4
     * to 20. With no alias, the second text is empty and its spans have zero length.
     */
    private CharSequence getLocationDescription(final WSILocation wsiLocation)
    {
        if (wsiLocation == null)
        {
            return getResources().getString(R.string.alert_current_location_item);
        }
        else
        {
            String visibleDesc = wsiLocation.getLongDescription(false);
            String realDesc = "";
            if (wsiLocation.hasAlias())
            {
                realDesc = "\n" + visibleDesc;
                visibleDesc = wsiLocation.getShortDescription();
            }
            int secondLineColor = ContextCompat.getColor(getContext(), R.color.menu_location_line2);
            int firstLineLen = visibleDesc.length();
            int secondLineLen = realDesc.length();
            SpannableString string = new SpannableString(visibleDesc + realDesc);
            // The app font span covers only the first line.
            string.setSpan(WSIAppFragmentActivity.getAppFont(null), 0, firstLineLen, 0);
            string.setSpan(new RelativeSizeSpan(0.75f), firstLineLen, firstLineLen + secondLineLen, 0);
            string.setSpan(new ForegroundColorSpan(secondLineColor), firstLineLen, firstLineLen + secondLineLen, 0);
            return string;
        }
    }

    @Override
    protected void initNavigationDrawerItems()
    {
        // The drawer is built in a fixed order. The GPS entry comes first at index 0, which the
        // drawer listener relies on. Each stationary location follows behind its own spacer. Then
        // come a spacer, Settings, a spacer, Feedback if UserVoice is on, a spacer, Help, the
        // common items, and finally a refresh of the location label.
        getNavigationDrawerController().setGravity(Gravity.LEFT);
        WSIAppLocationsSettings locationsSettings = mWsiApp.getSettingsManager().getSettings(WSIAppLocationsSettings
                .class);
        // Passing null returns the current-location label, which is used for the GPS row.
        CharSequence gpsLocationDescription = getLocationDescription(null);
        NavigationDrawerItem item = addNavigationDrawerItem(gpsLocationDescription,
                new LocationNavItemCallback(null), DestinationEndPoint.LOCATIONS);
        item.setDrawerLeftIconId(R.drawable.gpslocation);
        item.setType(3);

        for (WSILocation wsiLocation : locationsSettings.getStationaryLocations())
        {
            // Spacer rows have an empty title, no callback and an INVALID endpoint. Only their
            // margins differ.
            addNavigationDrawerItem("", null, DestinationEndPoint.INVALID,
                    R.dimen.navdrawer_item_margin_left, -1);

            CharSequence locationDescription = getLocationDescription(wsiLocation);
            NavigationItemCallback callback = new LocationNavItemCallback(wsiLocation);
            item = addNavigationDrawerItem(locationDescription, callback, DestinationEndPoint.LOCATIONS, wsiLocation);
            // Stationary rows pass -1 as the left icon id instead of a drawable id, unlike the GPS
            // row.
            item.setDrawerLeftIconId(-1);

        }
        addNavigationDrawerItem("", null, DestinationEndPoint.INVALID);
        addNavigationDrawerItem(R.string.menu_option_settings, new NavigationItemCallback()
        {
            @Override
            public void performAction()
            {
                startSettingsScreen();
            }
        }, DestinationEndPoint.SETTINGS_OTHER)
                .setDrawerLeftIconId(R.drawable.scr_settings);
        addNavigationDrawerItem("", null, DestinationEndPoint.INVALID, R.dimen
                .navdrawer_item_margin_left_with_icon,
                -1);

        WSIAppFeedbackSettings feedbackSettings = mWsiApp.getSettingsManager().getSettings(WSIAppFeedbackSettings
                .class);
        if (feedbackSettings.isUserVoiceEnabled())
        {

            addNavigationDrawerItem(R.string.help_screen_header_feedback, new NavigationItemCallback()
            {
                @Override
                public void performAction()
                {
                    startFeedBackScreen();
                }
            }, DestinationEndPoint.FEEDBACK).setDrawerLeftIconId(R.drawable.scr_feedback);
        }
        addNavigationDrawerItem("", null, DestinationEndPoint.INVALID, R.dimen
                .navdrawer_item_margin_left_with_icon,
                -1);
        // Implement help drawer item
        addNavigationDrawerItem(R.string.help_screen_header, new NavigationItemCallback()
        {
            @Override
            public void performAction()
            {
                mComponentsProvider.getNavigator().navigateTo(DestinationEndPoint.HELP, null, Navigator
                                .NavigationAction
                                .CLICK_VIA_MENU);
            }
        }, DestinationEndPoint.HELP).setDrawerLeftIconId(R.drawable.scr_info);
        addCommonNavigationDrawerItems();
        updateLocationBar();
    }

    /**
     * Every drawer row, whichever overload adds it, is a ScrNavigationDrawerItem appended to
     * mNavigationDrawerItems in call order.
     */
    @Override
    protected NavigationDrawerItem addNavigationDrawerItem(CharSequence title, NavigationItemCallback callback,
                                                           DestinationEndPoint endPoint)
    {
        ScrNavigationDrawerItem navItem = new ScrNavigationDrawerItem(title, callback, endPoint);
        mNavigationDrawerItems.add(navItem);
        return navItem;
    }

    /**
     * Used only for stationary location rows. The location stored here is what the drawer listener
     * compares with the current location.
     */
    private NavigationDrawerItem addNavigationDrawerItem(CharSequence title, NavigationItemCallback callback,
                                                         DestinationEndPoint endPoint, WSILocation wsiLocation)
    {
        ScrNavigationDrawerItem navItem = new ScrNavigationDrawerItem(title, callback, endPoint);
        navItem.setLocation(wsiLocation);
        mNavigationDrawerItems.add(navItem);
        return navItem;
    }

    /**
     * Used for spacer rows. It takes a left margin resource id and passes -1 as the bottom margin.
     */
    private NavigationDrawerItem addNavigationDrawerItem(CharSequence title, NavigationItemCallback callback,
                                                         DestinationEndPoint endPoint,
                                                         int leftMargin, int bottomMargin)
    {
        NavigationDrawerItem navItem = new ScrNavigationDrawerItem(title, callback, endPoint);
        navItem.setMarginsLeftBottom(leftMargin, bottomMargin);
        mNavigationDrawerItems.add(navItem);
        return navItem;
    }

    /**
     * Runs when a location row is tapped. With no location it makes GPS the current location;
     * otherwise it makes its stored stationary location the current one.
     */
    public class LocationNavItemCallback implements NavigationItemCallback
    {
        final WSILocation mWSILocation;

        LocationNavItemCallback(WSILocation wsiLocation)
        {
            mWSILocation = wsiLocation;
        }

        @Override
        public void performAction()
        {
            WSIAppLocationsSettings locationsSettings = mWsiApp.getSettingsManager().getSettings
                    (WSIAppLocationsSettings.class);
            if (mWSILocation == null)
            {
                locationsSettings.setGPSLocationAsCurrent();
            }
            else
            {
                locationsSettings.setStationaryLocationAsCurrent(mWSILocation);
            }
        }
    }

    /**
     * Left empty because the checked drawer row is chosen by the drawer state listener in
     * initContent from the current location, not from the page.
     */
    @Override
    protected void setSelectedNavigationDrawerItem(DestinationEndPoint pageEndPoint)
    {
    }

    /**
     * Ignores the endpoint and keeps the alerts badge hidden.
     */
    @Override
    protected void updateHeadlineBadgeVisibility(DestinationEndPoint endPoint)
    {
        // Alerts are hidden
        if (mMenuButton != null)
        {
            mMenuButton.setHeadlineBadgeVisible(View.INVISIBLE);
        }
    }

    @Override
    protected NavigationDrawerController createNavigationDrawerController()
    {
        DrawerLayout drawerLayout = (DrawerLayout) Ui.viewById(this, R.id.application_root_view_content_without_bars);
        return new NavigationDrawerController(drawerLayout, R.id.application_root_view_drawer_content,
                R.layout.drawer_list_header_scroller);
    }

    /**
     * Works only with a non-null header, and it sets mMenuButton, mLocationText,
     * mGpsLocationDrawable and the tab bar. It hides the header's own logo and menu button and
     * uses the root's page_header_menu instead. Both header click areas call that button's current
     * listener, so they follow setNavigationRoot or setBackArrow.
     */
    @Override
    protected void initLocationBar(View pageHeader)
    {
        if (pageHeader != null)
        {
            Ui.viewById(pageHeader, R.id.station_logo).setVisibility(View.GONE);
            Ui.viewById(pageHeader, R.id.menu_button).setVisibility(View.GONE);

            mMenuButton = (MenuButton) Ui.viewById(this, R.id.page_header_menu);

            UIUtils.OnClickListener menuClickListener = new UIUtils.OnClickListener()
            {
                @Override
                public void onClickDelay(View v)
                {
                    mMenuButton.callOnClick();
                }
            };

            Ui.viewById(this, R.id.home_header_menu_click).setOnClickListener(menuClickListener);
            Ui.viewById(this, R.id.pages_header_menu_click).setOnClickListener(menuClickListener);

            UIUtils.OnClickListener navigationDrawerClickHandler = new UIUtils.OnClickListener()
            {
                @Override
                public void onClickDelay(View v)
                {
                    getNavigationDrawerController().toggle(getActivity());
                }
            };
            // Tapping the header icon always toggles the drawer, whatever the menu button
            // currently shows.
            Ui.viewById(this, R.id.page_header_icon_click).setOnClickListener(navigationDrawerClickHandler);

            View locationBarHolder = Ui.viewById(pageHeader, R.id.location_bar_holder);
            if (locationBarHolder != null)
            {
                // The header's own location bar is hidden because the root's page_header_location
                // label takes its place.
                locationBarHolder.setVisibility(View.GONE);
            }

            mLocationText = (TextView) Ui.viewById(this, R.id.page_header_location);

            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gpslocation);
            // Halves the GPS icon with integer division and no filtering. For example, a 48 by 48
            // bitmap becomes 24 by 24.
            Bitmap bitmapResized = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2,
                false); // to prevent big view

            mGpsLocationDrawable = new BitmapDrawable(getResources(), bitmapResized);

            Ui.viewById(this, R.id.page_header_find_click).setOnClickListener(new UIUtils.OnClickListener()
            {
                @Override
                public void onClickDelay(View view)
                {
                    // The capacity of 1 is only a starting size. The Bundle grows to hold the
                    // three flags that configure the location search screen.
                    Bundle bundle = new Bundle(1);
                    bundle.putBoolean("param_show_nickname_editor", true);
                    bundle.putBoolean("param_add_recent_locations", true);
                    bundle.putBoolean("location_set_as_current_key", true);
                    mComponentsProvider.getNavigator().navigateTo(DestinationEndPoint.LOCATION_SEARCH,
                            bundle, Navigator.NavigationAction.CLICK_VIA_MENU);
                }
            });
            initTabBar();
        }
    }

    @Override
    public void updateLocationBarText(String currentLocation)
    {
        // Expects a non-null string. An empty one is ignored, so the label keeps its previous
        // text.
        if (!currentLocation.isEmpty())
        {
            mLocationText.setText(currentLocation);
        }
    }

    @Override
    public void onSelectionChanged(int newPageIndex)
    {
        // Indexes outside the page configuration list are ignored. Valid ones navigate with
        // CLICK_VIA_MENU, which onNavigation treats like any non-card, non-tab action.
        if ((newPageIndex >= 0) && (newPageIndex < mPageConfiguration.size()))
        {
            PageConfiguration pageDefinition = mPageConfiguration.get(newPageIndex);
            mComponentsProvider.getNavigator().navigateTo(pageDefinition.getPageEndPoint(),
                    null,
                    Navigator.NavigationAction.CLICK_VIA_MENU);
        }
    }

    //region: OnLocationListener

    @Override
    public void onWSIAppLocationListChanged(int oldSize, int newSize)
    {
        // The old and new sizes are unused. Every change rebuilds the drawer and refreshes the
        // label.
        initNavigationDrawer();
        updateLocationBar();
    }

    //endregion

    @Override
    public void onCurrentLocationChanged(WSILocation newLocation)
    {
        // The rebuild is posted to run later on the view's UI thread instead of inside the
        // listener call.
        post(new Runnable()
        {
            @Override
            public void run()
            {
                initNavigationDrawer();
                updateLocationBar();
            }
        });
    }

    /**
     * Compares each tab's tag with the endpoint by reference, which works for enum constants. It
     * stops at the first match.
     */
    private void selectTab(DestinationEndPoint endPoint)
    {
        if (mTabGroup != null)
        {
            int childCount = mTabGroup.getChildCount();
            for (int i = 0; i != childCount; i++)
            {
                RadioButton child = (RadioButton) mTabGroup.getChildAt(i);
                if (endPoint == child.getTag())
                {
                    // Clear the tag while checking so the checked-change listener does not navigate
                    Object tag = child.getTag();
                    // With the tag set to null, the checked-change listener's instanceof test
                    // fails, so checking the tab does not navigate. The tag is put back afterwards
                    // for later clicks and calls.
                    child.setTag(null);
                    child.setChecked(true);
                    child.setTag(tag);
                    break;
                }
            }
        }
    }

    private void initLogoHolder()
    {
        WeatherAppSkinSettings skinSettings = (WeatherAppSkinSettings) mWsiApp.getSettingsManager().getSettings
                (WeatherAppSkinSettings.class);
        SkinScroll skin = skinSettings.getScrollSkin();

        mLogoHolder = (ViewGroup) Ui.viewById(this, R.id.application_corporate_logo_bottom_holder);
        View logoLayout = Ui.viewById(mLogoHolder, R.id.corporate_logo_layout);
        logoLayout.setBackgroundColor(skin.corporateLogoBackgroundColor.value);

        WSIAppStartupSettings startupSettings = (WSIAppStartupSettings) mWsiApp.getSettingsManager().getSettings
                (WSIAppStartupSettings.class);
        // A display time of zero makes setNeedToRunLogoAnimation ignore every request to play the
        // logo animation.
        mLogoAnimationDelay = startupSettings.getCorporateLogoDisplayTime();
    }

    private void initTabBar()
    {
        WeatherAppSkinSettings skinSettings = (WeatherAppSkinSettings) mWsiApp.getSettingsManager().getSettings
                (WeatherAppSkinSettings.class);
        SkinScroll skin = skinSettings.getScrollSkin();

        mTabHolder = (ViewGroup) Ui.viewById(this, R.id.application_tab_bottom_holder);
        mTabGroup = (RadioGroup) Ui.viewById(mTabHolder, R.id.tab_group_holder);
        // When the skin hides tabs, both fields become null. selectTab,
        // initLayoutForScreenOrientation and the logo methods then skip all tab work.
        if (!skin.homeShowTabs.value || mTabHolder == null)
        {
            mTabGroup = null;
            mTabHolder = null;
            return;
        }

        mTabHolder.setVisibility(View.VISIBLE);
        // Clears earlier tabs so that running this again does not add duplicates.
        mTabGroup.removeAllViews();

        mTabGroup.setBackgroundColor(skinSettings.getTabBarSkin().color);

        // ColorStateList uses the first state set that matches. A checked tab gets the selected
        // color, and the empty set catches every other state.
        int[][] states = new int[][]{
            new int[]{android.R.attr.state_checked},
            new int[]{}
        };
        int[] colors = new int[]{
            skin.tabSelectedColor.value,
            skin.tabUnselectedColor.value
        };
        ColorStateList sList = new ColorStateList(states, colors);

        int count = 0;
        // A weight of 1 on every tab makes the tabs share the group's width equally.
        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT,
            RadioGroup.LayoutParams.WRAP_CONTENT, 1.f);

        Navigator navigator = mComponentsProvider.getNavigator();
        WSIAppUiSettings uiSettings = mWsiApp.getSettingsManager().getSettings(WSIAppUiSettings.class);
        PagesConfigurationHolder pagesConfigurationHolder = uiSettings.getPagesConfiguration();
        for (String tabPageId : TAB_PAGE_IDS)
        {
            PageConfiguration pageDefinition = pagesConfigurationHolder.getPageDefinition(tabPageId);

            String name = pageDefinition.getShortPageName(mWsiApp);

            RadioButton radioButton = new RadioButton(mTabGroup.getContext());
            // If a page has no icon resource, its tab is skipped entirely and not counted.
            Drawable drawableIcon = ResourceUtils.getResourceDrawable("tab_" + tabPageId.toLowerCase(Locale.US),
                getContext());

            if (drawableIcon != null)
            {
                if (drawableIcon != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                {
                    drawableIcon.setTintMode(PorterDuff.Mode.MULTIPLY);
                    drawableIcon.setTintList(sList);
                }
                else
                {
                    drawableIcon = DrawableCompat.wrap(drawableIcon);
                    DrawableCompat.setTintList(drawableIcon.mutate(), sList);
                    DrawableCompat.setTintMode(drawableIcon.mutate(), PorterDuff.Mode.MULTIPLY);
                }

                // On Lollipop and later a null button drawable removes the radio circle. Before
                // that, an empty StateListDrawable is set instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                {
                    radioButton.setButtonDrawable(null);
                }
                else
                {
                    StateListDrawable stateListDrawable = new StateListDrawable();
                    radioButton.setButtonDrawable(stateListDrawable);
                }

                int pad = UnitsConvertor.convertDipToPx(5);
                radioButton.setPadding(0, pad, 0, pad);
                // The tinted icon sits above the label, and the label uses the same selected and
                // unselected colors.
                radioButton.setCompoundDrawablesWithIntrinsicBounds(null, drawableIcon, null, null);
                radioButton.setBackgroundResource(R.drawable.ripple_white_borderless);
                radioButton.setGravity(Gravity.CENTER);
                radioButton.setTextColor(sList);
                radioButton.setText(name);

                // The endpoint tag is what the checked-change listener navigates to and what
                // selectTab matches against.
                radioButton.setTag(pageDefinition.getPageEndPoint());
                mTabGroup.addView(radioButton, params);
                ++count;
                // Adding stops once four tabs exist, the size of PAGE_WITH_TABBAR.
                if (count == PAGE_WITH_TABBAR.size())
                {
                    break;
                }
            }
        }

        // With no tabs added, no listener is attached.
        if (count == 0)
        {
            return;
        }

        mTabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                if (checkedId != View.NO_ID)
                {
                    RadioButton radioButton = (RadioButton) Ui.viewById(group, checkedId);
                    // Navigates only when the button is checked and still carries an endpoint tag.
                    // CLICK_VIA_TAB makes onNavigation show the hamburger.
                    if (radioButton.isChecked() && radioButton.getTag() instanceof DestinationEndPoint)
                    {
                        DestinationEndPoint pageEndPoint = (DestinationEndPoint) radioButton.getTag();
                        navigator.navigateTo(pageEndPoint, null, Navigator.NavigationAction.CLICK_VIA_TAB);
                    }
                }
            }
        });
    }

    private void updateLocationBar()
    {
        WSIAppLocationsSettings settings = mWsiApp.getSettingsManager().getSettings(WSIAppLocationsSettings.class);
        WSILocation currentLocation = settings.getCurrentLocation();
        DestinationEndPoint currentPageEndPoint = mComponentsProvider.getNavigator().getCurrentDestination();
        // On the alert details page the label is left untouched. A null current location also
        // leaves both the text and the icon unchanged.
        if (currentPageEndPoint == DestinationEndPoint.HEADLINE_ALERT_DETAILS)
        {
            return;
        }
        if (currentLocation != null)
        {
            String shortDescription = currentLocation.getShortDescription();
            // The short description is upper-cased with the device's default locale.
            mLocationText.setText(shortDescription.toUpperCase(Locale.getDefault()));

            if (currentLocation.isGPSLocation())
            {
                WeatherAppSkinSettings weatherAppSkinSettings = (WeatherAppSkinSettings) mWsiApp.getSettingsManager()
                        .getSettings(WeatherAppSkinSettings.class);
                // The GPS icon is tinted in MULTIPLY mode with the current page's header text
                // color. Without a header skin, the previous tint is kept.
                SkinHeader skinHeader = currentPageEndPoint.getHeaderSkinSettings(weatherAppSkinSettings);
                if (skinHeader != null)
                {
                    int[][] states = new int[][]{new int[]{}};
                    int[] colors = new int[]{skinHeader.textColor};
                    ColorStateList sList = new ColorStateList(states, colors);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    {
                        mGpsLocationDrawable.setTintList(sList);
                        mGpsLocationDrawable.setTintMode(PorterDuff.Mode.MULTIPLY);
                    }
                    else
                    {
                        // Before Lollipop, the wrapped drawable replaces the field, so later calls
                        // tint the same wrapper.
                        mGpsLocationDrawable = DrawableCompat.wrap(mGpsLocationDrawable);
                        DrawableCompat.setTintList(mGpsLocationDrawable.mutate(), sList);
                        DrawableCompat.setTintMode(mGpsLocationDrawable.mutate(), PorterDuff.Mode.MULTIPLY);
                    }
                }

                mLocationText.setCompoundDrawablesWithIntrinsicBounds(mGpsLocationDrawable,
                    null, null, null);
                // The padding of 10 is in raw pixels. The non-GPS branch resets it to 0 and
                // removes the icon.
                mLocationText.setCompoundDrawablePadding(10);
            }
            else
            {
                mLocationText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                mLocationText.setCompoundDrawablePadding(0);
            }
        }
    }

    /**
     * Works only when the flag is set, and it clears the flag first so the animation is not
     * replayed. The logo is shown on top. If tabs exist, they are pushed down by their height and
     * slide back over 1000 ms while the logo fades over the same time, both after
     * mLogoAnimationDelay. For example, with a delay of 2000 the logo stays for 2 s and is gone at
     * 3 s.
     */
    private void startLogoAnimationIfNeeded()
    {
        if (mTabHolder != null && mNeedPlaySwitchAnimation)
        {
            setNeedToRunLogoAnimation(false);

            mLogoHolder.setAlpha(1.f);
            mLogoHolder.setVisibility(View.VISIBLE);
            mLogoHolder.bringToFront();

            mTabHolder.setVisibility(View.GONE);
            // If the tab holder has not been laid out yet, its height is 0 and the slide has no
            // visible offset.
            mTabHolder.setTranslationY(mTabHolder.getHeight());
            mTabHolder.setVisibility(View.VISIBLE);

            mTabAnimatorCompat = ViewCompat.animate(mTabHolder)
                    .setDuration(1000)
                    .translationY(0.f)
                    .setStartDelay(mLogoAnimationDelay);
            mTabAnimatorCompat.start();

            mLogoAnimatorCompat = ViewCompat.animate(mLogoHolder).
                    setDuration(1000)
                    .alpha(0.f)
                    .withEndAction(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Once the fade ends, the fully transparent logo holder is set to
                            // GONE.
                            mLogoHolder.setVisibility(View.GONE);

                        }
                    })
                    .setStartDelay(mLogoAnimationDelay);
            mLogoAnimatorCompat.start();
        }
        else
        {
            // Without tabs, only the logo fade runs, with the same duration and delay.
            if (mNeedPlaySwitchAnimation)
            {
                setNeedToRunLogoAnimation(false);
                mLogoHolder.setAlpha(1.f);
                mLogoHolder.setVisibility(View.VISIBLE);
                mLogoHolder.bringToFront();

                mLogoAnimatorCompat = ViewCompat.animate(mLogoHolder).
                        setDuration(1000)
                        .alpha(0.f)
                        .withEndAction(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                mLogoHolder.setVisibility(View.GONE);

                            }
                        })
                        .setStartDelay(mLogoAnimationDelay);
                mLogoAnimatorCompat.start();
            }
        }
    }

    /**
     * Does nothing unless an animation was pending. Otherwise it cancels both animators when they
     * exist, hides the logo at full alpha and shows the tabs if there are any.
     */
    private void dropLogoAnimationIfNeeded()
    {
        if (mNeedPlaySwitchAnimation)
        {
            setNeedToRunLogoAnimation(false);

            if (mTabAnimatorCompat != null)
            {
                mTabAnimatorCompat.cancel();
            }
            if (mLogoAnimatorCompat != null)
            {
                mLogoAnimatorCompat.cancel();
            }

            mLogoHolder.setAlpha(1.f);
            mLogoHolder.setVisibility(View.GONE);
            if (mTabHolder != null)
            {
                mTabHolder.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onResumeHomePage()
    {
        // When nothing is pending, the logo is hidden, and its alpha is reset to 1 for the next
        // run.
        if (mNeedPlaySwitchAnimation)
        {
            startLogoAnimationIfNeeded();
        }
        else
        {
            mLogoHolder.setAlpha(1.f);
            mLogoHolder.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPauseHomePage()
    {
        // Pausing the home page cancels any pending or running logo animation, so it is not
        // replayed on the next resume.
        dropLogoAnimationIfNeeded();
    }

    @Override
    public void setNeedToRunLogoAnimation(boolean needRun)
    {
        // A zero delay always stores false. For example, a display time of 0 means a request of
        // true is ignored.
        if (mLogoAnimationDelay == 0)
        {
            mNeedPlaySwitchAnimation = false;
        }
        else
        {
            mNeedPlaySwitchAnimation = needRun;
        }
    }

    @Override
    public int getControlBarTopHolderId()
    {
        // The page header view serves as the top control bar holder.
        return R.id.application_root_view_page_header;
    }

    @Override
    protected int getRootViewLayout()
    {
        // The root view is inflated from the scroll layout, which holds the tab and logo holders
        // used above.
        return R.layout.application_scroll_view;
    }

    @Override
    protected int getSettingsButtonIcon()
    {
        return R.drawable.menu_logo;
    }

    /**
     * Left empty; nothing needs preparing before the drawer opens, because its checked row is set
     * by the drawer listener.
     */
    @Override
    public void onBeforeNavigationDrawerOpened()
    {

    }
}
