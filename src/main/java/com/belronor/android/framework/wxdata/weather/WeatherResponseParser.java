package com.belronor.android.framework.wxdata.weather;

import android.util.Log;

import com.belronor.android.framework.settings.Tabs;
import com.belronor.android.framework.settings.helpers.TabType;
import com.belronor.android.framework.wxdata.utils.ServiceUtils;
import com.belronor.android.framework.wxdata.utils.Statics;
import com.belronor.android.framework.wxdata.weather.wo.AlertType;
import com.belronor.android.framework.wxdata.weather.wo.CurrentConditions;
import com.belronor.android.framework.wxdata.weather.wo.DailyForecast;
import com.belronor.android.framework.wxdata.weather.wo.HourlyForecast;
import com.belronor.android.framework.wxdata.weather.wo.WeatherAlert;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads a weather report into a {@link WeatherInfo}:
 * <pre>
 * &lt;WeatherReport&gt;
 *   &lt;CurrentConditions ReportTime=".." TempF=".." .../&gt;
 *   &lt;DailyForecast DayNum="1" HiTempF=".." .../&gt; ...
 *   &lt;HourlyForecast HourNum="1" TempF=".." .../&gt; ...
 *   &lt;Alert Type="Winter Storm Warning" StartTime=".." ...&gt;bulletin&lt;/Alert&gt; ...
 * &lt;/WeatherReport&gt;
 * </pre>
 * Each attribute is named as the matching field of the wo beans, first letter upper case.
 * Times are "yyyy-MM-dd'T'HH:mm:ss", UTC except ValidDateLocal. Daily forecasts are kept
 * only if the 10-day tab is configured, alerts only if the alerts tab is.
 * An &lt;Error&gt; answer fails the parsing.
 */
public class WeatherResponseParser extends DefaultHandler {
    private static final String TAG = WeatherResponseParser.class.getSimpleName();

    public static final String E_CURRENT_CONDITIONS = "CurrentConditions";
    public static final String E_DAILY_FORECAST = "DailyForecast";
    public static final String E_HOURLY_FORECAST = "HourlyForecast";
    public static final String E_ALERT = "Alert";
    public static final String E_ERROR = "Error";

    private static final String DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ss";

    private final WeatherInfo weatherInfo;
    private final Tabs tabs;

    private final SimpleDateFormat utcFormat = new SimpleDateFormat(DATE_PATTERN, Statics.SERVICE_LOCALE);
    private final SimpleDateFormat localFormat = new SimpleDateFormat(DATE_PATTERN, Statics.SERVICE_LOCALE);

    /** Attributes of the alert or error element being read, with its text. */
    private Attributes elementAttributes;
    private StringBuilder elementText;

    public WeatherResponseParser(WeatherInfo weatherInfo, Tabs tabs) {
        this.weatherInfo = weatherInfo;
        this.tabs = tabs;
        utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    @Override
    public void startDocument() throws SAXException {
        weatherInfo.clear();
        elementText = null;
    }

    @Override
    public void endDocument() throws SAXException {
        weatherInfo.setTimeReceived(ServiceUtils.getCurrentTimeMs());
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes a) throws SAXException {
        if (E_CURRENT_CONDITIONS.equals(localName)) {
            weatherInfo.setCurrentConditions(new CurrentConditions(s(a, "IconCode"), s(a, "Humidity"),
                    utc(a, "ReportTime"), i(a, "TempF"), i(a, "TempC"), i(a, "DewPtF"), i(a, "DewPtC"),
                    i(a, "WndSpdMph"), s(a, "WndDirDegr"), s(a, "WndDirCardinal"), i(a, "WndGustMph"),
                    f(a, "Pressure"), s(a, "Weather"), s(a, "Ceiling"), f(a, "Visibility"),
                    i(a, "HeatIdxF"), i(a, "HeatIdxC"), i(a, "WndChillF"), i(a, "WndChillC"),
                    s(a, "CodedWeather"), s(a, "EnhancedWeather"), s(a, "ReportText")));
        } else if (E_DAILY_FORECAST.equals(localName)) {
            if (tabs.containsTab(TabType.TEN_DAYS)) {
                weatherInfo.addDailyForecast(new DailyForecast(s(a, "IconCode"), s(a, "Humidity"),
                        i(a, "DayNum"), i(a, "HiTempF"), i(a, "LoTempF"), i(a, "HiTempC"), i(a, "LoTempC"),
                        utc(a, "ValidDateUtc"), local(a, "ValidDateLocal"), i(a, "PrecipChance"),
                        i(a, "WndSpdMph"), i(a, "WndSpdKm"), i(a, "WndSpdKn"), i(a, "WndDirDegr"),
                        s(a, "WndDirCardinal"), s(a, "ShortPhrase"), s(a, "PhraseDay"), s(a, "PhraseNight"),
                        i(a, "UvIdx"), s(a, "UvDescr"), s(a, "Sunrise"), s(a, "Sunset")));
            }
        } else if (E_HOURLY_FORECAST.equals(localName)) {
            weatherInfo.addHourlyForecast(new HourlyForecast(s(a, "IconCode"), s(a, "Humidity"),
                    utc(a, "ReportTime"), i(a, "HourNum"), i(a, "TempF"), i(a, "TempC"),
                    utc(a, "ValidDateUtc"), local(a, "ValidDateLocal"), i(a, "PrecipChance"),
                    i(a, "WndSpdMph"), i(a, "WndSpdKm"), i(a, "WndSpdKn"), i(a, "WndDirDegr"),
                    s(a, "WndDirCardinal"), i(a, "HeatIdxF"), i(a, "HeatIdxC"), i(a, "WndChillF"),
                    i(a, "WndChillC"), i(a, "VisibilityMi"), i(a, "VisibilityKm"), i(a, "DewPtF"),
                    i(a, "DewPtC"), s(a, "SkyDescription")));
        } else if (E_ALERT.equals(localName) || E_ERROR.equals(localName)) {
            elementAttributes = new AttributesImpl(a);
            elementText = new StringBuilder();
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        if (elementText != null) {
            elementText.append(ch, start, length);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        if (E_ALERT.equals(localName)) {
            if (tabs.containsTab(TabType.ALERT)) {
                Attributes a = elementAttributes;
                weatherInfo.addWeatherAlert(new WeatherAlert(AlertType.getTypeFromString(s(a, "Type")),
                        s(a, "Type"), utc(a, "StartTime"), utc(a, "EndTime"), s(a, "Headline"),
                        elementText.toString().trim(), s(a, "GeographicName"), s(a, "CountyName")));
            }
            elementText = null;
        } else if (E_ERROR.equals(localName)) {
            throw new SAXException("The service answered with an error: " + elementText.toString().trim());
        }
    }

    private static String s(Attributes a, String name) {
        return a.getValue("", name);
    }

    private static int i(Attributes a, String name) {
        String value = s(a, name);
        try {
            return (value == null || "".equals(value)) ? 0 : Math.round(Float.parseFloat(value));
        } catch (NumberFormatException nfe) {
            Log.e(TAG, "Not a number in " + name + ": " + value);
            return 0;
        }
    }

    private static float f(Attributes a, String name) {
        String value = s(a, name);
        try {
            return (value == null || "".equals(value)) ? 0 : Float.parseFloat(value);
        } catch (NumberFormatException nfe) {
            Log.e(TAG, "Not a number in " + name + ": " + value);
            return 0;
        }
    }

    private Date utc(Attributes a, String name) {
        return date(utcFormat, a, name);
    }

    private Date local(Attributes a, String name) {
        return date(localFormat, a, name);
    }

    private static Date date(SimpleDateFormat format, Attributes a, String name) {
        String value = s(a, name);
        if (value == null || "".equals(value)) {
            return null;
        }
        try {
            return format.parse(value);
        } catch (ParseException pe) {
            Log.e(TAG, "Not a date in " + name + ": " + value);
            return null;
        }
    }
}
