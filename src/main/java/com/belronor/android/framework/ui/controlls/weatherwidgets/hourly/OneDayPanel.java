/*
 * Builds one day's hourly forecast as a vertical stack, with a date label above a table. Callers
 * set the date with setPanelDate and then append rows in display order: addHeader adds a row of
 * column titles and addRow adds one hour's data. Both kinds of row have the same five columns:
 * hour, conditions, precipitation, wind and temperature. Nothing here removes rows, so each call
 * makes the table longer. The header, content and temperature-cell skin settings given to the
 * constructor supply all colors, fonts, strokes and sizes.
 */
package com.belronor.android.framework.ui.controlls.weatherwidgets.hourly;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.elvitor.android.weather.utils.settings.SkinSettings;
import com.belronor.android.framework.settings.skins.HourlyContentPanel;
import com.belronor.android.framework.settings.skins.HourlyHeaderPanel;
import com.belronor.android.framework.settings.skins.WeatherTextPanel;
import com.belronor.android.framework.ui.controlls.weatherwidgets.AbstractWeatherWidget;
import com.belronor.android.framework.ui.controlls.weatherwidgets.ConfigurableTextView;
import com.belronor.android.framework.ui.controlls.weatherwidgets.StrokableTextView;
import com.belronor.android.framework.ui.settings.UISettings;
import com.belronor.android.framework.ui.utils.UnitsConvertor;

public class OneDayPanel extends AbstractWeatherWidget {

    private HourlyHeaderPanel headerPanelSettings;
    
    private HourlyContentPanel contentPanelSettings;

    /**
     * Supplies the width, height, background and left stroke of the temperature cell in each data
     * row.
     */
    private WeatherTextPanel tempCellSettings;
    
    private TextView dateView;

    private TableLayout panelTable;
    
    public OneDayPanel(Context context, UISettings settings, HourlyHeaderPanel headerPanelSettings,
            HourlyContentPanel contentPanelSettings, WeatherTextPanel tempCellSettings, SkinSettings skinSettings) {
        super(context, settings);
        this.headerPanelSettings = headerPanelSettings;
        this.contentPanelSettings = contentPanelSettings;
        this.tempCellSettings = tempCellSettings;
        setOrientation(VERTICAL);
        dateView = new ConfigurableTextView(context, headerPanelSettings.getDateTextFont());
        // The bottom padding leaves a small gap between the date and the table.
        dateView.setPadding(0, 0, 0, UnitsConvertor.convertDipToPx(2));
        panelTable = new TableLayout(context);
        addView(dateView);
        addView(panelTable);
    }
    
    public void setPanelDate(String formattedDate) {
        dateView.setText(formattedDate);
    }

    /**
     * Takes string resource ids for the five column titles; the header lands wherever the table
     * currently ends, so it must be called before addRow for it to appear on top.
     */
    public void addHeader(int hourTextId, int conditionsTextId, int precipTextId, int windTextId, int tempTextId) {

        final Context context = getContext();

        // row
        final TableRow row = new TableRow(context);
        panelTable.addView(row, new TableLayout.LayoutParams());
        // Header rows get a border on all four sides.
        applyStrokeOptions(row, headerPanelSettings.getStrokeColor(), true, true, true, true);

        //hour
        final TextView hourView = new ConfigurableTextView(context, headerPanelSettings.getCurrentTextFont());
        // The hour column has the same fixed width as in addRow, so the title lines up with the
        // hours below it.
        hourView.setWidth(UnitsConvertor.convertDipToPx(49));
        // The cast to int drops any fractional part of the skin height.
        hourView.setHeight((int) headerPanelSettings.getSize().getHeight());
        hourView.setPadding(UnitsConvertor.convertDipToPx(6), 0, 0, 0);
        // Each cell paints its own background over the row's stroke-colored background, which
        // stays visible only in the padding left by applyStrokeOptions.
        hourView.setBackgroundColor(getColor(headerPanelSettings.getBackgroundColor()));
        hourView.setGravity(Gravity.CENTER_VERTICAL);
        hourView.setText(hourTextId);

        // conditions
        final TextView conditions = new ConfigurableTextView(context, headerPanelSettings.getCurrentTextFont());
        conditions.setPadding(UnitsConvertor.convertDipToPx(3), 0, 0, 0);
        conditions.setGravity(Gravity.CENTER_VERTICAL);
        conditions.setBackgroundColor(getColor(headerPanelSettings.getBackgroundColor()));
        conditions.setText(conditionsTextId);

        // precipitation
        final TextView precipView = new ConfigurableTextView(context, headerPanelSettings.getCurrentTextFont());
        precipView.setPadding(UnitsConvertor.convertDipToPx(3), 0, 0, 0);
        precipView.setBackgroundColor(getColor(headerPanelSettings.getBackgroundColor()));
        precipView.setGravity(Gravity.CENTER_VERTICAL);
        precipView.setText(precipTextId);

        // wind
        final TextView windView = new ConfigurableTextView(context, headerPanelSettings.getCurrentTextFont());
        windView.setPadding(UnitsConvertor.convertDipToPx(12), 0, 0, 0);
        windView.setBackgroundColor(getColor(headerPanelSettings.getBackgroundColor()));
        windView.setGravity(Gravity.CENTER_VERTICAL);
        windView.setText(windTextId);

        // temperature
        final TextView tempView = new ConfigurableTextView(context, headerPanelSettings.getCurrentTextFont());
        tempView.setBackgroundColor(getColor(headerPanelSettings.getBackgroundColor()));
        tempView.setGravity(Gravity.CENTER_VERTICAL);
        tempView.setText(tempTextId);

        // add all elements
        row.addView(hourView, new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));
        // Only the conditions column has weight 1, so it takes the width left over by the other
        // columns.
        row.addView(conditions, new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT, 1));
        row.addView(precipView, new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));
        row.addView(windView, new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));
        row.addView(tempView, new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));
    }

    public void addRow(String formattedHour, int weatherIconId, String cloudDescription, String precipitationChance,
            String wind, String temperature) {

        final Context context = getContext();

        // row
        final TableRow row = new TableRow(context);
        panelTable.addView(row, new TableLayout.LayoutParams());
        // Data rows leave out the top side, so a row under another shows only the upper row's
        // bottom line instead of a doubled one.
        applyStrokeOptions(row, contentPanelSettings.getStrokeColor(), true, false, true, true);

        // hour
        final TextView hourView = new StrokableTextView(context, contentPanelSettings
                .getHourText());
        hourView.setWidth(UnitsConvertor.convertDipToPx(49));
        hourView.setHeight((int) contentPanelSettings.getSize().getHeight());
        hourView.setPadding(UnitsConvertor.convertDipToPx(6), 0, 0, 0);
        hourView.setGravity(Gravity.CENTER_VERTICAL);
        hourView.setBackgroundColor(getColor(contentPanelSettings.getBackgroundColor()));
        hourView.setText(formattedHour);

        // conditions
        // layout
        final LinearLayout conditions = new LinearLayout(context);
        // Vertical padding of 4 keeps the icon and description clear of the row's top and bottom
        // edges.
        conditions.setPadding(UnitsConvertor.convertDipToPx(3), UnitsConvertor.convertDipToPx(4), 0, UnitsConvertor
                .convertDipToPx(4));
        conditions.setBackgroundColor(getColor(contentPanelSettings.getBackgroundColor()));
        // icon
        final ImageView weatherIconView = new ImageView(context);
        // An id of 0 leaves the icon view empty instead of loading a resource.
        if (weatherIconId != 0) {
            weatherIconView.setImageResource(weatherIconId);
        }
        conditions.addView(weatherIconView);
        // text
        final TextView descrView = new ConfigurableTextView(context,
                contentPanelSettings.getConditionTextFont());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        descrView.setLayoutParams(layoutParams);
        descrView.setPadding(UnitsConvertor.convertDipToPx(6), 0, 0, 0);
        descrView.setGravity(Gravity.CENTER_VERTICAL);
        // The description wraps to at most two lines within a fixed width, so text beyond two
        // lines is not shown.
        descrView.setMaxLines(2);
        descrView.setWidth(UnitsConvertor.convertDipToPx(67));
        descrView.setText(cloudDescription);
        conditions.addView(descrView);

        // precipitation
        final TextView precipView = new ConfigurableTextView(context,
                contentPanelSettings.getPrecipitationTextFont());
        precipView.setWidth(UnitsConvertor.convertDipToPx(39));
        precipView.setBackgroundColor(getColor(contentPanelSettings.getBackgroundColor()));
        precipView.setGravity(Gravity.CENTER);
        precipView.setText(precipitationChance);

        // wind
        final TextView windView = new ConfigurableTextView(context, contentPanelSettings
                .getWindTextFont());
        windView.setWidth(UnitsConvertor.convertDipToPx(64));
        windView.setPadding(UnitsConvertor.convertDipToPx(12), 0, UnitsConvertor.convertDipToPx(7), 0);
        windView.setGravity(Gravity.CENTER_VERTICAL);
        windView.setBackgroundColor(getColor(contentPanelSettings.getBackgroundColor()));
        windView.setText(wind);

        // temperature
        final LinearLayout tempViewContainer = new LinearLayout(context);
        // The container's background is the temperature stroke color, and only its left side is
        // padded, which draws a vertical line between the wind and temperature cells.
        applyStrokeOptions(tempViewContainer, tempCellSettings.getStrokeColor(), true, false, false, false);
        
        final TextView tempView = new ConfigurableTextView(context, contentPanelSettings.getTempTextFont());
        // The cell size comes from the temperature skin settings, with fractions dropped by the
        // int casts.
        tempView.setWidth((int) tempCellSettings.getSize().getWidth());
        tempView.setHeight((int) tempCellSettings.getSize().getHeight());
        tempView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);
        tempView.setLayoutParams(params);
        tempView.setBackgroundColor(getColor(tempCellSettings.getBackgroundColor()));
        tempView.setText(temperature);
        tempViewContainer.addView(tempView);

        // add all elements
        row.addView(hourView, new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));
        // Data cells are added in the same order as the header cells, so each value sits under its
        // title.
        row.addView(conditions, new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT, 1));
        row.addView(precipView, new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));
        row.addView(windView, new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));
        row.addView(tempViewContainer, new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));
    }
}
