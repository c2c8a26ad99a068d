package com.belronor.android.framework.app.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.InsetDrawable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.settings.advertising.Advertising;
import com.belronor.android.framework.app.settings.advertising.WSIAppAdvertisingSettings;
import com.belronor.android.framework.app.settings.location.WSIAppLocationsSettings;
import com.belronor.android.framework.app.settings.ui.PageConfiguration;
import com.belronor.android.framework.app.settings.ui.WSIAppUiSettings;
import com.belronor.android.framework.app.ui.navigation.Navigator;
import com.belronor.android.framework.app.ui.widget.MenuButton;
import com.belronor.android.framework.app.ui.widget.drawer.NavigationDrawerController;
import com.belronor.android.framework.app.ui.widget.drawer.NavigationDrawerItem;
import com.belronor.android.framework.app.ui.widget.drawer.NavigationItemCallback;
import com.belronor.android.framework.ui.utils.ResourceUtils;
import com.belronor.android.framework.ui.utils.UnitsConvertor;
import com.belronor.android.framework.utils.DestinationEndPoint;
import com.belronor.android.framework.utils.Ui;
import com.belronor.android.framework.utils.WSIAppComponentsProvider;
import com.belronor.android.framework.wxdata.controller.helpers.WeatherInfoUpdateListener;
import com.belronor.android.framework.wxdata.weather.WeatherInfo;
import com.belronor.android.weather.R;
import com.belronor.android.weather.utils.CustomerValues;

import java.util.ArrayList;
import java.util.List;

/**
 * The view the master activity lays out as its root, in the look of a theme. Over the background image (the photo
 * of the current weather on the weather pages) it holds the screens: within the control bars (the page header on
 * top, a bar at the bottom), without the control bars, or over everything, advertising included; which one a
 * screen goes to is {@link #getViewForExternalScreen}'s answer. Around them are the advertising holders, and the
 * navigation drawer with the theme's items, opened by the menu button. It follows the navigator's screens, and
 * the weather of the current location (the headline badge tells of its alerts).
 * <p>
 * The control bar holders and the advertising holders are numbered 1 (top) and 2 (bottom); a theme enables the
 * ones it uses.
 */
public abstract class PhoneApplicationRootView extends FrameLayout
        implements Navigator.OnNavigationListener, NavigationDrawerController.NavigationDrawerListener {

    public static final String THEME_PHOTO = "photo";
    public static final String THEME_TAB_SCROLL = "tab_scroll";

    /** The backgrounds: none, the photo of the current weather, the backdrop of the navigation drawer. */
    protected static final int BACKGROUND_NONE = 0;
    protected static final int BACKGROUND_WEATHER = 1;
    protected static final int BACKGROUND_MENU = 2;

    protected final WSIApp mWsiApp;
    protected final WSIAppComponentsProvider mComponentsProvider;
    protected final WSIAppLocationsSettings mLocationsSettings;
    protected final List<NavigationDrawerItem> mNavigationDrawerItems = new ArrayList<NavigationDrawerItem>();
    protected final SparseArray<View> mEnabledControlBarHolders = new SparseArray<View>();
    protected BaseAdapter mNavigationDrawerAdapter;
    protected View mContentHolderWithinBarsContainer;
    protected MenuButton mMenuButton;

    private final Activity mActivity;
    private final SparseArray<View> mEnabledAdvertisingHolders = new SparseArray<View>();
    private NavigationDrawerController mNavigationDrawerController;
    private ImageView mBackgroundView;
    private WeatherInfo mWeatherInfo;

    private final WeatherInfoUpdateListener mWeatherListener = new WeatherInfoUpdateListener() {
        @Override
        public void onPreWeatherInfoUpdate() {
        }

        @Override
        public void onWeatherInfoUpdated(final WeatherInfo weatherInfo) {
            post(new Runnable() {
                @Override
                public void run() {
                    handleWeatherForecastUpdate(weatherInfo);
                }
            });
        }

        @Override
        public void onWeatherInfoUpdateFailed() {
        }
    };

    PhoneApplicationRootView(Activity activity, WSIApp wsiApp, WSIAppComponentsProvider componentsProvider) {
        super(activity);
        mActivity = activity;
        mWsiApp = wsiApp;
        mComponentsProvider = componentsProvider;
        mLocationsSettings = wsiApp.getSettingsManager().getSettings(WSIAppLocationsSettings.class);
        initContent();
        componentsProvider.getNavigator().registerNavigationListener(this);
    }

    /**
     * @param theme {@link #THEME_PHOTO} or {@link #THEME_TAB_SCROLL}
     * @return the root view of the theme, for the activity that provides the navigator
     */
    public static PhoneApplicationRootView create(String theme, Activity activity, WSIApp wsiApp,
                                                  WSIAppComponentsProvider componentsProvider) {
        if (THEME_PHOTO.equals(theme)) {
            return new PhoneApplicationRootViewPhoto(activity, wsiApp, componentsProvider);
        }
        return new PhoneApplicationRootViewTabScroll(activity, wsiApp, componentsProvider);
    }

    /**
     * Lays out the theme's layout: the holders, the navigation drawer and its items, the location bar and the
     * menu button.
     */
    protected void initContent() {
        inflate(getContext(), getRootViewLayout(), this);
        mBackgroundView = Ui.viewById(this, R.id.application_root_view_background);
        mContentHolderWithinBarsContainer = Ui.viewById(this, R.id.application_root_view_content_within_bars);
        setControlBarHolderEnabled(1, true);
        setControlBarHolderEnabled(2, true);
        setAdvertisingHolderEnabled(1, true);
        setAdvertisingHolderEnabled(2, false);

        mNavigationDrawerController = createNavigationDrawerController();
        mNavigationDrawerController.setNavigationDrawerListener(this);
        mNavigationDrawerController.setHeaderIcon(getLogoResourceId(DestinationEndPoint.HOME));
        mNavigationDrawerAdapter = new NavigationDrawerAdapter();
        mNavigationDrawerController.setAdapter(mNavigationDrawerAdapter);
        mNavigationDrawerController.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mNavigationDrawerController.close();
                mNavigationDrawerItems.get(position).getCallback().performAction();
            }
        });

        initLocationBar(Ui.viewById(this, getControlBarTopHolderId()));
        initMenuButton();
        initNavigationDrawer();
        initLayoutForScreenOrientation(getResources().getConfiguration().orientation);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mWsiApp.getWeatherDataProvider().registerListener(mWeatherListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        mWsiApp.getWeatherDataProvider().unregisterListener(mWeatherListener);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        initLayoutForScreenOrientation(newConfig.orientation);
    }

    protected Activity getActivity() {
        return mActivity;
    }

    /**
     * @return the layout of the theme
     */
    protected int getRootViewLayout() {
        return R.layout.application_root_view;
    }

    /**
     * @return the control bar holder on top, the page header
     */
    public int getControlBarTopHolderId() {
        return R.id.application_root_view_control_bar_top;
    }

    /**
     * @return the holder the destination's screen is shown in
     */
    public abstract int getViewForExternalScreen(DestinationEndPoint destinationEndPoint);

    /**
     * @return the logo the header shows on the page
     */
    public int getLogoResourceId(DestinationEndPoint destinationEndPoint) {
        return mWsiApp.getStationConfig().logo;
    }

    /**
     * @return the icon of the menu button
     */
    protected abstract int getSettingsButtonIcon();

    protected boolean isBackgroundImageChangeAnimated() {
        return false;
    }

    // region holders

    /**
     * @param holder 1 (top) or 2 (bottom); a disabled holder is hidden, an enabled one shows on the pages with
     *               control bars
     */
    protected void setControlBarHolderEnabled(int holder, boolean enabled) {
        setHolderEnabled(mEnabledControlBarHolders, holder, Ui.viewById(this,
                holder == 1 ? getControlBarTopHolderId() : R.id.application_root_view_control_bar_bottom), enabled);
    }

    /**
     * @param holder 1 (top) or 2 (bottom); a disabled holder is hidden, an enabled one shows on the pages with
     *               advertising
     */
    protected void setAdvertisingHolderEnabled(int holder, boolean enabled) {
        setHolderEnabled(mEnabledAdvertisingHolders, holder, Ui.viewById(this,
                holder == 1 ? R.id.application_root_view_advertising_top : R.id.application_root_view_advertising_bottom),
                enabled);
    }

    private static void setHolderEnabled(SparseArray<View> enabledHolders, int holder, View view, boolean enabled) {
        if (enabled) {
            enabledHolders.put(holder, view);
        } else {
            enabledHolders.remove(holder);
            view.setVisibility(GONE);
        }
    }

    protected static void changeViewVisibilityIfNesessary(View view, int visibility) {
        if (view != null && view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    /**
     * Shows the enabled control bars on the current page if it has them, in the standard orientation.
     */
    protected void initLayoutForScreenOrientation(int orientation) {
        boolean barsShown = orientation == CustomerValues.APP_CFG_ORIENTATION_STANDARD
                && mComponentsProvider.getNavigator().getCurrentDestination().isControlBarRequired();
        for (int i = 0; i < mEnabledControlBarHolders.size(); i++) {
            changeViewVisibilityIfNesessary(mEnabledControlBarHolders.valueAt(i), barsShown ? VISIBLE : GONE);
        }
    }

    /**
     * @return the advertising the page shows in the enabled advertising holders, null for none
     */
    protected Advertising getAdvertising(PageConfiguration pageDefinition, DestinationEndPoint pageEndPoint) {
        return pageDefinition.getPageAdvertising(mWsiApp.getSettingsManager());
    }

    private void showAdvertising(DestinationEndPoint pageEndPoint) {
        boolean shown = false;
        if (mWsiApp.getSettingsManager().getSettings(WSIAppAdvertisingSettings.class).shouldDisplayAdvertising()) {
            for (PageConfiguration page : mWsiApp.getSettingsManager().getSettings(WSIAppUiSettings.class)
                    .getPagesConfiguration().getPagesConfiguration()) {
                if (page.getPageEndPoint() == pageEndPoint) {
                    shown = getAdvertising(page, pageEndPoint) != null;
                }
            }
        }
        for (int i = 0; i < mEnabledAdvertisingHolders.size(); i++) {
            changeViewVisibilityIfNesessary(mEnabledAdvertisingHolders.valueAt(i), shown ? VISIBLE : GONE);
        }
    }

    /**
     * @return the part of the root view the screens and the control bars show in, the advertising left out
     */
    public View getRootViewContentWithoutAdvertising() {
        return Ui.viewById(this, R.id.application_root_view_content_without_bars);
    }

    public View getBackgroundView() {
        return mBackgroundView;
    }

    // endregion

    // region navigation

    /**
     * Lays the root view out for the screen shown: its control bars, advertising, logo, drawer item, headline
     * badge and background.
     */
    @Override
    public void onNavigation(DestinationEndPoint pageEndPoint) {
        initLayoutForScreenOrientation(getResources().getConfiguration().orientation);
        showAdvertising(pageEndPoint);
        Ui.<ImageView>viewById(this, R.id.station_logo).setImageResource(getLogoResourceId(pageEndPoint));
        setSelectedNavigationDrawerItem(pageEndPoint);
        updateHeadlineBadgeVisibility(pageEndPoint);
        resolveScreenBackground(pageEndPoint, true);
    }

    protected void startSettingsScreen() {
        mComponentsProvider.getNavigator().navigateTo(DestinationEndPoint.SETTINGS_OTHER, null,
                Navigator.NavigationAction.CLICK_VIA_MENU);
    }

    protected void startFeedBackScreen() {
        mComponentsProvider.getNavigator().navigateTo(DestinationEndPoint.FEEDBACK, null,
                Navigator.NavigationAction.CLICK_VIA_MENU);
    }

    /**
     * The home page is shown again, or no more.
     */
    public void onResumeHomePage() {
    }

    public void onPauseHomePage() {
    }

    /**
     * @param needRun whether the corporate logo shows and fades the next time the home page is shown, in the
     *                themes that have one
     */
    public void setNeedToRunLogoAnimation(boolean needRun) {
    }

    // endregion

    // region location bar and menu button

    /**
     * Finds the location bar's views in the page header, the menu button among them.
     */
    protected void initLocationBar(View pageHeader) {
        mMenuButton = Ui.viewById(pageHeader, R.id.menu_button);
    }

    /**
     * Shows the text in the location bar, in the themes that have one.
     */
    public void updateLocationBarText(String currentLocation) {
    }

    /**
     * Makes the menu button toggle the navigation drawer.
     */
    protected void initMenuButton() {
        mMenuButton.setMenuButtonIcon(getSettingsButtonIcon());
        mMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mNavigationDrawerController.toggle(mActivity);
            }
        });
    }

    /**
     * Shows the headline badge while the current location has weather alerts, but on the alert's details.
     */
    protected void updateHeadlineBadgeVisibility(DestinationEndPoint endPoint) {
        boolean alerts = mWeatherInfo != null && !mWeatherInfo.getWeatherAlerts().isEmpty();
        mMenuButton.setHeadlineBadgeVisible(alerts && endPoint != DestinationEndPoint.HEADLINE_ALERT_DETAILS
                ? VISIBLE : INVISIBLE);
    }

    // endregion

    // region weather and background

    /**
     * The weather of the current location has come.
     */
    protected void handleWeatherForecastUpdate(WeatherInfo weatherForecast) {
        mWeatherInfo = weatherForecast;
        updateHeadlineBadgeVisibility(mComponentsProvider.getNavigator().getCurrentDestination());
    }

    /**
     * Shows the background of the page: the weather's photo on the weather pages, none on the others.
     */
    protected void resolveScreenBackground(DestinationEndPoint endPoint, boolean animated) {
        setBackgroundImage(endPoint.isControlBarRequired() ? BACKGROUND_WEATHER : BACKGROUND_NONE, animated);
    }

    /**
     * @param background {@link #BACKGROUND_NONE}, {@link #BACKGROUND_WEATHER} (the photo of the current weather,
     *                   {@code photo_<icon code>} or the default one) or {@link #BACKGROUND_MENU}
     * @param animated   whether the new image fades in, in the themes that animate the background
     */
    protected void setBackgroundImage(int background, boolean animated) {
        int imageId = 0;
        if (background == BACKGROUND_WEATHER) {
            if (mWeatherInfo != null && mWeatherInfo.getCurrentConditions() != null) {
                imageId = ResourceUtils.getImageResourceId(
                        "photo_" + mWeatherInfo.getCurrentConditions().getIconCode(), getContext());
            }
            imageId = imageId != 0 ? imageId : R.drawable.photo_default;
        } else if (background == BACKGROUND_MENU) {
            imageId = R.drawable.menu_background;
        }
        mBackgroundView.setImageResource(imageId);
        if (animated && isBackgroundImageChangeAnimated()) {
            mBackgroundView.setAlpha(0f);
            mBackgroundView.animate().alpha(1f).setDuration(300);
        }
    }

    // endregion

    // region navigation drawer

    protected NavigationDrawerController createNavigationDrawerController() {
        return new NavigationDrawerController(Ui.viewById(this, R.id.application_root_view_content_without_bars),
                R.id.application_root_view_drawer_content, R.layout.drawer_list_header);
    }

    protected NavigationDrawerController getNavigationDrawerController() {
        return mNavigationDrawerController;
    }

    /**
     * Lists the theme's items in the drawer anew.
     */
    protected void initNavigationDrawer() {
        mNavigationDrawerItems.clear();
        initNavigationDrawerItems();
        mNavigationDrawerAdapter.notifyDataSetChanged();
    }

    /**
     * Adds the theme's items to the drawer.
     */
    protected abstract void initNavigationDrawerItems();

    /**
     * @param title    empty for a separator
     * @param callback null for an item that does nothing
     */
    protected NavigationDrawerItem addNavigationDrawerItem(CharSequence title, NavigationItemCallback callback,
                                                           DestinationEndPoint endPoint) {
        NavigationDrawerItem item = new NavigationDrawerItem(title, callback, endPoint);
        mNavigationDrawerItems.add(item);
        return item;
    }

    protected NavigationDrawerItem addNavigationDrawerItem(int titleId, NavigationItemCallback callback,
                                                           DestinationEndPoint endPoint) {
        return addNavigationDrawerItem(getResources().getText(titleId), callback, endPoint);
    }

    /**
     * Adds the item that opens the page, by its name.
     *
     * @param selectable whether the item is checked while its page is shown
     */
    protected NavigationDrawerItem addNavigationDrawerItem(final PageConfiguration pageConfiguration,
                                                           boolean selectable) {
        NavigationDrawerItem item = addNavigationDrawerItem(pageConfiguration.getPageName(mWsiApp),
                new NavigationItemCallback() {
                    @Override
                    public void performAction() {
                        mComponentsProvider.getNavigator().navigateTo(pageConfiguration.getPageEndPoint(), null,
                                Navigator.NavigationAction.CLICK_VIA_MENU);
                    }
                }, pageConfiguration.getPageEndPoint());
        item.setSelectable(selectable);
        return item;
    }

    /**
     * Adds the items that end every theme's drawer: the application's name and version.
     */
    protected void addCommonNavigationDrawerItems() {
        addNavigationDrawerItem("", null, DestinationEndPoint.INVALID);
        addNavigationDrawerItem(mWsiApp.getAppName() + " " + mWsiApp.getAppVersion(), null,
                DestinationEndPoint.INVALID);
    }

    /**
     * Checks the selectable item of the page in the drawer.
     */
    protected void setSelectedNavigationDrawerItem(DestinationEndPoint pageEndPoint) {
        for (int i = 0; i < mNavigationDrawerItems.size(); i++) {
            NavigationDrawerItem item = mNavigationDrawerItems.get(i);
            if (item.isSelectable() && item.getEndPoint() == pageEndPoint) {
                mNavigationDrawerController.setItemChecked(i, true);
                return;
            }
        }
    }

    /**
     * The drawer is about to open: the item of the page shown is checked.
     */
    @Override
    public void onBeforeNavigationDrawerOpened() {
        setSelectedNavigationDrawerItem(mComponentsProvider.getNavigator().getCurrentDestination());
    }

    @Override
    public void onNavigationDrawerClosed() {
    }

    /**
     * The rows of the drawer's items: a title with its icon, or a line for a separator. The items that do nothing
     * can't be chosen.
     */
    private class NavigationDrawerAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mNavigationDrawerItems.size();
        }

        @Override
        public NavigationDrawerItem getItem(int position) {
            return mNavigationDrawerItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return getItem(position).getCallback() != null;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            NavigationDrawerItem item = getItem(position);
            TextView row = new TextView(parent.getContext());
            int padding = UnitsConvertor.convertDipToPx(12);
            int left = item.getLeftMarginId() == NavigationDrawerItem.NONE ? 0
                    : getResources().getDimensionPixelSize(item.getLeftMarginId());
            int bottom = item.getBottomMarginId() == NavigationDrawerItem.NONE ? 0
                    : getResources().getDimensionPixelSize(item.getBottomMarginId());
            if (TextUtils.isEmpty(item.getTitle())) {
                row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                        UnitsConvertor.convertDipToPx(1) + bottom));
                row.setBackground(new InsetDrawable(new ColorDrawable(getResources().getColor(
                        R.color.navdrawer_separator)), left, 0, 0, bottom));
                return row;
            }
            row.setText(item.getTitle());
            row.setTextColor(getResources().getColor(R.color.white));
            row.setCompoundDrawablesWithIntrinsicBounds(item.getDrawerLeftIconId() == NavigationDrawerItem.NONE ? 0
                    : item.getDrawerLeftIconId(), 0, 0, 0);
            row.setCompoundDrawablePadding(padding);
            row.setPadding(padding + left, padding, padding, padding + bottom);
            return row;
        }
    }

    // endregion
}
