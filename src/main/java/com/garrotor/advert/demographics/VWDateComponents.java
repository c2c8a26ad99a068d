package com.garrotor.advert.demographics;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.VisibleForTesting;

import com.garrotor.advert.Logger;
import com.garrotor.advert.R;

import java.util.Calendar;

@SuppressLint("WrongConstant")
public class VWDateComponents {

    private boolean invalid = false;

    private final Calendar calendar;

    public VWDateComponents(Context context, int year, int month, int day) {
        calendar = newCalendar();
        if (year < 1900 || year > calendar.get(Calendar.YEAR)) {
            invalid = true;
            Logger.e(context.getString(R.string.error_demographics_invalidYear, year, String.valueOf(calendar.get(Calendar.YEAR))));
        } else {
            calendar.set(Calendar.YEAR, year);

            if (month == -999) {
                month = 12;
            } else if (month < 1 || month > 12) {
                invalid = true;
                Logger.e(context.getString(R.string.error_demographics_invalidMonth, month));
            }
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.set(Calendar.MONTH, month - 1);

            if (day == -999) {
                day = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            } else if (day == 29 && calendar.get(Calendar.MONTH) == Calendar.FEBRUARY && calendar.getMaximum(Calendar.DAY_OF_MONTH) == 28) {
                invalid = true;
                Logger.e(context.getString(R.string.error_demographics_invalidDay, day, month));
                return;
            } else if (day < 1 || day > calendar.getActualMaximum(Calendar.DAY_OF_MONTH)) {
                invalid = true;
                Logger.e(context.getString(R.string.error_demographics_invalidDay, day, month));
                return;
            }

            calendar.set(Calendar.DAY_OF_MONTH, day);
        }
    }

    public VWDateComponents(Context context, int year, int month) {
        this(context, year, month, -999);
    }

    public VWDateComponents(Context context, int year) throws IllegalArgumentException {
        this(context, year, -999, -999);
    }

    int getAge() {
        if (invalid) {
            return -1;
        } else {
            Calendar now = newCalendar();
            int age = now.get(Calendar.YEAR) - calendar.get(Calendar.YEAR);
            int currentMonth = now.get(Calendar.MONTH);
            int birthdayMonth = calendar.get(Calendar.MONTH);
            if (birthdayMonth > currentMonth) {
                age--;
            } else if (currentMonth == birthdayMonth) {
                int currentDay = now.get(Calendar.DAY_OF_MONTH);
                int birthdayDay = calendar.get(Calendar.DAY_OF_MONTH);
                if (birthdayDay > currentDay) {
                    age--;
                }
            }
            return age;
        }
    }

    @VisibleForTesting
    Calendar newCalendar() {
        return Calendar.getInstance();
    }
}
