/*
 * Displays the name of a weekday relative to today as a short or full string resource, using the
 * centred, stroked text style of StrokableTextView. The two-argument constructor picks the short
 * names.
 */
package com.belronor.android.framework.ui.controlls.weatherwidgets;

import android.content.Context;

import com.elvitor.android.weather.R;
import com.belronor.android.framework.settings.skins.SimpleTextView;

import java.util.Calendar;
import java.util.Locale;

public class DayOfWeekText extends StrokableTextView {

    private boolean shortened;

    public DayOfWeekText(Context context, SimpleTextView dayOfWeekConfig) {
        this(context, dayOfWeekConfig, true);
    }

    public DayOfWeekText(Context context, SimpleTextView dayOfWeekConfig, boolean shortened) {
        super(context, dayOfWeekConfig);
        setPadding(5, 5, 5, 5);
        this.shortened = shortened;
    }

    public void setDayOfWeek(int dayOffsetFromNow) {
        // to operate with english locale, then translate with resources.
        Calendar calc = Calendar.getInstance(Locale.US);
        // Roll changes only the day of week and wraps within the week, so an offset of 2 from
        // Saturday gives Monday and -1 from Sunday gives Saturday.
        calc.roll(Calendar.DAY_OF_WEEK, dayOffsetFromNow);
        // Each case picks the short or full resource according to the flag given at construction,
        // so the shown name comes from the app's resources, not from the calendar's locale.
        switch (calc.get(Calendar.DAY_OF_WEEK)) {
        case Calendar.SUNDAY:
            setText(shortened ? R.string.sunday : R.string.sunday_full);
            break;
        case Calendar.MONDAY:
            setText(shortened ? R.string.monday : R.string.monday_full);
            break;
        case Calendar.TUESDAY:
            setText(shortened ? R.string.tuesday : R.string.tuesday_full);
            break;
        case Calendar.WEDNESDAY:
            setText(shortened ? R.string.wednesday : R.string.wednesday_full);
            break;
        case Calendar.THURSDAY:
            setText(shortened ? R.string.thursday : R.string.thursday_full);
            break;
        case Calendar.FRIDAY:
            setText(shortened ? R.string.friday : R.string.friday_full);
            break;
        case Calendar.SATURDAY:
            setText(shortened ? R.string.saturday : R.string.saturday_full);
            break;
        default:
            setText("");
            break;
        }
    }
}
