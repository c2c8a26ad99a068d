/*
 * Shows one forecast day as a vertical panel: a bordered block with the day name above a weather
 * icon, and below it a row with the high temperature then the low. The constructor stores four
 * skin configs and then runs init(), which builds both blocks and keeps the icon, day text and the
 * two TemperatureWidgets in fields. updateWithData() pushes one DailyForecast into those widgets,
 * choosing °F or °C from the UISettings. resetData() zeroes the temperatures and restores the
 * default icon.
 */
package com.belronor.android.framework.ui.controlls.weatherwidgets.weatherbar;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elvitor.android.weather.R;
import com.belronor.android.framework.settings.skins.SimpleTextView;
import com.belronor.android.framework.settings.skins.SimpleWeatherPanel;
import com.belronor.android.framework.settings.skins.StrokeColor;
import com.belronor.android.framework.settings.skins.WeatherTextPanel;
import com.belronor.android.framework.ui.controlls.weatherwidgets.AbstractWeatherWidget;
import com.belronor.android.framework.ui.controlls.weatherwidgets.DayOfWeekText;
import com.belronor.android.framework.ui.controlls.weatherwidgets.TemperatureWidget;
import com.belronor.android.framework.ui.settings.UISettings;
import com.belronor.android.framework.ui.utils.ResourceUtils;
import com.belronor.android.framework.wxdata.weather.wo.DailyForecast;

/*
 * Wrapper class for DailyForecast. Contains all UI elements to represent forecast per day.
 */
public class DayOfWeekPanel extends AbstractWeatherWidget {
	/**
	 * Filled in by createDayBlock() and createMaxMinTempBlocks(), so they are usable only after
	 * init().
	 */
	private ImageView weatherIcon;
	private DayOfWeekText dayText;
	private TemperatureWidget minTemp;
	private TemperatureWidget maxTemp;

	private SimpleWeatherPanel weatherBarConfig;
	private WeatherTextPanel tempMinConfig;
	private WeatherTextPanel tempMaxConfig;
	private SimpleTextView dayOfWeekConfig;

	/**
	 * The configs must be assigned before init(), which reads all four of them.
	 */
	public DayOfWeekPanel(Context context, SimpleWeatherPanel weatherBarConfig,
			WeatherTextPanel tempMinConfig, WeatherTextPanel tempMaxConfig,
			SimpleTextView dayOfWeekConfig, UISettings settings) {
		super(context, settings);
		this.weatherBarConfig = weatherBarConfig;
		this.tempMinConfig = tempMinConfig;
		this.tempMaxConfig = tempMaxConfig;
		this.dayOfWeekConfig = dayOfWeekConfig;
		init();
	}

	/**
	 * The forecast must not be null, since it is dereferenced on every path.
	 */
	public void updateWithData(DailyForecast dailyForecast) {
		switch (getSettings().getCurrentTemperatureUnits()) {
			case F:
				minTemp.updateWithData(dailyForecast.getLoTempF());
				maxTemp.updateWithData(dailyForecast.getHiTempF());
				break;
			case C:
				minTemp.updateWithData(dailyForecast.getLoTempC());
				maxTemp.updateWithData(dailyForecast.getHiTempC());
				break;
		}

		// The icon is looked up by name, so an icon code of 32 asks ResourceUtils for "wx_32".
		weatherIcon.setImageResource(ResourceUtils.getImageResourceId("wx_"
				+ dailyForecast.getIconCode(), getContext()));
		// The forecast's day number is shifted to a zero-based value, so day 1 is passed as 0.
		dayText.setDayOfWeek(dailyForecast.getDayNum() - 1);
	}

	/**
	 * Only the temperatures and the icon are reset; the day text keeps whatever it last showed.
	 */
	public void resetData() {
		minTemp.updateWithData(0);
		maxTemp.updateWithData(0);
		weatherIcon.setImageResource(R.drawable.wx_86);
	}

	@Override
	protected void init() {
		setOrientation(LinearLayout.VERTICAL);

		// Weight 1 makes the day block take the height left after the wrap-content temperature
		// row.
		RelativeLayout dayBlock = createDayBlock();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1);
		addView(dayBlock, params);

		LinearLayout tempsBlock = createMaxMinTempBlocks();
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		addView(tempsBlock, params1);
	}

	protected RelativeLayout createDayBlock() {
		// Outer Border
		RelativeLayout dayOutLine = new RelativeLayout(getContext());
		// The outer RelativeLayout carries the skin stroke on the sides that these flags select,
		// around the coloured date block.
		applyStrokeOptions(dayOutLine, weatherBarConfig.getStrokeColor(), true,
				true, false, false);

		// Date Block
		LinearLayout day = new LinearLayout(getContext());
		day.setBackgroundColor(getColor(weatherBarConfig.getBackgroundColor()));
		day.setOrientation(LinearLayout.VERTICAL);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		dayOutLine.addView(day, params);

		// Text
		dayText = new DayOfWeekText(getContext(), dayOfWeekConfig);
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// 5 pixels above and 1 below the day name separate it from the panel's top edge and from
		// the icon.
		params1.setMargins(0, 5, 0, 1);
		day.addView(dayText, params1);

		// Weather Icon
		weatherIcon = new ImageView(getContext());
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1);
		params2.setMargins(0, 0, 0, 6);
		day.addView(weatherIcon, params2);

		// The default icon shown before any data arrives; resetData() restores the same one.
		weatherIcon.setImageResource(R.drawable.wx_86);
		return dayOutLine;
	}

	protected LinearLayout createMaxMinTempBlocks() {
		LinearLayout tempsBlock = new LinearLayout(getContext());
		tempsBlock.setOrientation(LinearLayout.HORIZONTAL);

		// Max
		maxTemp = new TemperatureWidget(getContext(), getSettings(),
				tempMaxConfig);
		// The stroke colour becomes the widget's background and the stroke size its padding on the
		// left, top and bottom, so that colour shows as a border on those three sides only.
		StrokeColor stroke = tempMaxConfig.getStrokeColor();
		maxTemp.setBackgroundColor(getColor(stroke.getRgbColor()));
		maxTemp.setPadding(stroke.getSize(), stroke.getSize(), 0,
				stroke.getSize());
		// The skin width and height are cast to int, dropping any fraction, so 40.7 becomes 40
		// pixels.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				(int) tempMaxConfig.getSize().getWidth(), (int) tempMaxConfig
						.getSize().getHeight());
		tempsBlock.addView(maxTemp, params);

		// Min
		minTemp = new TemperatureWidget(getContext(), getSettings(),
				tempMinConfig);
		// The low widget gets the same treatment from its own config and sits to the right of the
		// high one.
		stroke = tempMinConfig.getStrokeColor();
		minTemp.setBackgroundColor(getColor(stroke.getRgbColor()));
		minTemp.setPadding(stroke.getSize(), stroke.getSize(), 0,
				stroke.getSize());
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
				(int) tempMinConfig.getSize().getWidth(), (int) tempMinConfig
						.getSize().getHeight());
		tempsBlock.addView(minTemp, params1);
		return tempsBlock;
	}

}
