/*
 * Builds a skinned Android panel that shows the current temperature, humidity, wind direction and
 * wind speed under a centred title. The constructor stores the two skin configs and then runs
 * init(), which stacks a fixed-height title row above a two-column TableLayout of label/value
 * rows. The value TextViews created there are the panel's shared state. updateCurrentConditions()
 * fills them from a CurrentConditions object, choosing units from the UISettings. resetData()
 * blanks them, and is also the path taken when the data is null.
 */
package com.belronor.android.framework.ui.controlls.weatherwidgets.weatherbar;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.elvitor.android.weather.R;
import com.elvitor.android.weather.utils.Statics;
import com.belronor.android.framework.settings.skins.CurrentCondition;
import com.belronor.android.framework.settings.skins.SimpleTextView;
import com.belronor.android.framework.ui.controlls.weatherwidgets.AbstractWeatherWidget;
import com.belronor.android.framework.ui.controlls.weatherwidgets.StrokableTextView;
import com.belronor.android.framework.ui.settings.UISettings;
import com.belronor.android.framework.ui.utils.UnitsConvertor;
import com.belronor.android.framework.wxdata.utils.ServiceUtils;
import com.belronor.android.framework.wxdata.weather.wo.CurrentConditions;

public class CurrentConditionsPanel extends AbstractWeatherWidget {
    /**
     * Title row height in dip, turned into pixels for the current screen in init().
     */
    private static int CONDITION_TITLE_HEIGHT = 20;

    /**
     * These four value views are created only by initCurrentConditionsTable(), so they are null
     * until init() has run; updateCurrentConditions() and resetData() rely on the constructor
     * having finished.
     */
    private TextView curTemperature;
    private TextView curWindDirection;
    private TextView curWindSpeed;
    private TextView curHumidity;
    /**
     * Skin for the body: stroke, both background colours and the label and value fonts.
     */
    private CurrentCondition curCondConfig;
    /**
     * Skin for the title text, passed on to the StrokableTextView.
     */
    private SimpleTextView curCondTitleConfig;


    /**
     * Both configs are assigned before init() because init() reads them to build and style every
     * child view.
     */
    public CurrentConditionsPanel(Context context, CurrentCondition curCondConfig, SimpleTextView curCondTitleConfig,
                                  UISettings settings) {
        super(context, settings);
        this.curCondConfig = curCondConfig;
        this.curCondTitleConfig = curCondTitleConfig;
        init();
    }

    /**
     * A null argument clears all four values through resetData(); otherwise each value is
     * formatted on its own from the matching getter.
     */
    public void updateCurrentConditions(CurrentConditions curCondData) {
        if (curCondData != null) {
            String curHum = curCondData.getHumidity();
            // A non-empty humidity gets a percent sign, so "65" shows as "65%"; a null or empty
            // value shows Statics.NO_DATA instead.
            curHumidity.setText(curHum != null && !curHum.equals("") ? curHum + "%" : Statics.NO_DATA);

            String windDir = curCondData.getWndDirCardinal();
            // The cardinal direction string is shown as it is, or Statics.NO_DATA when it is null
            // or empty.
            curWindDirection.setText((windDir != null)&&(!windDir.equals(""))?windDir:Statics.NO_DATA);

            // Speed is always read from the mph field, and for KPH it goes through
            // ServiceUtils.convertMPHToKPH before the unit sign from resources is appended.
            switch (getSettings().getCurrentSpeedUnits()) {
                case MPH:
                    curWindSpeed.setText(curCondData.getWndSpdMph() + getResources().getString(R.string.mph_sign));
                    break;
                case KPH:
                    curWindSpeed.setText(ServiceUtils.convertMPHToKPH(curCondData.getWndSpdMph()) + getResources().getString(R.string.kph_sign));
                    break;
            }

            // Temperature is not converted here: the F or C value is taken straight from the data
            // and the matching degree sign is appended.
            switch (getSettings().getCurrentTemperatureUnits()) {
                case F:
                    curTemperature.setText(curCondData.getTempF() + getResources().getString(R.string.degree_f_sign));
                    break;
                case C:
                    curTemperature.setText(curCondData.getTempC() + getResources().getString(R.string.degree_c_sign));
                    break;
            }

        } else {
            resetData();
        }
    }

    /**
     * Sets empty strings rather than Statics.NO_DATA, so a reset panel shows only its labels.
     */
    public void resetData() {
        curHumidity.setText("");
        curWindDirection.setText("");
        curWindSpeed.setText("");
        curTemperature.setText("");
    }

    @Override
    protected void init() {
        setOrientation(LinearLayout.VERTICAL);
        // The stroke is applied on all four sides, framing the whole panel.
        applyStrokeOptions(this, curCondConfig.getStrokeColor(), true, true, true, true);

        // Current Conditions Title
        RelativeLayout top = initCurrentCondTitle();
        // The title row fills the width and has a fixed 20 dip height; the table below takes the
        // remaining height.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, UnitsConvertor.convertDipToPx(CONDITION_TITLE_HEIGHT));
        // The bottom margin equals the stroke size, leaving a gap that tall between the title and
        // the table.
        params.setMargins(0, 0, 0, curCondConfig.getStrokeColor().getSize());
        addView(top, params);
        // Current Conditions Block
        TableLayout bottom = initCurrentConditionsTable();
        // Weight 1 lets the table absorb whatever vertical space the fixed-height title leaves.
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1);
        addView(bottom, params1);
    }

    protected RelativeLayout initCurrentCondTitle() {
        RelativeLayout top = new RelativeLayout(getContext());
        // The title uses the alternative background colour, while the table uses the main one, so
        // the two blocks differ visually.
        top.setBackgroundColor(getColor(curCondConfig.getAlternativeBackgroundColor()));

        // The title is a StrokableTextView styled by curCondTitleConfig and centred both by
        // gravity and by the CENTER_IN_PARENT rule.
        TextView title = new StrokableTextView(getContext(), curCondTitleConfig);
        title.setGravity(Gravity.CENTER);
        title.setText(R.string.current_condition_title);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        top.addView(title, params);
        return top;
    }

    protected TableLayout initCurrentConditionsTable() {
        TableLayout bottom = new TableLayout(getContext());
        // The padding is in raw pixels: 6 on the left and 2 at the bottom.
        bottom.setPadding(6, 0, 0, 2);
        bottom.setBackgroundColor(getColor(curCondConfig.getBackgroundColor()));

        // Each TableRow holds a label and its value view; TableLayout lines these up as two
        // columns across all four rows.
        TableRow row = new TableRow(getContext());
        bottom.addView(row);

        TextView lable = new TextView(getContext());
        lable.setText(R.string.current_condition_temp);
        // Labels and values use separate fonts from the skin: getLabelsTextFont() for labels and
        // getValuesTextFont() for values.
        applyTextFontOptions(lable, curCondConfig.getLabelsTextFont());
        row.addView(lable);

        curTemperature = new TextView(getContext());
        applyTextFontOptions(curTemperature, curCondConfig.getValuesTextFont());
        row.addView(curTemperature);

        TableRow row1 = new TableRow(getContext());
        bottom.addView(row1);

        TextView lable1 = new TextView(getContext());
        lable1.setText(R.string.current_condition_humidity);
        applyTextFontOptions(lable1, curCondConfig.getLabelsTextFont());
        row1.addView(lable1);

        curHumidity = new TextView(getContext());
        applyTextFontOptions(curHumidity, curCondConfig.getValuesTextFont());
        row1.addView(curHumidity);


        TableRow row2 = new TableRow(getContext());
        bottom.addView(row2);

        TextView lable2 = new TextView(getContext());
        lable2.setText(R.string.current_condition_wind_dir);
        applyTextFontOptions(lable2, curCondConfig.getLabelsTextFont());
        row2.addView(lable2);

        curWindDirection = new TextView(getContext());
        applyTextFontOptions(curWindDirection, curCondConfig.getValuesTextFont());
        row2.addView(curWindDirection);


        TableRow row3 = new TableRow(getContext());
        bottom.addView(row3);

        TextView lable3 = new TextView(getContext());
        lable3.setText(R.string.current_condition_wind_speed);
        applyTextFontOptions(lable3, curCondConfig.getLabelsTextFont());
        // TableLayout sizes a column by its widest cell, so this 10-pixel right padding widens the
        // whole label column and pushes every value to the right.
        lable3.setPadding(0, 0, 10, 0);
        row3.addView(lable3);

        curWindSpeed = new TextView(getContext());
        applyTextFontOptions(curWindSpeed, curCondConfig.getValuesTextFont());
        row3.addView(curWindSpeed);

        return bottom;
    }
}
