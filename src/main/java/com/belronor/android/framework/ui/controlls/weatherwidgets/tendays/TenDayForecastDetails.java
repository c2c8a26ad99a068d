/*
 * Builds and fills a detail card for one day of a ten-day forecast: a rounded header with weather
 * icon, day of week, date and a Done button; a middle table of high, low, precipitation, UV index,
 * sunrise and sunset; and a scrollable bottom area with the day and evening phrases. The
 * constructor stores the skin configuration and the Done listener, then calls init(), which
 * assembles the three areas from top to bottom through the create* helpers. Those helpers keep
 * references to the value views in fields. updateWithData later writes a DailyForecast into those
 * fields, or clears them through resetData when given null. composeForecastPhrase decides which
 * phrase rows are visible and pads each phrase so it does not run under its label.
 */
package com.belronor.android.framework.ui.controlls.weatherwidgets.tendays;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.PaintDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.elvitor.android.weather.R;
import com.belronor.android.framework.settings.skins.SimpleTextView;
import com.belronor.android.framework.settings.skins.TenDayDetailView;
import com.belronor.android.framework.ui.controlls.weatherwidgets.AbstractWeatherWidget;
import com.belronor.android.framework.ui.controlls.weatherwidgets.AutoSizableConfigurableTextView;
import com.belronor.android.framework.ui.controlls.weatherwidgets.ConfigurableTextView;
import com.belronor.android.framework.ui.controlls.weatherwidgets.DayOfWeekText;
import com.belronor.android.framework.ui.settings.UISettings;
import com.belronor.android.framework.ui.utils.ResourceUtils;
import com.belronor.android.framework.ui.utils.UnitsConvertor;
import com.belronor.android.framework.wxdata.utils.Statics;
import com.belronor.android.framework.wxdata.weather.wo.DailyForecast;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TenDayForecastDetails extends AbstractWeatherWidget {

    /**
     * Raw pixel inset between the widget edge and its child areas. It lets the outline-coloured
     * background show as a one-pixel rounded border around the header, middle and bottom areas.
     */
    private static final int OUTLINE_PADDING = 1;
    /**
     * Radius in raw pixels, passed straight to PaintDrawable. It is shared by the outer outline,
     * the header's top corners and the bottom area's bottom corners so their curves line up.
     */
    private static final int CORNER_RADIUS = 20;
    private final static int SEPARATOR_HEIGHT = 1;
    /**
     * Parses the service's sunrise and sunset strings: 12-hour clock with seconds and an AM/PM
     * marker, e.g. "06:45:12 AM", read with the service locale rather than the device locale. It
     * is static, so every instance of this widget uses the same parser.
     */
    private static final DateFormat SUNRISE_PARSER = new SimpleDateFormat("hh:mm:ss a",
            Statics.SERVICE_LOCALE);
    /**
     * Horizontal inset for the separators that sit between the middle and bottom areas. These
     * lines stop short of the edges, while the header separators span the full width.
     */
    private final static int MIDDLE_SEPARATOR_MARGIN = UnitsConvertor.convertDipToPx(5);

    /**
     * Static values computed once when the class loads, through UnitsConvertor. Other literal
     * margins in this file (6, 8, 9, 12, 15) are plain pixels and are not converted this way.
     */
    private final static int DEFAULT_MARGIN = UnitsConvertor.convertDipToPx(5);
    /**
     * Width cap for the UV index value. The value text joins index and description and would
     * otherwise push the right column wider.
     */
    private static final int UV_INDEX_VALUE_MAX_WIDTH = UnitsConvertor.convertDipToPx(75);

    /**
     * Skin settings that give every colour and font used here. Must be assigned before init()
     * runs.
     */
    private TenDayDetailView detailViewConfig;
    private SimpleTextView dayOfWeekConfig;
    private ImageView weatherIcon;
    private DayOfWeekText dayOfWeek;
    private ConfigurableTextView dateText;
    private Button doneButton;
    private ConfigurableTextView lowValue;
    private ConfigurableTextView highValue;
    private ConfigurableTextView precipValue;
    private ConfigurableTextView uvIndexValue;
    private ConfigurableTextView sunriseValue;
    private ConfigurableTextView sunsetValue;
    /**
     * Listener for the Done button. It is stored before init() so createDetailViewHeader can
     * attach it as the button is built.
     */
    private OnClickListener doneClickListener;
    private ConfigurableTextView day;
    private ConfigurableTextView dayDetails;
    private ConfigurableTextView evening;
    private ConfigurableTextView eveningDetails;
    /**
     * Output formats for sunrise/sunset times and for the date. They are built from string
     * resources with the default locale, so the displayed patterns can differ from
     * SUNRISE_PARSER's input pattern.
     */
    private DateFormat timeFormatter;
    private DateFormat dateFormatter;

    /**
     * Field assignments must come before init(), because the layout helpers read detailViewConfig,
     * dayOfWeekConfig and doneClickListener while creating views.
     */
    public TenDayForecastDetails(Context context, UISettings settings, TenDayDetailView detailView,
            SimpleTextView dayOfWeekConfig, OnClickListener doneClickListener) {
        super(context, settings);
        this.detailViewConfig = detailView;
        this.dayOfWeekConfig = dayOfWeekConfig;
        this.doneClickListener = doneClickListener;
        Resources res = context.getApplicationContext().getResources();
        timeFormatter = new SimpleDateFormat(res.getString(R.string.ten_day_detailed_time_pattern));
        dateFormatter = new SimpleDateFormat(res.getString(R.string.ten_day_detailed_date_pattern));
        init();
    }

    /**
     * Stacks the three areas vertically. The header and middle wrap their content; the bottom area
     * is given MATCH_PARENT height so the scrollable phrase area takes whatever height remains.
     */
    protected void init() {
        setOrientation(LinearLayout.VERTICAL);
        // init background
        PaintDrawable detailsBackground = new PaintDrawable(getColor(detailViewConfig
                .getOutlineColor()));
        detailsBackground.setCornerRadius(CORNER_RADIUS);
        setPadding(OUTLINE_PADDING, OUTLINE_PADDING, OUTLINE_PADDING, OUTLINE_PADDING);
        setBackgroundDrawable(detailsBackground);

        // top area, containing weather icon, dayofweek, date and done button
        RelativeLayout topArea = createDetailViewHeader();
        LinearLayout.LayoutParams topAreaparams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        addView(topArea, topAreaparams);

        // middle area, containing separators and the table of conditions
        RelativeLayout middleTopArea = createMiddleArea();
        LinearLayout.LayoutParams middleTopAreaParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        addView(middleTopArea, middleTopAreaParams);

        // bottom area, containing day and evening forecast phrases

        RelativeLayout bootomArea = createBottomArea();
        LinearLayout.LayoutParams bottomAreaparams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        addView(bootomArea, bottomAreaparams);
    }

    /**
     * Builds the phrase section: a separator at the top, then a vertical ScrollView below it
     * holding a RelativeLayout with the day and evening rows. Each label and its phrase share the
     * same top-left position, so the label overlaps the start of the phrase; composeForecastPhrase
     * fills that overlap with leading spaces.
     */
    private RelativeLayout createBottomArea() {

        RelativeLayout bottomArea = new RelativeLayout(this.getContext());
        PaintDrawable detailsBackground = new PaintDrawable(getColor(detailViewConfig
                .getBackgroundColor()));
        // Radii come in x/y pairs for top-left, top-right, bottom-right and bottom-left. Here the
        // top corners stay square, so this area meets the middle area flush, and the bottom two
        // are rounded to match the outline.
        detailsBackground.setCornerRadii(new float[] {
                 0, 0,
                 0, 0,
                 CORNER_RADIUS, CORNER_RADIUS,
                 CORNER_RADIUS, CORNER_RADIUS});
        bottomArea.setBackgroundDrawable(detailsBackground);

        // top separator
        ImageView separator = new ImageView(this.getContext());
        // This id is the anchor for the ScrollView's BELOW rule; without it the scroll view would
        // start at the top and cover the separator.
        separator.setId(R.id.ten_day_details_bottom_separator);
        separator.setBackgroundColor(getColor(detailViewConfig.getMiddleBottomSeparator()));
        RelativeLayout.LayoutParams separatorParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, SEPARATOR_HEIGHT);
        separatorParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        separatorParams.setMargins(MIDDLE_SEPARATOR_MARGIN, 0, MIDDLE_SEPARATOR_MARGIN, 0);
        bottomArea.addView(separator, separatorParams);

        //created scroll view
        ScrollView forecastdetailsScrollView = new ScrollView(getContext());
        forecastdetailsScrollView.setVerticalScrollBarEnabled(false);
        RelativeLayout.LayoutParams scrollViewParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        scrollViewParams.addRule(RelativeLayout.BELOW, R.id.ten_day_details_bottom_separator);
        // Bottom margin of 15 is raw pixels. The container inside repeats DEFAULT_MARGIN and 15,
        // so the phrases are inset twice on the left.
        scrollViewParams.setMargins(DEFAULT_MARGIN, 0, 0, 15);
        bottomArea.addView(forecastdetailsScrollView, scrollViewParams);
        RelativeLayout forecastdetailsContainer = new RelativeLayout(getContext());
        FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        containerParams.setMargins(DEFAULT_MARGIN, 0, DEFAULT_MARGIN, 15);
        forecastdetailsScrollView.addView(forecastdetailsContainer, containerParams);
        // left down corner detailed forecast data container

        day = new ConfigurableTextView(getContext(), detailViewConfig.getDetailLabelsTextFont());
        day.setText(R.string.day);
        RelativeLayout.LayoutParams dayParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        dayParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        dayParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        forecastdetailsContainer.addView(day, dayParams);

        // Shares the top-left position with the day label instead of sitting beside it. That lets
        // a long phrase wrap under the label across the full width; the label width is reserved
        // with spaces at update time. The id anchors both evening views.
        dayDetails = new ConfigurableTextView(getContext(), detailViewConfig.getDetailValuesTextFont());
        dayDetails.setId(R.id.ten_day_details_day_phrase);
        RelativeLayout.LayoutParams dayDetailsParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        dayDetailsParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        dayDetailsParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        dayDetailsParams.setMargins(0, 0, 0, DEFAULT_MARGIN);
        forecastdetailsContainer.addView(dayDetails, dayDetailsParams);

        // Evening label and phrase are both placed directly below the day phrase, again
        // overlapping, so the same space padding keeps the evening text clear of its label.
        evening = new ConfigurableTextView(getContext(), detailViewConfig.getDetailLabelsTextFont());
        evening.setText(R.string.evening);
        RelativeLayout.LayoutParams eveningParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        eveningParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        eveningParams.addRule(RelativeLayout.BELOW, R.id.ten_day_details_day_phrase);
        forecastdetailsContainer.addView(evening, eveningParams);

        eveningDetails = new ConfigurableTextView(getContext(), detailViewConfig.getDetailValuesTextFont());
        RelativeLayout.LayoutParams eveningDetailsParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        eveningDetailsParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        eveningDetailsParams.addRule(RelativeLayout.BELOW, R.id.ten_day_details_day_phrase);
        forecastdetailsContainer.addView(eveningDetails, eveningDetailsParams);

        return bottomArea;
    }

    /**
     * Builds the left column of the conditions table as label/value pairs: High, Low and Precip
     * labels stacked on the left, each value placed right of its own label. Values are single-line
     * so a long value cannot make its row taller and break the row alignment.
     */
    private RelativeLayout createLeftSide() {
        RelativeLayout leftSide = new RelativeLayout(getContext());

        ConfigurableTextView high = new ConfigurableTextView(getContext(),
                detailViewConfig.getLabelsTextFont());
        high.setId(R.id.ten_day_details_high_lable);
        high.setText(R.string.high_lable);
        RelativeLayout.LayoutParams highLabelParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        highLabelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        highLabelParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        highLabelParams.setMargins(0, 0, 0, DEFAULT_MARGIN);
        leftSide.addView(high, highLabelParams);

        // High value uses getValuesTextFont, while low and precip values use
        // getDetailValuesTextFont, so the high temperature can be styled differently from the
        // other values.
        highValue = new ConfigurableTextView(getContext(), detailViewConfig.getValuesTextFont());
        highValue.setId(R.id.ten_day_details_high_value);
        highValue.setSingleLine();
        RelativeLayout.LayoutParams highValueParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        highValueParams.addRule(RelativeLayout.ALIGN_TOP, R.id.ten_day_details_high_lable);
        highValueParams.addRule(RelativeLayout.RIGHT_OF, R.id.ten_day_details_high_lable);
        highValueParams.setMargins(DEFAULT_MARGIN, 0, 0, 0);
        leftSide.addView(highValue, highValueParams);

        ConfigurableTextView low = new ConfigurableTextView(getContext(),
                detailViewConfig.getLabelsTextFont());
        low.setId(R.id.ten_day_details_low_lable);
        low.setText(R.string.low);
        RelativeLayout.LayoutParams lowLabelParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lowLabelParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.ten_day_details_high_lable);
        lowLabelParams.addRule(RelativeLayout.BELOW, R.id.ten_day_details_high_lable);
        lowLabelParams.setMargins(0, 0, 0, DEFAULT_MARGIN);
        leftSide.addView(low, lowLabelParams);

        lowValue = new ConfigurableTextView(getContext(), detailViewConfig.getDetailValuesTextFont());
        lowValue.setId(R.id.ten_day_details_low_value);
        lowValue.setSingleLine();
        RelativeLayout.LayoutParams lowValueParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Positioned below the High label and right of the Low label rather than aligned to the
        // Low label's top. It therefore starts at the row's top edge, level with the Low label
        // when that label has no top margin.
        lowValueParams.addRule(RelativeLayout.BELOW, R.id.ten_day_details_high_lable);
        lowValueParams.addRule(RelativeLayout.RIGHT_OF, R.id.ten_day_details_low_lable);
        lowValueParams.setMargins(DEFAULT_MARGIN, 0, 0, 0);
        leftSide.addView(lowValue, lowValueParams);

        // Last row of the column, so unlike High and Low it has no bottom margin.
        ConfigurableTextView precip = new ConfigurableTextView(getContext(),
                detailViewConfig.getLabelsTextFont());
        precip.setId(R.id.ten_day_details_precip_lable);
        precip.setText(R.string.precip);
        RelativeLayout.LayoutParams precipLabelParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        precipLabelParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.ten_day_details_high_lable);
        precipLabelParams.addRule(RelativeLayout.BELOW, R.id.ten_day_details_low_lable);
        leftSide.addView(precip, precipLabelParams);

        precipValue = new ConfigurableTextView(getContext(), detailViewConfig.getDetailValuesTextFont());
        precipValue.setId(R.id.ten_day_details_precip_value);
        precipValue.setSingleLine();
        RelativeLayout.LayoutParams precipValueParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        precipValueParams.addRule(RelativeLayout.BELOW, R.id.ten_day_details_low_lable);
        precipValueParams.addRule(RelativeLayout.RIGHT_OF, R.id.ten_day_details_precip_lable);
        precipValueParams.setMargins(DEFAULT_MARGIN, 0, 0, 0);
        leftSide.addView(precipValue, precipValueParams);

        return leftSide;
    }

    /**
     * Builds the right column of the conditions table: UV index, Sunrise and Sunset labels
     * stacked, with values to their right. The layout rules mirror createLeftSide, so both columns
     * have the same row spacing.
     */
    private RelativeLayout createRightSide() {
        RelativeLayout rightSide = new RelativeLayout(getContext());
        ConfigurableTextView uvIndex = new ConfigurableTextView(getContext(),
                detailViewConfig.getLabelsTextFont());
        uvIndex.setId(R.id.ten_day_details_uv_index_lable);
        uvIndex.setText(R.string.uv_index);
        RelativeLayout.LayoutParams uvIndexcondlabelsParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        uvIndexcondlabelsParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        uvIndexcondlabelsParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        uvIndexcondlabelsParams.setMargins(0, 0, 0, DEFAULT_MARGIN);
        rightSide.addView(uvIndex, uvIndexcondlabelsParams);

        // Auto-sizable view with a capped width. It is aligned to both the top and bottom of its
        // label with vertical centring, so its height is bound to the label row even if its text
        // size changes.
        uvIndexValue = new AutoSizableConfigurableTextView(getContext(),
                detailViewConfig.getDetailValuesTextFont());
        uvIndexValue.setId(R.id.ten_day_details_uv_index_value);
        uvIndexValue.setGravity(Gravity.CENTER_VERTICAL);
        uvIndexValue.setMaxWidth(UV_INDEX_VALUE_MAX_WIDTH);
        RelativeLayout.LayoutParams uvIndexValueParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        uvIndexValueParams.addRule(RelativeLayout.ALIGN_TOP, R.id.ten_day_details_uv_index_lable);
        uvIndexValueParams.addRule(RelativeLayout.RIGHT_OF, R.id.ten_day_details_uv_index_lable);
        uvIndexValueParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.ten_day_details_uv_index_lable);
        uvIndexValueParams.setMargins(DEFAULT_MARGIN, 0, 0, 0);
        rightSide.addView(uvIndexValue, uvIndexValueParams);

        ConfigurableTextView sunrise = new ConfigurableTextView(getContext(),
                detailViewConfig.getLabelsTextFont());
        sunrise.setId(R.id.ten_day_details_sunrise_lable);
        sunrise.setText(R.string.sunrise);
        RelativeLayout.LayoutParams sunriseLabelParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        sunriseLabelParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.ten_day_details_uv_index_lable);
        sunriseLabelParams.addRule(RelativeLayout.BELOW, R.id.ten_day_details_uv_index_lable);
        sunriseLabelParams.setMargins(0, 0, 0, DEFAULT_MARGIN);
        rightSide.addView(sunrise, sunriseLabelParams);

        // Unlike the left-column values, sunrise and sunset values are not set to single line.
        sunriseValue = new ConfigurableTextView(getContext(), detailViewConfig.getDetailValuesTextFont());
        sunriseValue.setId(R.id.ten_day_details_sunrise_value);
        RelativeLayout.LayoutParams sunriseValueParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        sunriseValueParams.addRule(RelativeLayout.BELOW, R.id.ten_day_details_uv_index_lable);
        sunriseValueParams.addRule(RelativeLayout.RIGHT_OF, R.id.ten_day_details_sunrise_lable);
        sunriseValueParams.setMargins(DEFAULT_MARGIN, 0, 0, 0);
        rightSide.addView(sunriseValue, sunriseValueParams);

        ConfigurableTextView sunset = new ConfigurableTextView(getContext(),
                detailViewConfig.getLabelsTextFont());
        sunset.setId(R.id.ten_day_details_sunset_lable);
        sunset.setText(R.string.sunset);
        RelativeLayout.LayoutParams sunsetLabelParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        sunsetLabelParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.ten_day_details_uv_index_lable);
        sunsetLabelParams.addRule(RelativeLayout.BELOW, R.id.ten_day_details_sunrise_lable);
        rightSide.addView(sunset, sunsetLabelParams);

        sunsetValue = new ConfigurableTextView(getContext(), detailViewConfig.getDetailValuesTextFont());
        sunsetValue.setId(R.id.ten_day_details_sunset_value);
        RelativeLayout.LayoutParams sunsetValueParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        sunsetValueParams.addRule(RelativeLayout.BELOW, R.id.ten_day_details_sunrise_lable);
        sunsetValueParams.addRule(RelativeLayout.RIGHT_OF, R.id.ten_day_details_sunset_lable);
        sunsetValueParams.setMargins(DEFAULT_MARGIN, 0, 0, 0);
        rightSide.addView(sunsetValue, sunsetValueParams);
        return rightSide;
    }

    /**
     * Builds the conditions section: two full-width one-pixel separators under the header, a
     * horizontal row with the left column, a weighted spacer and the right column, then an inset
     * separator below that row.
     */
    private RelativeLayout createMiddleArea() {
        RelativeLayout middleArea = new RelativeLayout(this.getContext());
        middleArea.setBackgroundColor(getColor(detailViewConfig.getBackgroundColor()));
        // top separator
        ImageView topSeparator = new ImageView(this.getContext());
        topSeparator.setId(R.id.ten_day_details_header_top_separator);
        topSeparator.setBackgroundColor(getColor(detailViewConfig.getHeaderTopSeparator()));
        RelativeLayout.LayoutParams topSeparatorParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, SEPARATOR_HEIGHT);
        topSeparatorParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        middleArea.addView(topSeparator, topSeparatorParams);

        // bottom separator
        ImageView bottomSeparator = new ImageView(this.getContext());
        bottomSeparator.setBackgroundColor(getColor(detailViewConfig.getHeaderBottomSeparator()));
        RelativeLayout.LayoutParams bottomSeparatorParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, SEPARATOR_HEIGHT);
        // Stacked under the first separator, giving a two-line border in the header's top and
        // bottom separator colours.
        bottomSeparatorParams.addRule(RelativeLayout.BELOW, R.id.ten_day_details_header_top_separator);
        middleArea.addView(bottomSeparator, bottomSeparatorParams);

        LinearLayout tableOfConditions = new LinearLayout(this.getContext());
        tableOfConditions.setId(R.id.ten_day_details_table_of_cond);
        // The table has no BELOW rule, so it is placed from the top of this area. Its
        // DEFAULT_MARGIN top margin keeps it clear of the two one-pixel separators above.
        RelativeLayout.LayoutParams tableOfCondParams = new RelativeLayout.LayoutParams(
        		RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        tableOfCondParams.setMargins(DEFAULT_MARGIN, DEFAULT_MARGIN, DEFAULT_MARGIN,
                DEFAULT_MARGIN);
        middleArea.addView(tableOfConditions, tableOfCondParams);

        RelativeLayout leftSide = createLeftSide();
        LinearLayout.LayoutParams leftSideParams = new LinearLayout.LayoutParams(
        		LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        leftSideParams.setMargins(0, 0, DEFAULT_MARGIN, 0);
        tableOfConditions.addView(leftSide, leftSideParams);

        // view which is used as a spacer
        View emptyView = new View(getContext());
		// Zero size with weight 1 makes this view absorb all spare width in the row. That pushes
		// the right column to the right edge while the left column stays at its natural width.
		LinearLayout.LayoutParams emptyViewParams = new LinearLayout.LayoutParams(0, 0, 1);
		tableOfConditions.addView(emptyView, emptyViewParams);

        RelativeLayout rightSide = createRightSide();
        LinearLayout.LayoutParams rightSideParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tableOfConditions.addView(rightSide, rightSideParams);

        // separator below the table of conditions
        ImageView bottomSeparator2 = new ImageView(this.getContext());
        bottomSeparator2.setBackgroundColor(getColor(detailViewConfig.getMiddleTopSeparator()));
        RelativeLayout.LayoutParams bottomSeparatorParams2 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, SEPARATOR_HEIGHT);
        // Anchored to the table's id, so this separator always follows the table's measured
        // height.
        bottomSeparatorParams2.addRule(RelativeLayout.BELOW, R.id.ten_day_details_table_of_cond);
        bottomSeparatorParams2.setMargins(MIDDLE_SEPARATOR_MARGIN, 0, MIDDLE_SEPARATOR_MARGIN, 0);
        middleArea.addView(bottomSeparator2, bottomSeparatorParams2);

        return middleArea;
    }

    /**
     * Builds the header: icon at the left, vertically centred; day of week to its right at the
     * top; date below the day of week and left-aligned with it; Done button pinned to the
     * top-right. Only the top corners of its background are rounded, matching the outline.
     */
    private RelativeLayout createDetailViewHeader() {
        RelativeLayout header = new RelativeLayout(getContext());
        PaintDrawable headerBackground = new PaintDrawable(getColor(detailViewConfig
                .getAlternativeBackgroundColor()));
        headerBackground.setCornerRadii(new float[] { CORNER_RADIUS, CORNER_RADIUS, CORNER_RADIUS,
                CORNER_RADIUS, 0, 0, 0, 0 });
        header.setBackgroundDrawable(headerBackground);

        weatherIcon = new ImageView(getContext());
        weatherIcon.setId(R.id.ten_day_details_weather_icon);
        // Same drawable that resetData restores, so the header shows this icon before any data
        // arrives and after a reset.
        weatherIcon.setImageResource(R.drawable.wx_86);
        RelativeLayout.LayoutParams weatherIconParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        weatherIconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        weatherIconParams.addRule(RelativeLayout.CENTER_VERTICAL);
        weatherIconParams.setMargins(DEFAULT_MARGIN, 12, DEFAULT_MARGIN, 8);
        header.addView(weatherIcon, weatherIconParams);

        dayOfWeek = new DayOfWeekText(getContext(), dayOfWeekConfig, false);
        dayOfWeek.setId(R.id.ten_day_details_dayofweek);
        RelativeLayout.LayoutParams dayOfWeekParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        dayOfWeekParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        dayOfWeekParams.addRule(RelativeLayout.RIGHT_OF, R.id.ten_day_details_weather_icon);
        header.addView(dayOfWeek, dayOfWeekParams);

        dateText = new ConfigurableTextView(getContext(), detailViewConfig.getTenDayDateTextFont());
        RelativeLayout.LayoutParams dateParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        dateParams.addRule(RelativeLayout.BELOW, R.id.ten_day_details_dayofweek);
        dateParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.ten_day_details_dayofweek);
        dateParams.setMargins(0, 0, 0, 8);
        header.addView(dateText, dateParams);

        doneButton = new Button(getContext());
        doneButton.setText(R.string.button_done);
        doneButton.setTextAppearance(getContext(), R.style.GlossyButton);
        doneButton.setBackgroundResource(R.drawable.glossy_button_bg);
        // Clicks go straight to the listener passed to the constructor; this widget adds no
        // handling of its own.
        doneButton.setOnClickListener(doneClickListener);
        RelativeLayout.LayoutParams doneButtonParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        doneButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        doneButtonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        doneButtonParams.setMargins(0, 6, 9, 0);
        header.addView(doneButton, doneButtonParams);
        return header;
    }

    /**
     * A null forecast clears the view through resetData. Otherwise every header and table field is
     * rewritten from the forecast, and composeForecastPhrase then decides the phrase rows.
     */
    public void updateWithData(DailyForecast dailyForecast) {
        if (dailyForecast == null) {
            resetData();
        } else {
            // update dayOfWeek
            weatherIcon.setImageResource(ResourceUtils.getImageResourceId("wx_"
                    + dailyForecast.getIconCode(), this.getContext()));
            // The forecast's day number is shifted down by one before it is passed on, e.g. dayNum
            // 1 is passed as 0.
            dayOfWeek.setDayOfWeek(dailyForecast.getDayNum() - 1);

            // update detailed forecast low and high temperatures
            switch (getSettings().getCurrentTemperatureUnits()) {
                case F:
                    String degFchar = getResources().getString(R.string.degree_f_sign);
                    lowValue.setText(dailyForecast.getLoTempF() + degFchar);
                    highValue.setText(dailyForecast.getHiTempF() + degFchar);
                    break;
                case C:
                    String degCchar = getResources().getString(R.string.degree_c_sign);
                    lowValue.setText(dailyForecast.getLoTempC() + degCchar);
                    highValue.setText(dailyForecast.getHiTempC() + degCchar);
                    break;
            }
            // update detailed forecast precipChance
            precipValue.setText(dailyForecast.getPrecipChance() + "%");

            // update detailed forecast UV index
            uvIndexValue.setText(dailyForecast.getUvIdx()
                    + getResources().getString(R.string.uv_index_separator)
                    + dailyForecast.getUvDescr());
            // Asks for a new layout pass after the text change, so the width-capped, auto-sizable
            // UV view is measured again for the new value.
            uvIndexValue.requestLayout();

            // update detailed forecast date text value
            dateText.setText(dateFormatter.format(dailyForecast.getValidDateLocal()));

            // update sunrise/sunset dates
            Date sunriseDate;
            Date sunsetDate;

            try {
            	// Both times are parsed before either is shown. If either string fails to parse,
            	// both fields show the wrong-format message instead of a mix of a new time and a
            	// stale time. Parsed times are then reformatted with the resource pattern.
            	sunriseDate = SUNRISE_PARSER.parse(dailyForecast.getSunrise());
            	sunsetDate = SUNRISE_PARSER.parse(dailyForecast.getSunset());
                sunriseValue.setText(timeFormatter.format(sunriseDate));
                sunsetValue.setText(timeFormatter.format(sunsetDate));
            } catch (ParseException e) {
                sunriseValue.setText(R.string.ten_day_details_wrong_time_format);
                sunsetValue.setText(R.string.ten_day_details_wrong_time_format);
            }
            // update detailed forecast phrases
            composeForecastPhrase(dailyForecast);
        }
    }

    /**
     * In short-phrase mode only the day row is shown, labelled "details" and holding the short
     * phrase. Otherwise the day row shows only when a day phrase exists. The evening row shows
     * only when a night phrase exists, and in that case the day label reads "day"; without a night
     * phrase it reads "details".
     */
    private void composeForecastPhrase(DailyForecast forecast) {
        boolean useShortPhrase = getSettings().isUseShortPhrase();
        if (useShortPhrase) {
            day.setVisibility(VISIBLE);
            dayDetails.setVisibility(VISIBLE);
            day.setText(R.string.details);
            evening.setVisibility(GONE);
            eveningDetails.setVisibility(GONE);
        } else {
            // A null or empty day phrase hides both the label and the phrase view, so an empty row
            // takes no space.
            if (forecast.getPhraseDay() != null && !"".equals(forecast.getPhraseDay())) {
                day.setVisibility(VISIBLE);
                dayDetails.setVisibility(VISIBLE);
            } else {
                day.setVisibility(GONE);
                dayDetails.setVisibility(GONE);
            }
            if (forecast.getPhraseNight() != null && !"".equals(forecast.getPhraseNight())) {
                day.setText(R.string.day);
                evening.setVisibility(VISIBLE);
                eveningDetails.setVisibility(VISIBLE);
            } else {
                day.setText(R.string.details);
                evening.setVisibility(GONE);
                eveningDetails.setVisibility(GONE);
            }
        }


        // pad the phrase with spaces so it starts after the overlapping label
        StringBuilder leftPaddingSpaces = new StringBuilder();
        if (day.getVisibility() == VISIBLE) {
            // Target width is the label width plus 5 pixels. Spaces are added until they are wider
            // than that, e.g. a 40 px label gives a 45 px target; with 4 px spaces the loop stops
            // at 12 spaces (48 px).
            float dayWidth = day.getPaint().measureText(day.getText().toString())
                    + 5.0F;
            while (dayWidth >= dayDetails.getPaint().measureText(leftPaddingSpaces.toString())) {
                leftPaddingSpaces.append(" ");
            }
            // Only runs while the day row is visible. A hidden row keeps whatever phrase text it
            // had before.
            dayDetails.setText(leftPaddingSpaces.toString()
                    + (useShortPhrase ? forecast.getShortPhrase(): forecast.getPhraseDay()));
        }

        if (evening.getVisibility() == VISIBLE) {
            // Clears the builder for reuse. The evening label's width, not the day label's,
            // decides how many spaces the evening phrase gets.
            leftPaddingSpaces.delete(0, leftPaddingSpaces.length());
            float eveningWidth = evening.getPaint().measureText(evening.getText().toString())
                    + 5.0F;
            while (eveningWidth >= eveningDetails.getPaint()
                    .measureText(leftPaddingSpaces.toString())) {
                leftPaddingSpaces.append(" ");
            }
            eveningDetails.setText(leftPaddingSpaces.toString() + forecast.getPhraseNight());
        }
    }

    /**
     * Clears the header and table values and restores the default icon. Phrase texts and row
     * visibility are left as they were.
     */
    public void resetData() {
        weatherIcon.setImageResource(R.drawable.wx_86);
        dayOfWeek.setText("");
        dateText.setText("");
        highValue.setText("");
        lowValue.setText("");
        precipValue.setText("");
        uvIndexValue.setText("");
        sunriseValue.setText("");
        sunsetValue.setText("");
    }

}
