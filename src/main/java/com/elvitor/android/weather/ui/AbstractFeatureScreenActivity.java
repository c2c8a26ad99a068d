/*
 * Base activity for the app's feature screens. It builds the shared options menu, sends each menu
 * pick to the matching screen, and shows the state of the server connection check as dialogs.
 * onStart registers the activity with WeatherApp as a connection-check listener and, after an
 * application restart, brings the dialogs in line with the check's current state. onStop
 * unregisters it and drops the progress dialog. Each dialog is held in a field that is nulled on
 * dismissal, so at most one of each exists, and a new one is only created while isActivityVisible
 * is true.
 */
package com.elvitor.android.weather.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import com.elvitor.android.weather.R;
import com.elvitor.android.weather.utils.settings.SettingsAccessor;
import com.belronor.android.framework.settings.MRSSVideoSettings;
import com.belronor.android.framework.settings.Tab;
import com.belronor.android.framework.settings.Tabs;
import com.belronor.android.framework.ui.controlls.BannerAdvertisingView;
import com.belronor.android.framework.wxdata.controller.LocationManager;

public abstract class AbstractFeatureScreenActivity extends Activity implements ServerConnectionCheckUpdateListener
{

    /**
     * Non-null only while the connection-check progress dialog is on screen; the hide method
     * resets it to null so a later check can show a new one.
     */
    private ProgressDialog serverConnectionCheckProgressDialog;
    /**
     * The last failure dialog shown; nulled when it is dismissed through
     * hideServerConnectionFailedDialog.
     */
    private AlertDialog serverConnectionFailedDialog;
    /**
     * Cleared at the start of onStart and set at the end of onStop; isActivityVisible reads it to
     * keep dialogs off a stopped screen.
     */
    private boolean isActivityStopped;

    /**
     * UI thread handler
     */
    protected Handler uiThreadHandler = new Handler();

    /**
     * Stays null unless a subclass calls initAds, which is why every lifecycle call forwarded to
     * it is null-checked.
     */
    private BannerAdvertisingView adView;

    /**
     * Creates on cancel listener for progress dialog.
     * When the progress dialog is cancelled the activity will be
     * finished as result.
     * 
     * @return {@link DialogInterface.OnCancelListener}
     */
    static DialogInterface.OnCancelListener getActivityFinishOnCancelListener(final Activity activity)
    {
        return new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                activity.finish();
            }
        };
    }

    /**
     * Creates on cancel listener for progress dialog.
     * When the progress dialog is cancelled
     * then LocationManager will abort it's current mobile location search.
     * 
     * @param locationManager {@link LocationManager}. May be null.
     * @return {@link DialogInterface.OnCancelListener}
     */
    static DialogInterface.OnCancelListener getMobileSearchOnCancelListener(final LocationManager locationManager)
    {
        return new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                if (locationManager != null)
                {
                    locationManager.cancelMobileLocationSearch();
                }
            }
        };
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Delegates to the static builder, so the tab settings decide which items appear and this
        // screen's own item comes out disabled.
        return AbstractFeatureScreenActivity.addTabbedMenuItems(menu, getApplicationContext(),
                getWeatherApp().getSettingsAccessor(), getActiveMenuItemId());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Returns false, leaving the item to the framework, when the item is this screen's own or
        // its id has no target screen.
        return AbstractFeatureScreenActivity.switchPageOnMenuItemSelected(item, getActiveMenuItemId(), this);
    }

    /**
     * Adds items in a fixed menu order, and each item id is its tab id: maps 1, ten-day 2, hourly
     * 3, alerts 4, video 5 (only when MRSS video settings exist) and web page 9, all in group
     * Menu.FIRST, then help 6 in group Menu.FIRST + 1. Maps and help are forced in; the others
     * need a tab with that id. Returns true on success. A NullPointerException during the build,
     * for example from settings that return no Tabs, is logged and gives false.
     */
    static boolean addTabbedMenuItems(final Menu menu, final Context appContext, SettingsAccessor settings,
            final int activeMenuItemId)
    {
        boolean result;
        try
        {
            Tabs tabs = settings.getTabs();
            MRSSVideoSettings mrssVideo = settings.getMrssVideo();
            addTabbedMenuItem(menu, Menu.FIRST, 1, 0, R.string.menu_option_maps,
                    R.drawable.ic_menu_maps, tabs, appContext, true);
            addTabbedMenuItem(menu, Menu.FIRST, 2, 1, R.string.menu_option_10day,
                    R.drawable.ic_menu_10day, tabs, appContext, false);
            addTabbedMenuItem(menu, Menu.FIRST, 3, 2, R.string.menu_option_hourly,
                    R.drawable.ic_menu_hourly, tabs, appContext, false);
            addTabbedMenuItem(menu, Menu.FIRST, 4, 3, R.string.menu_option_alert,
                    R.drawable.ic_menu_alerts, tabs, appContext, false);
            if (null != mrssVideo)
            {
                addTabbedMenuItem(menu, Menu.FIRST, 5, 4, R.string.menu_option_video,
                        R.drawable.ic_menu_video, tabs, appContext, false);
            }
            addTabbedMenuItem(menu, Menu.FIRST, 9, 5, R.string.menu_option_web_page,
                    android.R.drawable.ic_menu_myplaces, tabs, appContext, false);
            addTabbedMenuItem(menu, Menu.FIRST + 1, 6, 6, R.string.menu_option_help,
                    R.drawable.ic_menu_help, tabs, appContext, true);
            // The active id is matched against item ids, which equal tab ids. For example, a
            // screen reporting 2 gets its ten-day item disabled so it cannot reopen itself. An id
            // with no item is ignored.
            MenuItem activeItem = menu.findItem(activeMenuItemId);
            if (activeItem != null)
            {
                activeItem.setEnabled(false);
            }
            result = true;
        }
        catch (NullPointerException npe)
        {
            Log.w(AbstractFeatureScreenActivity.class.getSimpleName(), "Failed to add option menu items.", npe);
            result = false;
        }
        return result;
    }

    /**
     * tabId is both the key into tabs and the new item's id, and index sets its menu position. A
     * missing tab skips the item unless forceAdding is set, in which case the title comes from
     * titleResId. A tab whose title is null or empty also falls back to titleResId.
     */
    private static void addTabbedMenuItem(Menu menu, int menuGroupId, int tabId, int index, int titleResId, int iconId,
            Tabs tabs, Context appContext, boolean forceAdding)
    {
        final Tab tab = tabs.getTab(tabId);
        String title;
        if (tab == null)
        {
            if (!forceAdding)
            {
                return;
            }
            title = appContext.getString(titleResId);
        }
        else
        {
            title = tab.getTitle();
            if (title == null || "".equals(title))
            {
                title = appContext.getString(titleResId);
            }
        }
        MenuItem item = menu.add(menuGroupId, tabId, index, title);
        if (iconId >= 0)
        {
            item.setIcon(iconId);
        }
    }

    /**
     * Starts the screen for an item id produced by addTabbedMenuItems and reports whether it did.
     * The active screen's id and any unknown id start nothing and return false. Each intent is
     * built on the application context but started from the given context.
     */
    public static boolean switchPageOnMenuItemSelected(MenuItem item, int activeMenuItemId, Context context)
    {
        boolean handled = false;
        int itemId = item.getItemId();
        if (itemId != activeMenuItemId)
        {
            switch (itemId)
            {
            case 1:
                context.startActivity(new Intent(context.getApplicationContext(), MapViewActivity.class));
                handled = true;
                break;
            case 2:
                context.startActivity(new Intent(context.getApplicationContext(), TenDaysScreenActivity.class));
                handled = true;
                break;
            case 3:
                context.startActivity(new Intent(context.getApplicationContext(), HourlyForecastScreenActivity.class));
                handled = true;
                break;
            case 4:
                context.startActivity(new Intent(context.getApplicationContext(), AlertViewActivity.class));
                handled = true;
                break;
            case 5:
                context.startActivity(new Intent(context.getApplicationContext(), VideosActivity.class));
                handled = true;
                break;
            case 6:
                context.startActivity(new Intent(context.getApplicationContext(), HelpScreenActivity.class));
                handled = true;
                break;
            // Id 9 matches the web page item's tab id in addTabbedMenuItems, where that item sits
            // before help in menu order even though its id is higher.
            case 9:
                context.startActivity(new Intent(context.getApplicationContext(), WebPageActivity.class));
                handled = true;
                break;
            default:
                break;
            }
        }
        return handled;
    }

    /**
     * Gets an implementation of WeatherApp for the current application instance.
     */
    public WeatherApp getWeatherApp()
    {
        // Unchecked cast, so the application class must be WeatherApp or this throws
        // ClassCastException.
        return (WeatherApp) getApplication();
    }

    /**
     * Implements menu item id
     * 
     * @return id of the menu item of this screen
     */
    protected abstract int getActiveMenuItemId();

    /**
     * Gets screen name for analytics
     * 
     * @return string name of screen for analytics
     */
    protected abstract String getScreenName();

    @Override
    protected void onStart()
    {
        super.onStart();
        final WeatherApp weatherApp = getWeatherApp();
        weatherApp.setActivityStarted(getClass());
        isActivityStopped = false; // need to be set before showing progress.
        // From here until onStop unregisters it, this activity receives onPreServerConnectionCheck
        // and the finished and failed callbacks.
        weatherApp.registerUpdateListener(this);
        // Only after a restart does the screen sync itself with a check that may already be
        // running or done. The visibility flag is cleared beforehand because the show methods skip
        // the dialog while isActivityVisible is false.
        if (weatherApp.isApplicationRestarted(getClass()))
        {
            startConnectionCheckIndicatorIfNecessary();
        }
        weatherApp.getAnalyticsProvider().onStartSession(this);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        WeatherApp weatherApp = getWeatherApp();
        // Unregistering first stops further check callbacks; the progress dialog is then dismissed
        // and nulled so the next onStart can show a fresh one.
        weatherApp.unregisterUpdateListener(this);
        hideServerConnectionCheckProgressDialog();
        weatherApp.getAnalyticsProvider().onEndSession(this);
        // Set only after the dialogs are handled; from here isActivityVisible is false until the
        // next onStart.
        isActivityStopped = true;
        weatherApp.setActivityStopped(getClass());
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        WeatherApp weatherApp = getWeatherApp();
        // Each return to the foreground lets WeatherApp run the connection check again if one was
        // requested.
        weatherApp.rerunServerConnectionCheckIfRequested();
        if (adView != null)
        {
            adView.onActivityResume(this);
        }
        // Each resume counts as a page open under the subclass's getScreenName plus one page view.
        weatherApp.getAnalyticsProvider().onPageOpen(getScreenName());
        weatherApp.getAnalyticsProvider().onPageView();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        if (adView != null)
        {
            adView.onActivityPause(this);
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (adView != null)
        {
            adView.onActivityDestroy(this);
        }
    }

    protected void initAds()
    {
        // Needs advertising_holder in the layout as a FrameLayout, so this must run after the
        // content view is set. The banner is created for this screen's menu item id.
        adView =
                BannerAdvertisingView.newAdView(this, getActiveMenuItemId(), getWeatherApp().getSettingsAccessor(),
                        (FrameLayout) findViewById(R.id.advertising_holder));
    }

    public void setBackground(final View view)
    {
        if (view != null)
        {
            // Applies the skin background image from the settings; a null view is ignored.
            view.setBackgroundDrawable(getWeatherApp().getSettingsAccessor().getSkinSettings().getBackgroundImage());
        }
    }

    private void showServerConnectionCheckProgressDialog()
    {
        // The null check stops a second progress dialog from stacking when both onStart and
        // onPreServerConnectionCheck ask for one.
        if (serverConnectionCheckProgressDialog == null && isActivityVisible())
        {
            hideServerConnectionFailedDialog(); // such that failedDialog does not cover the progressDialog.
            // Indeterminate and cancelable; cancelling it finishes this activity.
            serverConnectionCheckProgressDialog =
                    ProgressDialog.show(this, null, getString(R.string.checking_server_connection_mes), true, true,
                            getActivityFinishOnCancelListener(this));
        }
    }

    private void hideServerConnectionCheckProgressDialog()
    {
        if (serverConnectionCheckProgressDialog != null)
        {
            serverConnectionCheckProgressDialog.dismiss();
            serverConnectionCheckProgressDialog = null;
        }
    }

    private void hideServerConnectionFailedDialog()
    {
        if (serverConnectionFailedDialog != null)
        {
            serverConnectionFailedDialog.dismiss();
            serverConnectionFailedDialog = null;
        }
    }

    protected Handler getUIThreadHandler()
    {
        return this.uiThreadHandler;
    }

    /**
     * Maps the app-wide check state to the dialogs. A running check shows the progress dialog, a
     * finished check that failed shows the retry/quit dialog, and any other finished check
     * dismisses both. It is synchronized on the activity like the listener callbacks, so these
     * steps do not interleave with them.
     */
    protected synchronized void startConnectionCheckIndicatorIfNecessary()
    {
        final WeatherApp weatherApp = getWeatherApp();
        if (!weatherApp.isConnectionCheckFinished())
        {
            showServerConnectionCheckProgressDialog();
        }
        else
        {
            if (weatherApp.isConnectionCheckFailed())
            {
                onServerConnectionCheckFailed();
            }
            else
            {
                onServerConnectionCheckFinished();
            }
        }
    }

    @Override
    public synchronized void onPreServerConnectionCheck()
    {
        showServerConnectionCheckProgressDialog();
    }

    @Override
    public synchronized void onServerConnectionCheckFinished()
    {
        // Dismisses both dialogs, including a failure dialog left over from an earlier check.
        hideServerConnectionCheckProgressDialog();
        hideServerConnectionFailedDialog();
    }

    @Override
    public synchronized void onServerConnectionCheckFailed()
    {
        hideServerConnectionCheckProgressDialog();
        // The progress dialog is hidden in every case. A new failure dialog is created only if
        // none is showing and the activity is neither stopped nor finishing.
        if ((serverConnectionFailedDialog == null || !serverConnectionFailedDialog.isShowing()) && isActivityVisible())
        {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.network_connection_problem_mes));
            builder.setCancelable(true);
            builder.setPositiveButton(R.string.button_retry, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(final DialogInterface dialog, final int id)
                {
                    // Starts a new check and then re-reads its state, so the progress dialog comes
                    // back while the check runs. If the check has already finished by then, the
                    // matching outcome is applied at once.
                    getWeatherApp().runServerConnectionCheck();
                    startConnectionCheckIndicatorIfNecessary();
                }
            });
            builder.setNegativeButton(R.string.button_quit, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(final DialogInterface dialog, final int id)
                {
                    // Quit cancels the dialog, shuts the application down through WeatherApp and
                    // moves the whole task to the back instead of finishing only this screen.
                    dialog.cancel();
                    ((WeatherApp) getApplication()).shutdownApplication();
                    AbstractFeatureScreenActivity.this.moveTaskToBack(true);
                }
            });
            serverConnectionFailedDialog = builder.show();
        }
    }

    /**
     * Shows an alert with WeatherApp's override config update message; a null or empty message
     * shows nothing. Back and Close both just dismiss the dialog, so the calling screen stays
     * open.
     */
    static void showConfigUpdateMessageIfRequired(final Context context, final WeatherApp weatherApp)
    {
        final String message = weatherApp.getOverrideConfigUpdateMessage();
        if (message != null && !"".equals(message))
        {
            final AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setTitle(R.string.update_title);
            builder.setMessage(message);
            builder.setCancelable(true);
            builder.setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface dialog)
                {
                    dialog.dismiss();
                }
            });
            builder.setNeutralButton(R.string.button_close, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(final DialogInterface dialog, final int id)
                {
                    dialog.dismiss();
                }
            });
            builder.show();
        }
    }

    protected boolean isActivityVisible()
    {
        // Visible here means started and not finishing, so a screen that is paused but not yet
        // stopped still counts.
        return !isActivityStopped && !isFinishing();
    }
}
