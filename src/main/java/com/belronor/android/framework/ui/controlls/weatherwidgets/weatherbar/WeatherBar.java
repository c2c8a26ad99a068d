/*
 * Lays out a horizontal, clickable weather strip: a CurrentConditionsPanel on the left, then a row
 * of numberOfDays DayOfWeekPanels. Every day panel is built from the same shared skin configs. The
 * constructor sizes the panel array before init() fills it. updateStateWithData() then forwards
 * the current conditions to the left panel and routes each daily forecast to the panel matching
 * its day number.
 */
package com.belronor.android.framework.ui.controlls.weatherwidgets.weatherbar;

import android.content.Context;
import android.util.Log;
import android.widget.LinearLayout;

import com.belronor.android.framework.settings.skins.CurrentCondition;
import com.belronor.android.framework.settings.skins.SimpleTextView;
import com.belronor.android.framework.settings.skins.SimpleWeatherPanel;
import com.belronor.android.framework.settings.skins.WeatherTextPanel;
import com.belronor.android.framework.ui.controlls.weatherwidgets.AbstractWeatherWidget;
import com.belronor.android.framework.ui.settings.UISettings;
import com.belronor.android.framework.wxdata.weather.wo.CurrentConditions;
import com.belronor.android.framework.wxdata.weather.wo.DailyForecast;

import java.util.Map;

public class WeatherBar extends AbstractWeatherWidget {
    private  CurrentConditionsPanel currentConditionsBlock;
    private  CurrentCondition curCond;
    private  SimpleTextView curCondTitle;
    private  SimpleWeatherPanel weatherBar;
    private  WeatherTextPanel tempMin;
    private  WeatherTextPanel tempMax;
    private  SimpleTextView dayOfWeek;

    /**
     * Indexed by day number minus one; its length is fixed to numberOfDays in the constructor.
     */
    private DayOfWeekPanel[] dayPanels;
    private int numberOfDays;

    public WeatherBar (Context context, CurrentCondition curCond, SimpleTextView curCondTitle, SimpleWeatherPanel weatherBar,
                                 WeatherTextPanel tempMin , WeatherTextPanel tempMax, SimpleTextView dayOfWeek,
                                 int numberOfDays, UISettings settings) {
        super(context, settings);

        this.curCond = curCond;
        this.curCondTitle = curCondTitle;
        this.weatherBar = weatherBar;
        this.tempMin = tempMin;
        this.tempMax = tempMax;
        this.dayOfWeek = dayOfWeek;
        this.numberOfDays = numberOfDays;

        // The array must exist before init(), because initDailyWeatherPanel() stores each new
        // panel into it.
        dayPanels = new DayOfWeekPanel[numberOfDays];

        setClickable(true);
        setOrientation(HORIZONTAL);
        init();
    }

    /**
     * Null current conditions make the left panel clear itself, and a null map resets every day
     * panel.
     */
    public void updateStateWithData(CurrentConditions curCondData, Map<Integer, DailyForecast> dailyForecasts) {
        currentConditionsBlock.updateCurrentConditions(curCondData);
        updateDailyForecasts(dailyForecasts);
    }

    protected void updateDailyForecasts(Map<Integer, DailyForecast> dailyForecasts) {
        if(dailyForecasts != null) {
            for (Map.Entry<Integer, DailyForecast> daily : dailyForecasts.entrySet()) {
                // Map keys are 1-based day numbers, so key 1 goes to dayPanels[0]. A key below 1
                // or above numberOfDays throws ArrayIndexOutOfBoundsException, and a day missing
                // from the map keeps its previous data.
                final DayOfWeekPanel dayOfWeekPanel = dayPanels[daily.getKey() - 1];
                if(dayOfWeekPanel != null) {
                    dayOfWeekPanel.updateWithData(daily.getValue());
                } else {
                    // A null slot is only logged at debug level and the loop moves on to the next
                    // entry.
                    Log.d("WeatherBar", "updateDailyForecasts: day panel[" + daily.getKey() +"] is null");
                }
            }
        } else {
            // With no forecast map, every day panel goes back to zero temperatures and the default
            // icon.
            for(DayOfWeekPanel dayOfWeekPanel : dayPanels) {
                if(dayOfWeekPanel != null) {
                    dayOfWeekPanel.resetData();
                }
            }
        }
    }


    @Override
    protected void init() {
        initCurrentConditionsBar();
        initDailyWeatherPanel();
    }

    protected void initCurrentConditionsBar() {
        currentConditionsBlock = new CurrentConditionsPanel(getContext(), curCond, curCondTitle, getSettings());
        // The left panel gets the exact size from the curCond skin, with fractions dropped by the
        // int cast.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) curCond.getSize().getWidth(), (int) curCond.getSize().getHeight());
        // A 1-pixel right margin separates the current-conditions panel from the first day.
        params.setMargins(0, 0, 1, 0);
        addView(currentConditionsBlock, params);
    }

    protected void initDailyWeatherPanel()
    {
        LinearLayout weatherPanel = new LinearLayout(getContext());
        weatherPanel.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        addView(weatherPanel, params );

        // Builds the panels in order, so panel i shows day i + 1. Each one gets identical skin
        // objects and the weatherBar width and height.
        for(int i=0; i<numberOfDays; i++) {
            DayOfWeekPanel dayPanel = new DayOfWeekPanel(getContext(), weatherBar, tempMin, tempMax, dayOfWeek, getSettings());
            final LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams((int)weatherBar.getSize().getWidth(), (int)weatherBar.getSize().getHeight());
            weatherPanel.addView(dayPanel, params1);
            dayPanels[i] = dayPanel;
        }
    }
}
