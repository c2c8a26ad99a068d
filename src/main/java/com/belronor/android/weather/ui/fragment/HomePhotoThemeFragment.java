/*
 * Home screen fragment that shows three weather-bar pages (current, daily, hourly) in a ViewPager
 * with a circle indicator, plus a share button. The pages are not inflated: the pager adapter
 * returns views that already sit inside the fragment's layout and finds them by id. Page selection
 * is reported to the analytics provider. Sharing first checks media permissions, then asks the
 * snapshot manager to capture the root content; the result comes back through onSnapshotReady,
 * which hands the file to ShareUtils. onAttach casts the host context to
 * ApplicationRootViewHolder, so the host must implement it.
 */
package com.belronor.android.weather.ui.fragment;

import android.content.Context;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.belronor.android.framework.app.analytics.AnalyticEvent;
import com.belronor.android.framework.app.analytics.IApplicationEvent;
import com.belronor.android.framework.app.settings.WSIAppSocialNetworkSettings;
import com.belronor.android.framework.app.ui.adapter.WeatherViewAdapter;
import com.belronor.android.framework.app.ui.fragment.WeatherFragmentWithFueDialogs;
import com.belronor.android.framework.app.ui.navigation.Navigator;
import com.belronor.android.framework.app.ui.widget.CirclePageIndicator;
import com.belronor.android.framework.app.ui.widget.panels.PhotoWeatherBarAdaper;
import com.belronor.android.framework.utils.DestinationEndPoint;
import com.belronor.android.framework.utils.PermissionUtils;
import com.belronor.android.framework.utils.ShareUtils;
import com.belronor.android.framework.utils.Ui;
import com.belronor.android.weather.R;
import com.belronor.android.weather.app.settings.skin.WeatherAppSkinSettings;
import com.belronor.android.weather.ui.ApplicationRootViewHolder;
import com.belronor.android.weather.ui.WSIMasterActivityDialogProvider;

public class HomePhotoThemeFragment extends WeatherFragmentWithFueDialogs {

    /**
     * Number of pager pages. The three position constants below must stay within 0..2 and match
     * both the adapter's switch and the analytics switch.
     */
    private static final int PHOTO_VIEW_PAGER_SIZE = 3;
    private static final int PHOTO_WEATHER_BAR_CUR_TEMP_POSITION = 0;
    private static final int PHOTO_WEATHER_BAR_DAILY_POSITION = 1;
    private static final int PHOTO_WEATHER_BAR_HOURLY_POSITION = 2;

    /**
     * Host cast in onAttach; it supplies the root content and background views captured for
     * sharing.
     */
    private ApplicationRootViewHolder mRootViewProvider;

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host context does not implement
        // ApplicationRootViewHolder.
        mRootViewProvider = (ApplicationRootViewHolder) context;
    }

    @Override
    protected DestinationEndPoint getScreenId() {
        return DestinationEndPoint.HOME;
    }

    @Override
    protected void initializeContent(
            final LayoutInflater layoutInflater,
            final View rootView) {
        super.initializeContent(layoutInflater, rootView);

        initViewPager(rootView);
        initShareButton(rootView);
        initHomePhotoHolderAnimation(rootView);
    }

    @Override
    protected WeatherViewAdapter initWeatherViewAdapter(final View content) {
        // The weather bar adapter is built from the layout content and the current skin settings
        // read from the settings manager.
        WeatherAppSkinSettings skinSettings = mWsiApp.getSettingsManager().getSettings(WeatherAppSkinSettings.class);
        return new PhotoWeatherBarAdaper(content, skinSettings);
    }

    private void initShareButton(final View rootView) {
        Ui.viewById(rootView, R.id.share_button)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(final View view) {
                        // Without media permissions the click only requests them; the share then
                        // continues in onMediaPermissionGranted once they are granted.
                        if (PermissionUtils.isMediaPermissionsGranted(getActivity())) {
                            shareScreenShot();
                        } else {
                            requestMediaPermissions();
                        }
                    }
                });
    }

    private void initViewPager(final View rootView) {
        final ViewPager viewPager = Ui.viewById(rootView, R.id.photo_view_pager);
        // The limit equals the page count, so the pager keeps all three pages instantiated instead
        // of destroying off-screen ones.
        viewPager.setOffscreenPageLimit(PHOTO_VIEW_PAGER_SIZE);
        viewPager.setPageMargin(        //insert gap between view pager pages
                getResources().getDimensionPixelSize(R.dimen.photo_view_pager_page_margin));
        viewPager.setAdapter(
                new PhotoWeatherBarPagerAdapter(rootView));

        final CirclePageIndicator pageIndicator =
                Ui.viewById(rootView, R.id.photo_view_page_indicator);
        pageIndicator.setViewPager(viewPager);


        pageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float v, int i1) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                // CURRENT is the fallback, so a position outside 0..2 is still logged as the
                // current page. For example, swiping to position 2 logs DestinationEndPoint.HOURLY
                // as a PANEL_VIEW.
                IApplicationEvent event = AnalyticEvent.CURRENT;
                switch (position) {
                    case PHOTO_WEATHER_BAR_CUR_TEMP_POSITION:
                        event = AnalyticEvent.CURRENT;
                        break;
                    case PHOTO_WEATHER_BAR_DAILY_POSITION:
                        event = DestinationEndPoint.DAILY;
                        break;
                    case PHOTO_WEATHER_BAR_HOURLY_POSITION:
                        event = DestinationEndPoint.HOURLY;
                        break;
                    default:
                        break;
                }
                mWsiApp.getAnalyticsProvider().onPageOpen(event, Navigator.NavigationAction.PANEL_VIEW);
            }
        });
    }

    private void initHomePhotoHolderAnimation(final View rootView) {
        // animate() returns the view's single ViewPropertyAnimator, so the 400 ms duration applies
        // to animations started through it later; nothing is animated here.
        Ui.<LinearLayout>viewById(rootView, R.id.home_photo_holder)
                .animate()
                .setDuration(400);
    }

    private void shareScreenShot() {
        // The fragment is passed as the callback, so the capture result arrives in
        // onSnapshotReady. The share analytics event is logged as soon as the capture is
        // requested, not when sharing finishes.
        mComponentsProvider.getSnapshotManager().snapshot(
                mRootViewProvider.getRootView().getRootViewContentWithoutAdvertising(),
                mRootViewProvider.getRootView().getBackgroundView(),
                this);
        mWsiApp.getAnalyticsProvider().onEvent(AnalyticEvent.SHARE, null);
    }

    @Override
    public void onSnapshotReady(Uri fileUri) {
        super.onSnapshotReady(fileUri);
        // Dismisses the dialog registered under id 10035, then passes ShareUtils.share the
        // snapshot file, the social signature text and whether Facebook is initialized.
        mComponentsProvider.getNavigator().dismissDialog(10035);

        WSIAppSocialNetworkSettings socialNetworkSettings =
                mWsiApp.getSettingsManager().getSettings(WSIAppSocialNetworkSettings.class);
        ShareUtils.share(
                getActivity(),
                null,
                socialNetworkSettings.getSocialActivitySignature(),
                fileUri,
                socialNetworkSettings.isFacebookInitialized());
    }

    @Override
    protected void onMediaPermissionGranted() {
        super.onMediaPermissionGranted();
        // Resumes the share that the button click could not start without permissions.
        shareScreenShot();
    }

    @Override
    protected void initDialogBuilders() {
        // Registers the master activity's dialog builders for the HOME screen id before the base
        // class adds its own.
        WSIMasterActivityDialogProvider.getInstance(mWsiApp, mComponentsProvider, getActivity())
                .initDialogFragmentBuilders(getScreenId());
        super.initDialogBuilders();
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_home_photo_theme;
    }

    /**
     * Adapter over views that already exist in the fragment content. instantiateItem returns the
     * view for a position by id, and that view is itself the page key, so isViewFromObject
     * compares by identity.
     */
    private static class PhotoWeatherBarPagerAdapter extends PagerAdapter {
        private final View mContent;

        private PhotoWeatherBarPagerAdapter(final View content) {
            mContent = content;
        }

        @Override
        public Object instantiateItem(
                final ViewGroup container,
                final int position) {
            final int containerResId;
            switch (position) {
                case PHOTO_WEATHER_BAR_CUR_TEMP_POSITION:
                    containerResId = R.id.photo_weather_bar;
                    break;
                case PHOTO_WEATHER_BAR_DAILY_POSITION:
                    containerResId = R.id.photo_weather_bar_daily;
                    break;
                case PHOTO_WEATHER_BAR_HOURLY_POSITION:
                    containerResId = R.id.photo_weather_bar_hourly;
                    break;
                default:
                    containerResId = 0;

            }

            return Ui.viewById(mContent, containerResId);
        }

        @Override
        public void destroyItem(
                final ViewGroup container,
                final int position,
                final Object viewObject) {
            // Removes the page view from the pager container when the pager discards that page.
            container.removeView((View) viewObject);
        }

        @Override
        public int getCount() {
            return PHOTO_VIEW_PAGER_SIZE;
        }

        @Override
        public boolean isViewFromObject(
                final View view,
                final Object viewObject) {
            return view == viewObject;
        }
    }

}
