/*
 * Shows the weather alerts for the current location, first as a list and then, after a tap, as a
 * detail page inside a ViewSwitcher. Data reaches the list through setListAdapter, which runs in
 * onStart and whenever the weather provider reports new data via onWeatherInfoUpdatedForUI.
 * Tapping a row fills the detail page with prepareDetailedAlertView and slides to it, and
 * onBackPressed slides back. The two mode flags are shared by the click, touch and back handlers.
 * Provider and location listeners are registered in onStart and removed in onStop, so updates only
 * arrive while the screen is started.
 */
package com.elvitor.android.weather.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.elvitor.android.weather.R;
import com.elvitor.android.weather.utils.DataLayerAccessor;
import com.elvitor.android.weather.utils.Statics;
import com.belronor.android.framework.ui.utils.ResourceUtils;
import com.belronor.android.framework.wxdata.controller.LocationManager;
import com.belronor.android.framework.wxdata.controller.WeatherForecastDataProvider;
import com.belronor.android.framework.wxdata.locations.Location;
import com.belronor.android.framework.wxdata.utils.ServiceUtils;
import com.belronor.android.framework.wxdata.weather.WeatherInfo;
import com.belronor.android.framework.wxdata.weather.wo.AlertType;
import com.belronor.android.framework.wxdata.weather.wo.WeatherAlert;

import java.text.MessageFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class AlertViewActivity extends AbstractWeatherScreenActivity {

    private ListView alertListView;

    private LinearLayout detailedAlertView;

    private ViewSwitcher viewModeSwitcher;

    /**
     * True only while the switcher shows the detail page; it is set after showNext and cleared
     * after showPrevious, so a second tap cannot advance the switcher past the detail page.
     */
    private boolean isInDetailViewMode;

    /**
     * Set by setListAdapter whenever the placeholder adapter is installed, and read by the list's
     * touch listener.
     */
    private boolean isInNoAlertMode;
    /**
     * The four slide animations stay null if loading fails in onCreate; the switcher then changes
     * pages without animation.
     */
    private Animation slideOutToLeft;

    private Animation slideInFromRight;
    private Animation slideOutToRight;

    private Animation slideInFromLeft;

    /**
     * Both collaborators come from the application's data layer in onCreate and may be null, so
     * each use checks them first.
     */
    private LocationManager locationManager;

    private WeatherForecastDataProvider weatherProvider;

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getActiveMenuItemId() {
        return 4;
    }

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.alerts);

        viewModeSwitcher = (ViewSwitcher)findViewById(R.id.alert_switcher);

        // A missing animation resource only logs a warning, so the screen still opens without
        // transitions.
        try {
            slideOutToLeft = AnimationUtils.loadAnimation(this, R.anim.slide_out_to_left);
            slideInFromRight = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_right);
            slideOutToRight = AnimationUtils.loadAnimation(this, R.anim.slide_out_to_right);
            slideInFromLeft = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_left);
        } catch (Resources.NotFoundException nfe) {
            Log.w(AlertViewActivity.class.getSimpleName(), nfe.toString());
        }

        // alertListView must exist before setListAdapter can run, whether from onStart or from a
        // weather update.
        initAlertViews();

        DataLayerAccessor dataAccessor = getWeatherApp().getDataLayerAccessor();
        weatherProvider = dataAccessor.getWeatherDataProvider();
        locationManager = dataAccessor.getLocationManager();

        if (weatherProvider != null) {
            weatherProvider.registerListener(this);
        }
        initNavigationWidget();
        initLocationButton();
        initBackButton();
        initSettingsButton();
        initAds();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering here pairs with the removal in onStop; the current location is applied at
        // once rather than waiting for a change event.
        if (locationManager != null) {
            locationManager.registerCurrentLocationChangeListener(this);
            setCurrentLocation(locationManager);
        }
        if (weatherProvider != null) {
            weatherProvider.registerListener(this);
            // Refreshes the list from the provider's current data each time the screen starts;
            // without a provider the placeholder row is shown.
            setListAdapter(weatherProvider.getWeatherInfoForCurrentLocation());
        } else {
            setListAdapter(null);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops provider and location callbacks while the screen is not visible.
        if (weatherProvider != null) {
            weatherProvider.unregisterListener(this);
        }
        if (locationManager != null) {
            locationManager.unregisterCurrentLocationChangeListener(this);
        }
    }

    private void initAlertViews() {

        setBackground(findViewById(R.id.alerts_list_view));

        alertListView = (ListView)findViewById(R.id.alert_list);

        // The switch to the detail page happens only when the row holds a real alert, the detail
        // page could be filled, a switcher exists and the detail page is not already shown.
        alertListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> av, View view, int position, long id) {
                WeatherAlert alert = (WeatherAlert)alertListView.getItemAtPosition(position);
                if (alert != null && prepareDetailedAlertView(alert) && viewModeSwitcher != null
                        && !isInDetailViewMode) {
                    // Only the first row is acknowledged, and only while the home location is the
                    // current one.
                    if (position == 0 && locationManager.isHomeLocationCurrent()) {
                        acknowledgeAlertIfNeeded(alert);
                    }
                    // Animations are set before every switch because onBackPressed installs the
                    // opposite pair for the return slide.
                    viewModeSwitcher.setOutAnimation(slideOutToLeft);
                    viewModeSwitcher.setInAnimation(slideInFromRight);
                    viewModeSwitcher.showNext();
                    setInDetailViewMode(true);
                }
            }
        });
        alertListView.setOnTouchListener(new View.OnTouchListener() {

            // No Alert view contains only one item
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch, so the single placeholder row neither
                // scrolls nor reacts to taps.
                return isInNoAlertMode(); // skip movement when we have no alerts
            }
        });

        detailedAlertView = (LinearLayout)findViewById(R.id.detailed_alert_view);

        setBackground(detailedAlertView);
    }

    private void acknowledgeAlertIfNeeded(WeatherAlert alert) {
        WeatherApp weatherApp = getWeatherApp();
        // The acknowledgement intent is sent only when this alert differs from the one the
        // application already holds as acknowledged, so repeated taps on the same alert send
        // nothing more.
        if (!alert.equals(weatherApp.getAcknowledgedAlert())) {
            weatherApp.sendAlertAcknowledgementIntent();
        }
    }

    /**
     * A null weather info, a null alert list and an empty list are all treated the same way: the
     * placeholder adapter with its single row.
     */
    private synchronized void setListAdapter(WeatherInfo wetherInfo) {
        List<WeatherAlert> alerts = null;
        if (wetherInfo != null) {
            alerts = wetherInfo.getWeatherAlerts();
        }
        // Each call installs a fresh adapter, so the list always mirrors the latest data rather
        // than adding to the old rows.
        if (alerts == null || alerts.isEmpty()) {
            alertListView.setAdapter(new NoAlertAdapter(this));
            setInNoAlertMode(true);
        } else {
            alertListView.setAdapter(new AlertAdapter(this, alerts));
            setInNoAlertMode(false);
        }
    }

    private void initBackButton() {
        View back = findViewById(R.id.detailed_alert_back);
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    private boolean isInDetailViewMode() {
        return isInDetailViewMode;
    }

    private void setInDetailViewMode(boolean isInDetailViewMode) {
        this.isInDetailViewMode = isInDetailViewMode;
    }

    private boolean isInNoAlertMode() {
        return isInNoAlertMode;
    }

    private void setInNoAlertMode(boolean isInNoAlertMode) {
        this.isInNoAlertMode = isInNoAlertMode;
    }

    @Override
    public boolean onSearchRequested() {
        startActivityForResult(new Intent(getApplicationContext(), LocationActivity.class), 1);
        return true;
    }

    @Override
    public void onBackPressed() {
        // From the detail page, back slides to the list using the reverse animations; from the
        // list it falls through to the default behaviour, which leaves the screen.
        if (isInDetailViewMode() && viewModeSwitcher != null) {
            viewModeSwitcher.setOutAnimation(slideOutToRight);
            viewModeSwitcher.setInAnimation(slideInFromLeft);
            viewModeSwitcher.showPrevious();
            setInDetailViewMode(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected String getScreenName() {
        return "Alerts";
    }

    @Override
    protected void onWeatherInfoUpdatedForUI(WeatherInfo wetherInfo) {
        // Any weather update rebuilds the list; an open detail page is left as it is.
        setListAdapter(wetherInfo);
    }

    /**
     * Produces Statics.NO_DATA when the date is null or formatting yields null, so the validity
     * text always has both placeholders filled.
     */
    private String formatActualDateTime(Date dateTime) {
        String timeText = null;
        if (dateTime != null) {
            timeText = ServiceUtils.formatDateTimeWithZone(dateTime.getTime(),
                    getString(R.string.alerts_actual_time_pattern), TimeZone.getDefault());
        }
        return timeText != null ? timeText : Statics.NO_DATA;
    }

    /**
     * Returns true whenever the detail layout exists, even if some child views are missing; each
     * missing child is skipped on its own.
     */
    private boolean prepareDetailedAlertView(WeatherAlert alert) {
        boolean prepared = false;
        if (detailedAlertView != null) {
            AlertType severity = alert.getType();

            LinearLayout detailedAlertViewTitle =
                    (LinearLayout)detailedAlertView.findViewById(R.id.detailed_alert_page_title);
            // The title background follows the alert severity and is set on every call, so it
            // never keeps the colour of a previously viewed alert.
            setViewBackground(severity, detailedAlertViewTitle);

            ImageView alertPageIcon =
                    (ImageView)detailedAlertView.findViewById(R.id.detailed_alert_page_icon);
            setAlertPageIcon(severity, alertPageIcon);

            TextView titleTextView =
                    (TextView)detailedAlertView.findViewById(R.id.detailed_alert_title_text);
            String titleText = alert.getHeadline();
            if (titleTextView != null && titleText != null) {
                // Headlines are shown upper-cased here and in the list rows; a null headline
                // leaves the previous text in place.
                titleTextView.setText(titleText.toUpperCase());
            }
            TextView validityTextView =
                    (TextView)detailedAlertView.findViewById(R.id.detailed_alert_validity_text);
            if (validityTextView != null) {
                // The same pattern and start/end formatting are used for the list rows, so both
                // views show identical validity text.
                String validityText =
                        MessageFormat.format(getString(R.string.alert_validity_positioned_text),
                                formatActualDateTime(alert.getStartTime()),
                                formatActualDateTime(alert.getEndTime()));
                validityTextView.setText(validityText);
            }

            TextView bulletinTextView =
                    (TextView)detailedAlertView.findViewById(R.id.detailed_alert_bulletin);

            String bulletinText = alert.getBulletin();
            if (bulletinTextView != null && bulletinText != null) {
                bulletinTextView.setText(formatBulletinText(bulletinText));
            }

            ScrollView scrollView =
                    (ScrollView)detailedAlertView.findViewById(R.id.detailed_alert_scroll_view);
            if (scrollView != null) {
                // Resets the scroll position so a newly opened alert starts at its top instead of
                // where the last alert was left.
                scrollView.scrollTo(0, 0); // scroll to top
            }

            prepared = true;
        }
        return prepared;
    }

    /**
     * Only the four listed severities change the background; any other value, or a null view or
     * severity, leaves the background as it was.
     */
    private void setViewBackground(AlertType severity, View view) {
        if (view == null || severity == null) {
            return;
        }

        switch (severity) {
        case STATEMENT:
            view.setBackgroundResource(R.drawable.alert_title_background_statement);
            break;

        case ADVISORY:
            view.setBackgroundResource(R.drawable.alert_title_background_advisory);
            break;

        case WATCH:
            view.setBackgroundResource(R.drawable.alert_title_background_watch);
            break;

        case WARNING:
            view.setBackgroundResource(R.drawable.alert_title_background_warning);
            break;
        }
    }

    private void setAlertPageIcon(AlertType severity, ImageView alertIconView) {
        if (alertIconView == null || severity == null) {
            return;
        }

        // Locale.US lowercasing keeps the resource name independent of the device language, e.g.
        // WARNING becomes alert_page_warning; if no drawable has that name the icon is left
        // unchanged.
        String imageSuffix = severity.toString().toLowerCase(Locale.US);
        Drawable alertWindowDrawable =
                ResourceUtils.getResourceDrawable("alert_page_" + imageSuffix,
                        getApplicationContext());
        if (alertWindowDrawable != null) {
            alertIconView.setImageDrawable(alertWindowDrawable);
        }
    }

    /**
     * Keeps only the text after the first blank line: single newlines after that point become
     * spaces, each blank line becomes two newlines, and the service prefix string is put in front.
     */
    private String formatBulletinText(String text) {
        StringBuilder sb = new StringBuilder(getString(R.string.alert_bulletin_service_prefix));
        char cc;
        char cn;
        boolean gapDetected = false;
        // The loop stops five characters before the end, so the last four characters are never
        // copied; a text shorter than five characters yields just the prefix. This bound also
        // keeps charAt(i + 1) inside the string.
        int lastInd = text.length() - 5;
        for (int i = 0; i <= lastInd; i++) {
            cc = text.charAt(i);
            // Example: for "AB\n\nC\nD1234" nothing is copied until the double newline, which
            // appends two newlines; then C, a space for the single newline, and D follow, giving
            // prefix + "\n\nC D".
            if (cc == '\n') {
                cn = text.charAt(i + 1);
                if (cn == '\n') {
                    sb.append(cc).append(cc);
                    gapDetected = true;
                    // Skipping the second newline keeps a run of three newlines from being read as
                    // another blank line starting at the second one.
                    ++i; // just ignore the next new line
                } else if (gapDetected) {
                    sb.append(' ');
                }
            } else if (gapDetected) {
                sb.append(cc);
            }
        }
        return sb.toString();
    }

    /**
     * Builds one row per alert from alert_list_item, reusing convertView when the list offers one.
     */
    class AlertAdapter extends ArrayAdapter<WeatherAlert> {

        private LayoutInflater mInflater;

        public AlertAdapter(Context context, List<WeatherAlert> alerts) {
            super(context, R.layout.alert_list_item, alerts);
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            WeatherAlert alert = getItem(position);
            if (alert == null) return null;

            View view = convertView;

            if (view == null) {
                view = mInflater.inflate(R.layout.alert_list_item, null);
            }

            LinearLayout ll = (LinearLayout)view.findViewById(R.id.alert_list_item);
            if (ll != null) {
                // The row background depends on the row's place in the list so that the panel
                // corners match its first, middle or last position.
                ll.setBackgroundDrawable(getItemSelector(position));
            }

            ImageView alertChoiceIcon = (ImageView)view.findViewById(R.id.alert_choice_icon);
            setAlertIcon(alert.getType(), alertChoiceIcon);

            TextView descrTextView = (TextView)view.findViewById(R.id.alert_description_text);
            String descrText = alert.getHeadline();
            if (descrTextView != null && descrText != null) {
                descrTextView.setText(descrText.toUpperCase());
            }
            TextView validityTextView = (TextView)view.findViewById(R.id.alert_validity_text);
            if (validityTextView != null) {
                String validityText =
                        MessageFormat.format(getContext().getString(
                                R.string.alert_validity_positioned_text),
                                formatActualDateTime(alert.getStartTime()),
                                formatActualDateTime(alert.getEndTime()));
                validityTextView.setText(validityText);
            }

            // The tag holds the alert shown in the row, matching the object the click listener
            // reads with getItemAtPosition.
            view.setTag(alert);
            return view;
        }

        /**
         * Sets the specified Alert severity level in the form of a correspondent
         * image.
         * @param severity the Alert severity level
         */
        private void setAlertIcon(AlertType severity, ImageView alertIconView) {
            if (alertIconView == null) return;

            // Resource names follow alert_choice_ plus the lowercased severity, e.g.
            // alert_choice_watch; when no drawable matches, the view keeps its current image.
            String imageSuffix = severity.toString().toLowerCase(Locale.US);
            Drawable alertWindowDrawable =
                    ResourceUtils.getResourceDrawable("alert_choice_" + imageSuffix, getContext());
            if (alertWindowDrawable != null) {
                alertIconView.setImageDrawable(alertWindowDrawable);
            }
        }

        private Drawable getItemSelector(int position) {
            int lastItem = getCount() - 1;
            // A list of zero or one row uses the single-item selector; otherwise row 0 uses first,
            // the row at count - 1 uses last and every other row uses middle. With three rows: 0
            // first, 1 middle, 2 last.
            return lastItem < 1 ? getContext().getResources().getDrawable(
                    R.drawable.white_list_panel_single_item_selector) : position == 0 ? getContext().getResources()
                    .getDrawable(R.drawable.white_list_panel_first_item_selector)
                    : position == lastItem ? getContext().getResources().getDrawable(R.drawable.white_list_panel_last_item_selector)
                            : getContext().getResources().getDrawable(R.drawable.white_list_panel_middle_item_selector);
        }
    }

    /**
     * Holds exactly one null element so the list shows one message row when there are no alerts.
     */
    class NoAlertAdapter extends ArrayAdapter<WeatherAlert> {

        public NoAlertAdapter(Context context) {
            super(context, R.layout.alert_list_textitem, new WeatherAlert[] { null });
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;

            if (view == null) {
                view =
                        LayoutInflater.from(getContext())
                                .inflate(R.layout.alert_list_textitem, null);
            }
            // The current location's short description is formatted into the message; with no
            // current location an empty string fills that slot.
            Location currentLocation = locationManager.getCurrentLocation();
            String s = currentLocation != null ? currentLocation.getShortDescription() : "";
            TextView noAlertText = (TextView)view.findViewById(R.id.alert_list_textitem);
            noAlertText.setText(MessageFormat.format(
                    getString(R.string.no_active_alerts_positioned_text), s));

            // A null tag matches the null item; the click listener skips null items, so this row
            // never opens the detail page.
            view.setTag((WeatherAlert)null);
            return view;
        }
    }

}
