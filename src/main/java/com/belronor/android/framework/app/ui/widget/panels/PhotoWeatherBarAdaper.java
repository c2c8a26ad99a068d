package com.belronor.android.framework.app.ui.widget.panels;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belronor.android.framework.app.ui.adapter.WeatherViewAdapter;
import com.belronor.android.framework.utils.DestinationEndPoint;
import com.belronor.android.framework.utils.Ui;
import com.belronor.android.framework.wxdata.weather.WeatherInfo;
import com.belronor.android.framework.wxdata.weather.wo.CurrentConditions;
import com.belronor.android.framework.wxdata.weather.wo.DailyForecast;
import com.belronor.android.framework.wxdata.weather.wo.HourlyForecast;
import com.belronor.android.weather.R;
import com.belronor.android.weather.app.settings.skin.WeatherAppSkinSettings;

import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.Locale;

/**
 * The weather bars of the photo theme's home page, in the colour of the home page's header: the current conditions
 * (temperature and weather), the next days (day, high and low) and the next hours (hour and temperature).
 */
public class PhotoWeatherBarAdaper extends WeatherViewAdapter {

    private static final int DAYS = 5;
    private static final int HOURS = 6;

    private final int mTextColor;

    public PhotoWeatherBarAdaper(View content, WeatherAppSkinSettings skinSettings) {
        super(content);
        mTextColor = DestinationEndPoint.HOME.getHeaderSkinSettings(skinSettings).textColor;
    }

    @Override
    public void updateWeather(WeatherInfo weatherInfo) {
        String degree = mContent.getResources().getString(R.string.degree_sign);
        CurrentConditions current = weatherInfo.getCurrentConditions();
        TextView temperature = Ui.viewById(mContent, R.id.photo_weather_bar_temperature);
        TextView weather = Ui.viewById(mContent, R.id.photo_weather_bar_weather);
        temperature.setTextColor(mTextColor);
        weather.setTextColor(mTextColor);
        temperature.setText(current == null ? "" : current.getTempF() + degree);
        weather.setText(current == null ? "" : current.getWeather());

        LinearLayout days = Ui.viewById(mContent, R.id.photo_weather_bar_daily);
        days.removeAllViews();
        SimpleDateFormat dayFormat = new SimpleDateFormat(
                mContent.getResources().getString(R.string.photo_weather_bar_day_pattern), Locale.getDefault());
        Iterator<DailyForecast> daily = weatherInfo.getDailyForecasts().values().iterator();
        for (int i = 0; i < DAYS && daily.hasNext(); i++) {
            DailyForecast day = daily.next();
            addItem(days, dayFormat.format(day.getValidDateLocal()),
                    day.getHiTempF() + degree + "/" + day.getLoTempF() + degree);
        }

        LinearLayout hours = Ui.viewById(mContent, R.id.photo_weather_bar_hourly);
        hours.removeAllViews();
        SimpleDateFormat hourFormat = new SimpleDateFormat(
                mContent.getResources().getString(R.string.hourly_forecast_time_pattern), Locale.getDefault());
        for (HourlyForecast hour : weatherInfo.getHourlyForecasts().subList(0,
                Math.min(HOURS, weatherInfo.getHourlyForecasts().size()))) {
            addItem(hours, hourFormat.format(hour.getValidDateLocal()), hour.getTempF() + degree);
        }
    }

    private void addItem(LinearLayout bar, String when, String temperatures) {
        TextView item = new TextView(bar.getContext());
        item.setGravity(Gravity.CENTER);
        item.setTextColor(mTextColor);
        item.setText(when + "\n" + temperatures);
        bar.addView(item, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
    }
}
