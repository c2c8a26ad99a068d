/*
 * Base activity for screens that show forecast data, adding location and weather loading state on
 * top of the feature-screen dialogs. Location callbacks refresh the navigation bar and show or
 * hide a location search progress dialog. Weather callbacks set isGettingWeatherData and post
 * dialog changes and the subclass's onWeatherInfoUpdatedForUI to uiThreadHandler.
 * isGettingCurrentLocation, set by setCurrentLocation and cleared by the mobile location
 * callbacks, also holds back the weather failure dialog during a location search. Weather polling
 * resumes in onResume and is suspended in onPause.
 */
package com.elvitor.android.weather.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.elvitor.android.weather.R;
import com.elvitor.android.weather.utils.FeaturePageUsageTracker;
import com.belronor.android.framework.ui.controlls.NavBarWidget;
import com.belronor.android.framework.wxdata.controller.LocationManager;
import com.belronor.android.framework.wxdata.controller.WeatherForecastDataProvider;
import com.belronor.android.framework.wxdata.controller.helpers.LocationChangeListener;
import com.belronor.android.framework.wxdata.controller.helpers.WeatherInfoUpdateListener;
import com.belronor.android.framework.wxdata.locations.Location;
import com.belronor.android.framework.wxdata.weather.WeatherInfo;

/**
 * Base class for screens that show weather info. Provides a single
 * implementation of both {@link WeatherInfoUpdateListener}
 * and {@link LocationChangeListener}.
 * 
 */
public abstract class AbstractWeatherScreenActivity extends AbstractFeatureScreenActivity
        implements LocationChangeListener, WeatherInfoUpdateListener, ServerConnectionCheckUpdateListener
{

    /**
     * Non-null only while the location search dialog is on screen;
     * hideCurrentLocationSearchProgressDialog nulls it.
     */
    private ProgressDialog currentLocationSearchProgressDialog;
    /**
     * True from the moment setCurrentLocation starts a search until a success or failure callback
     * for the current location arrives; while true, no weather failure dialog is created.
     */
    private boolean isGettingCurrentLocation;
    /**
     * Set true by onPreWeatherInfoUpdate and false by the updated and failed callbacks; subclasses
     * read it through isGettingWeatherData.
     */
    private boolean isGettingWeatherData;
    private ProgressDialog gettingWeatherDataProgressDialog;
    private AlertDialog weatherInfoUpdateFailedDialog;
    /**
     * Null until initNavigationWidget runs, so that method must be called before
     * setCurrentLocation or onCurrentLocationChanged.
     */
    private NavBarWidget navBar;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Each created screen reports itself to the shared usage tracker.
        FeaturePageUsageTracker.instance.onFeatureIsInUse(this);
    }

    /**
     * If it's needed starts showing "getting current location" progress dialog.
     * 
     * @param locationManager {@link LocationManager} which provides the current location.
     */
    protected synchronized void setCurrentLocation(final LocationManager locationManager)
    {
        // A search dialog is shown only when no location is resolved yet and the mobile location
        // is the current one; otherwise only the nav bar is refreshed.
        final Location curLocation = locationManager.getCurrentLocation();
        navBar.updateNavBar();
        if (curLocation == null && locationManager.isMobileLocationCurrent())
        {
            showCurrentLocationSearchProgressDialog();
            isGettingCurrentLocation = true;
        }
    }

    /**
     * @return true if mobile location getting is in progress.
     */
    protected boolean isGettingCurrentLocation()
    {
        return isGettingCurrentLocation;
    }

    /**
     * @param isGettingWeatherData is getting weather data now
     */
    protected void setGettingWeatherData(boolean isGettingWeatherData)
    {
        this.isGettingWeatherData = isGettingWeatherData;
    }

    /**
     * @return true when weather data is getting now
     */
    protected boolean isGettingWeatherData()
    {
        return isGettingWeatherData;
    }

    @Override
    public boolean onSearchRequested()
    {
        // Request code 1 falls to the default branch of onActivityResult, so nothing is read back
        // from the location screen's result.
        startActivityForResult(new Intent(getApplicationContext(), LocationActivity.class), 1);
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (resultCode != RESULT_CANCELED) // i.e. OK or FIRST_USER
        {
            // Only request code 0, which comes from the settings button, is acted on.
            switch (requestCode)
            {
            case 0:
                // The preference screen returns the keys it changed. If the temperature units key
                // is among them, weather is fetched again for the current location, for example
                // after switching between units.
                String[] changedKeys = data.getStringArrayExtra("user_pref_changed_keys");
                for (String key : changedKeys)
                {
                    String tempUnits = getResources().getString(R.string.temperature_units);
                    if (key.equals(tempUnits))
                    {
                        getWeatherApp().getDataLayerAccessor().getWeatherDataProvider().forceUpdateForCurrentLocation();
                    }
                }
                break;
            default:
                break;
            }
        }
    }

    /**
     * Initialize 'Location' button processing
     */
    protected void initLocationButton()
    {
        // Requires location_button in the layout; the click goes through onSearchRequested so it
        // behaves the same as the search key.
        final View button = findViewById(R.id.location_button);
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onSearchRequested();
            }
        });
    }

    /**
     * Initialize 'Settings' button processing
     */
    protected void initSettingsButton()
    {
        final View button = findViewById(R.id.settings_button);
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Request code 0 routes the result to the temperature-unit check in
                // onActivityResult.
                startActivityForResult(new Intent(getApplicationContext(), UserPreferences.class),
                        0);
            }
        });
    }

    /**
     * Initializes navigation bar.
     */
    protected void initNavigationWidget()
    {
        FrameLayout holder = (FrameLayout) findViewById(R.id.nav_bar_holder);
        // Requires nav_bar_holder in the layout; the bar is bound to the app's LocationManager and
        // fills its holder.
        navBar = new NavBarWidget(this, getWeatherApp().getDataLayerAccessor().getLocationManager());
        holder.addView(navBar, FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
    }

    /**
     * Creates and shows cancelable progress dialog.
     * Cancelling it aborts the mobile location search.
     */
    protected synchronized void showCurrentLocationSearchProgressDialog()
    {
        // Created only when none exists and the screen is visible. Cancelling it asks the
        // LocationManager to stop the mobile search rather than closing the screen.
        if (currentLocationSearchProgressDialog == null && isActivityVisible())
        {
            final LocationManager locationManager =
                    ((WeatherApp) getApplication()).getDataLayerAccessor().getLocationManager();
            currentLocationSearchProgressDialog =
                    ProgressDialog
                            .show(this, null, getString(R.string.getting_current_location_mes), true, true,
                                    getMobileSearchOnCancelListener(locationManager));

        }
    }

    /**
     * Creates and shows cancelable progress dialog.
     * Cancelling it finishes the activity.
     */
    protected synchronized void showGettingWeatherDataProgressDialog()
    {
        // The null check keeps repeated pre-update callbacks from stacking dialogs.
        if (gettingWeatherDataProgressDialog == null && isActivityVisible())
        {
            gettingWeatherDataProgressDialog =
                    ProgressDialog.show(this, null, getString(R.string.getting_weather_data_mes), true,
                            true, getActivityFinishOnCancelListener(this));
        }
    }

    @Override
    public void onCurrentLocationChanged(Location newLocation)
    {
        navBar.updateNavBarLocation(newLocation);
    }

    @Override
    public void onHomeLocationChanged()
    {
    }

    @Override
    public void onMobileLocationPreGet(boolean isCurrent)
    {
        // Only a search for the current location shows the dialog; a search for any other location
        // runs without one.
        if (isCurrent && isActivityVisible())
        {
            showCurrentLocationSearchProgressDialog();
        }
    }

    @Override
    public void onMobileLocationObtained(boolean isCurrent)
    {
        // Searches that are not for the current location leave the flag and the dialog unchanged.
        if (isCurrent)
        {
            isGettingCurrentLocation = false;
            hideCurrentLocationSearchProgressDialog();
        }
    }

    @Override
    public void onMobileLocationFailedObtain(boolean isCurrent)
    {
        if (isCurrent)
        {
            isGettingCurrentLocation = false;
            hideCurrentLocationSearchProgressDialog();
            // Besides clearing the search state, a long toast centred on screen reports that no
            // location was found.
            Toast toast = Toast.makeText(this, R.string.current_location_not_found_mes, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    @Override
    public synchronized void onPreWeatherInfoUpdate()
    {
        setGettingWeatherData(true);
        // The dialog is created inside a task posted to uiThreadHandler, so it is built on that
        // handler's thread whichever thread calls this method.
        getUIThreadHandler().post(new Runnable()
        {
            @Override
            public void run()
            {
                showGettingWeatherDataProgressDialog();
            }
        });
    }

    @Override
    public synchronized void onWeatherInfoUpdated(final WeatherInfo weatherInfo)
    {
        setGettingWeatherData(false);
        getUIThreadHandler().post(new Runnable()
        {
            @Override
            public void run()
            {
                // The subclass redraws with the new data first, and only then is the progress
                // dialog dismissed.
                onWeatherInfoUpdatedForUI(weatherInfo);
                hideGettingWeatherDataProgressDialog();
            }
        });
    }

    @Override
    public void onWeatherInfoUpdateFailed()
    {
        setGettingWeatherData(false);
        // The alert is skipped if one is already showing or a current location search is running.
        // In that case only the flag is cleared, and the progress dialog remains until onStop or a
        // later update hides it.
        if ((weatherInfoUpdateFailedDialog == null ||
                !weatherInfoUpdateFailedDialog.isShowing())
                && !isGettingCurrentLocation)
        {
            uiThreadHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    hideGettingWeatherDataProgressDialog();
                    // The progress dialog is hidden even on a stopped screen; only the alert
                    // requires the screen to be visible.
                    if (isActivityVisible())
                    {
                        final AlertDialog.Builder builder =
                                new AlertDialog.Builder(AbstractWeatherScreenActivity.this);
                        builder.setMessage(getString(R.string.failed_get_weather_info_mes));
                        builder.setCancelable(true);
                        builder.setPositiveButton(R.string.button_retry,
                                new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(final DialogInterface dialog, final int id)
                                    {
                                        // Retry forces a fresh fetch for the current location,
                                        // whose callbacks then drive the dialogs again.
                                        getWeatherApp().getDataLayerAccessor()
                                                .getWeatherDataProvider().forceUpdateForCurrentLocation();
                                    }
                                });
                        builder.setNegativeButton(R.string.button_cancel,
                                new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(final DialogInterface dialog, final int id)
                                    {
                                        dialog.cancel();
                                    }
                                });
                        weatherInfoUpdateFailedDialog = builder.show();
                    }
                }
            });
        }
    }

    /**
     * After this method is called the implementing classes should update it
     * page with new weather info.
     * This method is called from UI thread.
     */
    protected abstract void onWeatherInfoUpdatedForUI(WeatherInfo weatherInfo);

    @Override
    protected void onStop()
    {
        super.onStop();
        // Hides the location and weather progress dialogs in addition to the connection-check
        // dialog that the base onStop already hides.
        hideAllProgressDialogs();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        WeatherForecastDataProvider weatherProvider = getWeatherApp().getDataLayerAccessor().getWeatherDataProvider();
        if (weatherProvider != null)
        {
            // Polling runs only between onResume and onPause; a null provider is skipped in both
            // places.
            weatherProvider.resumePolling();
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        WeatherForecastDataProvider weatherProvider = getWeatherApp().getDataLayerAccessor().getWeatherDataProvider();
        if (weatherProvider != null)
        {
            weatherProvider.suspendPolling();
        }
    }

    private synchronized void hideCurrentLocationSearchProgressDialog()
    {
        // Dismissing and nulling the field lets the show method create a new dialog later.
        if (currentLocationSearchProgressDialog != null)
        {
            currentLocationSearchProgressDialog.dismiss();
            currentLocationSearchProgressDialog = null;
        }
    }

    private synchronized void hideGettingWeatherDataProgressDialog()
    {
        if (gettingWeatherDataProgressDialog != null)
        {
            gettingWeatherDataProgressDialog.dismiss();
            gettingWeatherDataProgressDialog = null;
        }
    }

    /**
     * Hides all progress dialogs.
     */
    private synchronized void hideAllProgressDialogs()
    {
        hideCurrentLocationSearchProgressDialog();
        hideGettingWeatherDataProgressDialog();
    }
}
