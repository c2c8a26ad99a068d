/*
 * Shows the ten-day forecast as a row of day widgets and a detail panel that opens on a day tap
 * and pages between days with slide animations. onCreate builds both views. onStart registers this
 * screen with the location manager and the weather data provider and forces an update, and onStop
 * unregisters. Incoming weather data is handed to both the row and the panel from
 * onWeatherInfoUpdatedForUI. Back first closes an open panel.
 */
package com.elvitor.android.weather.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elvitor.android.weather.R;
import com.elvitor.android.weather.utils.TenDayDetailsUsageTracker;
import com.elvitor.android.weather.utils.settings.SkinSettings;
import com.belronor.android.framework.ui.controlls.weatherwidgets.tendays.TenDayForecastDetailsHolder;
import com.belronor.android.framework.ui.controlls.weatherwidgets.tendays.TenDayOfWeekWidget;
import com.belronor.android.framework.ui.controlls.weatherwidgets.tendays.TenDaysWeather;
import com.belronor.android.framework.wxdata.controller.LocationManager;
import com.belronor.android.framework.wxdata.controller.WeatherForecastDataProvider;
import com.belronor.android.framework.wxdata.weather.WeatherInfo;
import com.belronor.android.framework.wxdata.weather.wo.DailyForecast;

import java.util.SortedMap;

public class TenDaysScreenActivity extends AbstractWeatherScreenActivity {

	TenDayForecastDetailsHolder tenDayDetails;
	TenDaysWeather tenDaysWidget;

	@Override
	protected int getActiveMenuItemId() {
		return 2;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// requestWindowFeature must be called before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.ten_days_layout);
		
		initLocationButton();
		initSettingsButton();
		initNavigationWidget();
		initAds();
		// This builds tenDayDetails and tenDaysWidget, which onBackPressed and
		// onWeatherInfoUpdatedForUI dereference, so it has to run in onCreate.
		init10DayWeatherContent();
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		registerListeners();
		
		LocationManager lm = getWeatherApp().getDataLayerAccessor().getLocationManager();
		setCurrentLocation(lm);
		
		// Each start marks the detail feature as not in use; a day tap marks it in use again.
		TenDayDetailsUsageTracker.instance.onFeatureNotInUse(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		unregisterListeners();
	}
	
	@Override
	public void onBackPressed() {

		// With the detail panel open, Back only hides it; a second Back leaves the screen.
		if ((tenDayDetails.getVisibility() == View.VISIBLE)) {

			tenDayDetails.hideDeatilsPanel();
		} else {

			super.onBackPressed();
		}
	}

	protected void registerListeners() {
		getWeatherApp().getDataLayerAccessor().getLocationManager().registerCurrentLocationChangeListener(this);
		
		final WeatherForecastDataProvider weatherProvider = getWeatherApp().getDataLayerAccessor().getWeatherDataProvider();
		weatherProvider.registerListener(this);
		// Forcing the update after registration means the fresh data reaches this screen's
		// listener.
		weatherProvider.forceUpdateForCurrentLocation();
	}
	
	protected void unregisterListeners() {
		getWeatherApp().getDataLayerAccessor().getLocationManager().unregisterCurrentLocationChangeListener(this);
		getWeatherApp().getDataLayerAccessor().getWeatherDataProvider().unregisterListener(this);
		
		
	}
	
	private void init10DayWeatherContent() {
		final SkinSettings skinSettings = getWeatherApp().getSettingsAccessor().getSkinSettings();
		final Context appContext = getApplicationContext();
		
		Animation slideDetailsInFromLeftAnimation = AnimationUtils.loadAnimation(appContext, R.anim.slide_in_from_left);
		Animation slideDetailsOutToLeftAnimation = AnimationUtils.loadAnimation(appContext, R.anim.slide_out_to_left);
		Animation slideDetailsInfromRightAnimation =  AnimationUtils.loadAnimation(appContext, R.anim.slide_in_from_right);
		Animation slideDetailsOutToRightAnimation =  AnimationUtils.loadAnimation(appContext, R.anim.slide_out_to_right);
		
		final Animation detailsAppearAnimation =  AnimationUtils.loadAnimation(appContext,  R.anim.ten_day_details_appear);
		final Animation detailsDisappearAnimation =  AnimationUtils.loadAnimation(appContext, R.anim.ten_day_details_disappear);
		
		Animation detailsArrowsAppear = AnimationUtils.loadAnimation(appContext, R.anim.quick_fade_in);
		Animation detailsArrowsDisappear = AnimationUtils.loadAnimation(appContext, R.anim.quick_fade_out);

		ImageView previousArrow = (ImageView) findViewById(R.id.ten_day_details_left_arrow);
		ImageView nextArrow = (ImageView) findViewById(R.id.ten_day_details_right_arrow);
		final RelativeLayout contentHolder = (RelativeLayout) findViewById(R.id.ten_day_screen_content);
		setBackground(contentHolder);

		// The detail holder gets paired slide-in and slide-out animations for both directions,
		// appear and disappear animations for the panel, and fades for the two arrow views.
		tenDayDetails = new TenDayForecastDetailsHolder(this,
				getWeatherApp().getSettingsAccessor(), 
				skinSettings.getTenDayDetailView(), 
				skinSettings.getDayOfWeekText10DayDetailView(),
				previousArrow, nextArrow, 
				slideDetailsInFromLeftAnimation,
				slideDetailsOutToLeftAnimation,
				slideDetailsInfromRightAnimation,
				slideDetailsOutToRightAnimation,
				detailsAppearAnimation, 
				detailsDisappearAnimation,
				detailsArrowsAppear, 
				detailsArrowsDisappear);

		final View.OnClickListener tenDayDetailsClickListener = new View.OnClickListener() {

			public void onClick(View v) {

				// Clicks from other views are ignored; the tapped day's number selects the detail
				// page before the panel is shown.
				if (v instanceof TenDayOfWeekWidget) {
					TenDayOfWeekWidget day = (TenDayOfWeekWidget) v;

					tenDayDetails.setCurrentScreen(day.getNumber());
					tenDayDetails.showDeatilsPanel();
					getWeatherApp().getAnalyticsProvider().onPageOpen("10-Day Detail");
					TenDayDetailsUsageTracker.instance.onFeatureIsInUse(TenDaysScreenActivity.this);
				}
			}
		};

		ViewGroup holder = (ViewGroup) findViewById(R.id.ten_days_holder);

		// The row receives the detail holder and the click listener, so taps on its day widgets
		// open the panel.
		tenDaysWidget = new TenDaysWeather(this, getWeatherApp().getSettingsAccessor(), 
				skinSettings.getTenDayPanel(), 
				skinSettings.getDayOfWeekText10Days(), 
				skinSettings.getTempLimit10Min(), 
				skinSettings.getTempLimit10Max(), 
				contentHolder,
				tenDayDetails,
				tenDayDetailsClickListener);

		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		holder.addView(tenDaysWidget, param);
	}

	@Override
	protected void onWeatherInfoUpdatedForUI(final WeatherInfo weatherInfo) {
		
		Log.d("TenDaysScreenActivity",
				"onWeatherInfoUpdate: weather data available");

		// A null weatherInfo passes a null map, and both views get the same map so the row and the
		// details stay in step.
		SortedMap<Integer, DailyForecast> map = weatherInfo == null ? null: weatherInfo.getDailyForecasts();
		tenDaysWidget.updateWithData(map);
		tenDayDetails.updateWithData(map);
		
	}
	
	@Override
	protected String getScreenName() {
		return "10-Day";
	}
}
