/*
 * Renders one day cell of the ten-day strip: the day-of-week text, the date and the weather icon,
 * then the high and low temperatures stacked top to bottom. init builds the layout once from skin
 * configuration objects. Later calls to updateWithData or resetData only change the content of
 * those views. The temperature shown depends on the unit in the settings at update time, so a unit
 * change appears only after a fresh update.
 */
package com.belronor.android.framework.ui.controlls.weatherwidgets.tendays;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvitor.android.weather.R;
import com.belronor.android.framework.settings.skins.SimpleTextView;
import com.belronor.android.framework.settings.skins.TenDayPanel;
import com.belronor.android.framework.settings.skins.WeatherTextPanel;
import com.belronor.android.framework.ui.controlls.weatherwidgets.AbstractWeatherWidget;
import com.belronor.android.framework.ui.controlls.weatherwidgets.DayOfWeekText;
import com.belronor.android.framework.ui.controlls.weatherwidgets.TemperatureWidget;
import com.belronor.android.framework.ui.settings.UISettings;
import com.belronor.android.framework.ui.utils.ResourceUtils;
import com.belronor.android.framework.wxdata.utils.ServiceUtils;
import com.belronor.android.framework.wxdata.weather.wo.DailyForecast;

public class TenDayOfWeekWidget extends RelativeLayout {

	private ImageView weatherIcon;
	private DayOfWeekText dayText;
	private TextView dayOfMonthText;
	private TemperatureWidget maxTemp;
	private TemperatureWidget minTemp;
	private UISettings settings;
	private TenDayPanel tenDayPanelConfig;
	private SimpleTextView dayOfWeekText10DaysConfig;
	private WeatherTextPanel tempLimit10MinConfig;
	private WeatherTextPanel tempLimit10MaxConfig;
	
	/**
	 * Date pattern read from string resources and applied to each forecast's local valid date.
	 */
	private String monthDayFormat;
	/**
	 * One-based position of this cell in the strip, set by its creator and returned by getNumber.
	 */
	private int number;

	public TenDayOfWeekWidget(Context context, UISettings settings,
			TenDayPanel tenDayPanelConfig, SimpleTextView dayOfWeekText10DaysConfig,
			WeatherTextPanel tempLimit10MinConfig, WeatherTextPanel tempLimit10MaxConfig,
			int number) {
		super(context);
		// Stored before init runs because the temperature widgets read it through getSettings.
		setSettings(settings);
		this.tenDayPanelConfig = tenDayPanelConfig;
		this.dayOfWeekText10DaysConfig = dayOfWeekText10DaysConfig;
		this.tempLimit10MinConfig = tempLimit10MinConfig;
		this.tempLimit10MaxConfig = tempLimit10MaxConfig;
		this.number = number;
		this.monthDayFormat = context.getResources().getString(
				R.string.ten_day_month_day_pattern);
		init();
	}

	/**
	 * Each child gets an id before it is added because the later BELOW rules chain on those ids.
	 * The rules resolve among this layout's own children, so the same ids in every cell don't
	 * clash.
	 */
	private void init() {
		// Common widget design
		setBackgroundColor(AbstractWeatherWidget.getColor(tenDayPanelConfig.getBackgroundColor()));
		setPadding(0, 0, 0, 8);

		// Day of week text
		dayText = new DayOfWeekText(getContext(), dayOfWeekText10DaysConfig);
		dayText.setId(R.id.ten_days_day_text);
		LayoutParams params;
		params = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		addView(dayText, params);

		// Date text
		dayOfMonthText = new TextView(getContext());
		dayOfMonthText.setId(R.id.ten_days_daymonth_text);
		// Negative top padding pulls the date up toward the day name.
		dayOfMonthText.setPadding(0, -5, 0, 0);
		AbstractWeatherWidget.applyTextFontOptions(dayOfMonthText, tenDayPanelConfig.getDayTextFont());
		params = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.addRule(RelativeLayout.BELOW, R.id.ten_days_day_text);
		params.setMargins(0, 0, 0, 6);
		addView(dayOfMonthText, params);

		// Weather Icon
		weatherIcon = new ImageView(getContext());
		weatherIcon.setId(R.id.ten_days_weather_icon);
		params = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.addRule(RelativeLayout.BELOW, R.id.ten_days_daymonth_text);
		addView(weatherIcon, params);
		// Default icon shown until data arrives; resetData restores the same one.
		weatherIcon.setImageResource(R.drawable.wx_86);

		// Max Temp
		maxTemp = new TemperatureWidget(getContext(), getSettings(), tempLimit10MaxConfig);
		maxTemp.setId(R.id.ten_days_high_temp);
		AbstractWeatherWidget.applyStrokeOptions(maxTemp, tempLimit10MaxConfig.getStrokeColor(), true, true, true, true);
		// Temperature boxes take a fixed size from the skin, with its width and height truncated
		// to whole pixels.
		params = new LayoutParams(
				(int) tempLimit10MaxConfig.getSize().getWidth(),
				(int) tempLimit10MaxConfig.getSize().getHeight());
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.addRule(RelativeLayout.BELOW, R.id.ten_days_weather_icon);
		params.setMargins(0, 10, 0, 4);
		addView(maxTemp, params);

		// Min Temp
		minTemp = new TemperatureWidget(getContext(), getSettings(), tempLimit10MinConfig);
		minTemp.setId(R.id.ten_days_low_temp);
		AbstractWeatherWidget.applyStrokeOptions(minTemp, tempLimit10MinConfig.getStrokeColor(), true, true, true, true);
		params = new LayoutParams(
				(int) tempLimit10MinConfig.getSize().getWidth(),
				(int) tempLimit10MinConfig.getSize().getHeight());
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.addRule(RelativeLayout.BELOW, R.id.ten_days_high_temp);
		addView(minTemp, params);
	}

	/**
	 * The day number becomes a zero-based index for the day-of-week text, so day number 1 becomes
	 * 0.
	 */
	public void updateWithData(DailyForecast weatherForecast) {
		dayText.setDayOfWeek(weatherForecast.getDayNum() - 1);
		dayOfMonthText.setText(ServiceUtils.formatDate(weatherForecast
				.getValidDateLocal(), monthDayFormat));

		// Set proper forecast values according to temperature scale.
		switch (getSettings().getCurrentTemperatureUnits()) {
		case F:
			minTemp.updateWithData(weatherForecast.getLoTempF());
			maxTemp.updateWithData(weatherForecast.getHiTempF());
			break;
		case C:
			minTemp.updateWithData(weatherForecast.getLoTempC());
			maxTemp.updateWithData(weatherForecast.getHiTempC());
			break;
		}

		// The icon is looked up by name, so for example icon code 32 gives the resource name
		// wx_32.
		int resourceId = ResourceUtils.getImageResourceId("wx_"
				+ weatherForecast.getIconCode(), getContext());
		weatherIcon.setImageResource(resourceId);
	}

	/**
	 * Blanks both texts, restores the default icon and shows zero for both temperatures.
	 */
	public void resetData() {
		dayText.setText("");
		dayOfMonthText.setText("");
		weatherIcon.setImageResource(R.drawable.wx_86);
		maxTemp.updateWithData(0);
		minTemp.updateWithData(0);
	}
	
	public void setSettings(UISettings settings) {
		this.settings = settings;
	}

	public UISettings getSettings() {
		return settings;
	}
	
	public int getNumber() {
		return number;
	}
}
