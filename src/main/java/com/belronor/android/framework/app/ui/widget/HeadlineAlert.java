package com.belronor.android.framework.app.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.settings.location.LocationUtils;
import com.belronor.android.framework.app.settings.location.WSILocation;
import com.belronor.android.framework.log.ALog;
import com.belronor.android.framework.wxdata.controller.WeatherForecastDataProvider;
import com.belronor.android.framework.wxdata.weather.WeatherInfo;
import com.belronor.mapsdk.utils.ObjUtils;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Shows how many weather alerts are in effect at a location, as the weather service's report for it tells, and
 * hides when there are none. The report is fetched off the main thread.
 */
public class HeadlineAlert extends TextView {

    private WSILocation mLocation;

    public HeadlineAlert(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the number of alerts at the location, once the report is there.
     */
    public void update(final WSILocation location) {
        mLocation = location;
        setVisibility(GONE);
        if (location == null) {
            return;
        }
        final WeatherForecastDataProvider provider = WSIApp.from(getContext()).getWeatherDataProvider();
        Single.fromCallable(() -> {
            WeatherInfo info = provider.getWeatherInfoForLocation(LocationUtils.toWeatherDataLocation(location));
            return (info == null) ? 0 : info.getWeatherAlerts().size();
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(count -> {
                    // The view may show another location by now
                    if (ObjUtils.equals(location, mLocation)) {
                        setText(String.valueOf(count));
                        setVisibility(count > 0 ? VISIBLE : GONE);
                    }
                }, error -> ALog.e.tagMsg(this, error));
    }
}
