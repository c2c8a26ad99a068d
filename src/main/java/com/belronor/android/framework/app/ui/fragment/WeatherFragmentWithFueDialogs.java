package com.belronor.android.framework.app.ui.fragment;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;

import com.belronor.android.framework.app.settings.location.CurrentLocationChangeListener;
import com.belronor.android.framework.app.settings.location.LocationUtils;
import com.belronor.android.framework.app.settings.location.WSIAppLocationsSettings;
import com.belronor.android.framework.app.settings.location.WSILocation;
import com.belronor.android.framework.app.ui.adapter.WeatherViewAdapter;
import com.belronor.android.framework.utils.RxPermissionUtils;
import com.belronor.android.framework.utils.SnapshotManager;
import com.belronor.android.framework.wxdata.controller.helpers.WeatherInfoUpdateListener;
import com.belronor.android.framework.wxdata.weather.WeatherInfo;

import io.reactivex.functions.Consumer;

/**
 * A weather screen: while it is shown, it asks the weather data provider for the weather of the current location
 * (again when the current location changes) and shows it through its weather view adapter. It may share snapshots
 * of itself, once the media permission is granted.
 */
public abstract class WeatherFragmentWithFueDialogs extends WSIAppFragment
        implements CurrentLocationChangeListener, WeatherInfoUpdateListener, SnapshotManager.OnSnapshotReadyListener {

    private WeatherViewAdapter mWeatherViewAdapter;

    @Override
    protected void initializeContent(LayoutInflater inflater, View content) {
        super.initializeContent(inflater, content);
        mWeatherViewAdapter = initWeatherViewAdapter(content);
    }

    /**
     * @return the adapter that shows the weather in the screen's content
     */
    protected abstract WeatherViewAdapter initWeatherViewAdapter(View content);

    @Override
    public void onResume() {
        super.onResume();
        mWsiApp.getWeatherDataProvider().registerListener(this);
        mWsiApp.getSettingsManager().getSettings(WSIAppLocationsSettings.class)
                .registerCurrentLocationChangeListener(this, true);
    }

    @Override
    public void onPause() {
        mWsiApp.getSettingsManager().getSettings(WSIAppLocationsSettings.class)
                .unregisterCurrentLocationChangeListener(this);
        mWsiApp.getWeatherDataProvider().unregisterListener(this);
        super.onPause();
    }

    @Override
    public void onCurrentLocationChanged(WSILocation newLocation) {
        mWsiApp.getWeatherDataProvider().onCurrentLocationChanged(
                newLocation == null ? null : LocationUtils.toWeatherDataLocation(newLocation));
    }

    @Override
    public void onPreWeatherInfoUpdate() {
    }

    @Override
    public void onWeatherInfoUpdated(final WeatherInfo weatherInfo) {
        mUiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                mWeatherViewAdapter.updateWeather(weatherInfo);
            }
        });
    }

    @Override
    public void onWeatherInfoUpdateFailed() {
    }

    /**
     * The snapshot of the screen is ready.
     */
    @Override
    public void onSnapshotReady(Uri fileUri) {
    }

    /**
     * Asks the user for the media permission; once it is granted, {@link #onMediaPermissionGranted()} is called.
     */
    protected void requestMediaPermissions() {
        getRxPermission().request(RxPermissionUtils.MEDIA_PERMISSIONS).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean granted) {
                if (granted) {
                    onMediaPermissionGranted();
                }
            }
        });
    }

    /**
     * The user has granted the media permission.
     */
    protected void onMediaPermissionGranted() {
    }
}
