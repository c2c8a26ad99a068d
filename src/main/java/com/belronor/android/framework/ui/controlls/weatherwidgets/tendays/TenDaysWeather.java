/*
 * Lays out ten day cells in two horizontal rows of five and passes forecast data to them by day
 * number. Every cell shares the caller's click listener. Construction also places the given
 * details holder, hidden, into the given RelativeLayout. A null forecast map resets every cell
 * instead of updating it.
 */
package com.belronor.android.framework.ui.controlls.weatherwidgets.tendays;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belronor.android.framework.settings.skins.SimpleTextView;
import com.belronor.android.framework.settings.skins.TenDayPanel;
import com.belronor.android.framework.settings.skins.WeatherTextPanel;
import com.belronor.android.framework.ui.controlls.weatherwidgets.AbstractWeatherWidget;
import com.belronor.android.framework.ui.settings.UISettings;
import com.belronor.android.framework.ui.utils.UnitsConvertor;
import com.belronor.android.framework.wxdata.weather.wo.DailyForecast;

import java.util.Map;

public class TenDaysWeather extends AbstractWeatherWidget {
	
	/**
	 * Bottom margin for the details holder in dip, converted to pixels when the holder is placed.
	 */
	static final int DETAIL_PANEL_BOTTOM_MARGIN = 33;

	private int NUM_OF_DAYS = 10;
	/**
	 * Index i holds the cell for day i + 1.
	 */
	private TenDayOfWeekWidget[] dayOfWeekWidgets = new TenDayOfWeekWidget[NUM_OF_DAYS];
	private TenDayPanel tenDayPanelConfig;
	private SimpleTextView dayOfWeekText10DaysConfig;
	private WeatherTextPanel tempLimit10MinConfig;
	private WeatherTextPanel tempLimit10MaxConfig;
	private RelativeLayout detailsWidgetHolder;
	private TenDayForecastDetailsHolder tenDayDetails;
	private View.OnClickListener clickListener;

	public TenDaysWeather(Context context, UISettings settings,
			TenDayPanel tenDayPanelConfig, SimpleTextView dayOfWeekText10DaysConfig,
			WeatherTextPanel tempLimit10MinConfig, WeatherTextPanel tempLimit10MaxConfig,
			RelativeLayout tenDayDetailsHolder, TenDayForecastDetailsHolder tenDayDetails,
			View.OnClickListener tenDayDetailsClickListener) {
		super(context, settings);
		this.tenDayPanelConfig = tenDayPanelConfig;
		this.dayOfWeekText10DaysConfig = dayOfWeekText10DaysConfig;
		this.tempLimit10MinConfig = tempLimit10MinConfig;
		this.tempLimit10MaxConfig = tempLimit10MaxConfig;
		this.detailsWidgetHolder = tenDayDetailsHolder;
		this.tenDayDetails = tenDayDetails;
		this.clickListener = tenDayDetailsClickListener;
		init();
	}

	public void updateWithData(Map<Integer, DailyForecast> dailyForecasts) {
		if (dailyForecasts != null) {
			for (Map.Entry<Integer, DailyForecast> daily : dailyForecasts
					.entrySet()) {
				// Keys are day numbers 1 to 10, and a key outside that range throws
				// ArrayIndexOutOfBoundsException. Days missing from the map leave their cells
				// unchanged.
				TenDayOfWeekWidget dayOfWeekPanel = dayOfWeekWidgets[daily.getKey() - 1];
				if (dayOfWeekPanel != null) {
					dayOfWeekPanel.updateWithData(daily.getValue());
				}
			}
		} else {
			for (TenDayOfWeekWidget dayOfWeekPanel : dayOfWeekWidgets) {			
				if (dayOfWeekPanel != null) {
					dayOfWeekPanel.resetData();
				}
			}
		}
	}

	protected void init() {
		setOrientation(VERTICAL);
		LinearLayout line = null;
		for (int i = 0; i < NUM_OF_DAYS; i++) {
			// Add horizontal line with margins and decoration
			if (i == 0 || i == NUM_OF_DAYS / 2) {
				line = new LinearLayout(getContext());
				line.setOrientation(HORIZONTAL);
				
				applyStrokeOptions(line, tenDayPanelConfig.getStrokeColor(), true, true, true, true);
				
				LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				params.setMargins(0, 5, 0, 16);

				addView(line, params);
			}

			TenDayOfWeekWidget day = new TenDayOfWeekWidget(getContext(),
					getSettings(), tenDayPanelConfig, dayOfWeekText10DaysConfig, 
					tempLimit10MinConfig, tempLimit10MaxConfig, i + 1);

			LayoutParams params = new LayoutParams(
					(int) tenDayPanelConfig.getSize().getWidth(),
					LayoutParams.WRAP_CONTENT); // width
			int strokeWidth = tenDayPanelConfig.getStrokeColor().getSize();
			// A right margin of the stroke width separates cells, except after the last cell of
			// each row, at indexes 4 and 9. With a 2 px stroke, cells 0 to 3 and 5 to 8 get a 2 px
			// gap.
			params.setMargins(0, 0, i != NUM_OF_DAYS - 1 && i + 1 != NUM_OF_DAYS / 2 ? strokeWidth : 0, 0);

			day.setOnClickListener(clickListener);

			line.addView(day, params);
			dayOfWeekWidgets[i] = day;
		}
		
		initDetailsWidget();
	}

	/**
	 * The holder starts GONE and fills its parent from the top; its showDeatilsPanel makes it
	 * visible later.
	 */
	private void initDetailsWidget() {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		
		// Leave a bottom margin below the details widget
		params.setMargins(0, 0, 0, UnitsConvertor.convertDipToPx(DETAIL_PANEL_BOTTOM_MARGIN));
		
		tenDayDetails.setVisibility(View.GONE);
		
		detailsWidgetHolder.addView(tenDayDetails, params);
	}

}
