package com.belronor.android.framework.wxdata.utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Constants of the data layer.
 */
public class Statics {

    /** Locale of the texts (dates, numbers) the weather service sends. */
    public static final Locale SERVICE_LOCALE = Locale.US;

    /** Format of the dates stored in the JSON of saved objects. */
    public static final DateFormat JSON_DATE_FORMATTER = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", SERVICE_LOCALE);

}
