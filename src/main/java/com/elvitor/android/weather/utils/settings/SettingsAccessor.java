package com.elvitor.android.weather.utils.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import com.belronor.android.framework.settings.ConfigParameters;
import com.belronor.android.framework.settings.GeoOverlays;
import com.belronor.android.framework.settings.LoopingRestrictions;
import com.belronor.android.framework.settings.MRSSVideoSettings;
import com.belronor.android.framework.settings.RasterLayers;
import com.belronor.android.framework.settings.Tabs;
import com.belronor.android.framework.settings.helpers.AnalyticsType;
import com.belronor.android.framework.settings.helpers.SpeedUnit;
import com.belronor.android.framework.settings.helpers.TemperatureUnit;
import com.belronor.android.framework.settings.helpers.WarningStyle;
import com.belronor.android.framework.settings.helpers.WarningTypeSelector;
import com.belronor.android.framework.ui.settings.UISettings;
import com.belronor.android.framework.ui.utils.ResourceUtils;
import com.belronor.android.framework.wxdata.utils.WxDataSettings;
import com.elvitor.android.weather.R;

import java.io.FileNotFoundException;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParserException;

/**
 * The application's settings: the configuration (AppSettings), the skin (SkinSettings) and the user's
 * preferences.
 */
public class SettingsAccessor implements UISettings, WxDataSettings {

    /** Colour resources of the watch/warning types are named with this prefix and the type. */
    private static final String WARNING_COLOR_PREFIX = "ww_color_";
    private static final int WARNING_FILL_ALPHA = 64;
    private static final int WARNING_OUTLINE_THICKNESS = 2;
    private static final WarningStyle NOT_DRAWN_WARNING = new WarningStyle(false, false, 0, 0, 0);

    private final Context appContext;
    private final AppSettings appSettings;
    private final SkinSettings skinSettings;
    private final SharedPreferences preferences;

    private TemperatureUnit temperatureUnits;
    private SpeedUnit speedUnits;
    private boolean statusBarNotificationEnabled;
    private boolean notificationLedLights;
    private boolean notificationSounds;
    private boolean notificationVibro;

    public SettingsAccessor(Context appContext, int appSettingsResource, int skinResource)
            throws Resources.NotFoundException, XmlPullParserException {
        this.appContext = appContext;
        appSettings = new AppSettings(appSettingsResource, appContext);
        skinSettings = new SkinSettings(skinResource, appContext);
        preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
        readPreferences(preferences);
    }

    /**
     * Reads the configuration again from a downloaded file (the override configuration).
     */
    public void updateSettingsFromXmlFile(String fileName) throws FileNotFoundException, XmlPullParserException {
        appSettings.updateSettingsFromXmlFile(fileName);
    }

    /**
     * Takes the user's changed preferences.
     */
    public void onPreferencesChanged(SharedPreferences sharedPreferences, String key) {
        readPreferences(sharedPreferences);
        if (appContext.getString(R.string.notification_status_bar_key).equals(key)) {
            // the notification's switch decides, as the widgets do, whether the weather service keeps running
            appContext.sendBroadcast(new Intent("com.elvitor.android.weather.WEATHER_WIDGET_STATUS_CHANGED"));
        }
    }

    private void readPreferences(SharedPreferences prefs) {
        final String tempUnits = prefs.getString(appContext.getString(R.string.temperature_units), null);
        temperatureUnits = (tempUnits != null) ? TemperatureUnit.getUnitFromStringByKey(appContext, tempUnits) : null;
        final String windUnits = prefs.getString(appContext.getString(R.string.wind_speed_units), null);
        speedUnits = (windUnits != null) ? SpeedUnit.getUnitFromStringByKey(appContext, windUnits) : null;

        statusBarNotificationEnabled = getBoolean(prefs, R.string.notification_status_bar_key,
                R.bool.notification_status_bar_default);
        notificationLedLights = getBoolean(prefs, R.string.notification_led_key, R.bool.notification_led_default);
        notificationSounds = getBoolean(prefs, R.string.notification_sound_key, R.bool.notification_sound_default);
        notificationVibro = getBoolean(prefs, R.string.notification_vibro_key, R.bool.notification_vibro_default);
    }

    private boolean getBoolean(SharedPreferences prefs, int keyResId, int defaultResId) {
        return prefs.getBoolean(appContext.getString(keyResId), appContext.getResources().getBoolean(defaultResId));
    }

    public int getPrefernceIntValue(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public void putPrefernceIntValue(String key, int value) {
        preferences.edit().putInt(key, value).commit();
    }

    @Override
    public TemperatureUnit getCurrentTemperatureUnits() {
        return (temperatureUnits != null) ? temperatureUnits : getDefaultTemperatureUnit();
    }

    @Override
    public SpeedUnit getCurrentSpeedUnits() {
        return (speedUnits != null) ? speedUnits : getDefaultWindSpeedUnit();
    }

    public TemperatureUnit getDefaultTemperatureUnit() {
        final TemperatureUnit unit = appSettings.getTemperatureUnit();
        return (unit != null) ? unit : TemperatureUnit.F;
    }

    public SpeedUnit getDefaultWindSpeedUnit() {
        final SpeedUnit unit = appSettings.getWindUnit();
        return (unit != null) ? unit : SpeedUnit.MPH;
    }

    public boolean isStatusBarNotificationEnabled() {
        return statusBarNotificationEnabled;
    }

    public boolean useNotificationLedLights() {
        return notificationLedLights;
    }

    public boolean useNotificationSounds() {
        return notificationSounds;
    }

    public boolean useNotificationVibro() {
        return notificationVibro;
    }

    /**
     * A watch/warning type is drawn in the colour named ww_color_&lt;type&gt;; a type without a colour is not drawn.
     */
    @Override
    public WarningStyle getWarningStyle(WarningTypeSelector selector) {
        if (selector.type == null) {
            return NOT_DRAWN_WARNING;
        }
        final int colorId = appContext.getResources().getIdentifier(
                WARNING_COLOR_PREFIX + selector.type.toLowerCase(Locale.US), "color", appContext.getPackageName());
        if (colorId == 0) {
            return NOT_DRAWN_WARNING;
        }
        final int color = appContext.getResources().getColor(colorId);
        return new WarningStyle(true, true, ResourceUtils.applyAlpha(color, WARNING_FILL_ALPHA), color,
                WARNING_OUTLINE_THICKNESS);
    }

    @Override
    public Context getAppContext() {
        return appContext;
    }

    public SkinSettings getSkinSettings() {
        return skinSettings;
    }

    @Override
    public Tabs getTabs() {
        return appSettings.getTabs();
    }

    public RasterLayers getLayers() {
        return appSettings.getLayers();
    }

    public GeoOverlays getOverlays() {
        return appSettings.getOverlays();
    }

    public MRSSVideoSettings getMrssVideo() {
        return appSettings.getMrssVideo();
    }

    public LoopingRestrictions getLoopingRestrictions() {
        return appSettings.getLoopingRestrictions();
    }

    @Override
    public String getServiceId() {
        return appSettings.getServiceId();
    }

    /**
     * @return address of the weather service that the service's hosts are sent to
     */
    public String getXmlService() {
        return appSettings.getXmlService();
    }

    @Override
    public String getCompanyName() {
        return appSettings.getCompanyName();
    }

    @Override
    public boolean isUseShortPhrase() {
        return appSettings.isUseShortPhrase();
    }

    @Override
    public boolean shouldDisplayAdvertising() {
        return appSettings.isDisplayAdvertising();
    }

    @Override
    public String getClientAdvertisingID() {
        return appSettings.getClientAdvertisingID();
    }

    @Override
    public String getWSIAdvertisingID() {
        return appSettings.getWsiAdvertisingID();
    }

    public AnalyticsType getAnalyticsType() {
        return appSettings.getAnalyticsType();
    }

    public ConfigParameters getAnalyticsParameters() {
        return appSettings.getAnalyticsParameters();
    }

    public String getFlurryApiKey() {
        return appSettings.getFlurryApiKey();
    }

    public String getOverrideConfigUrl() {
        return appSettings.getOverrideConfigUrl();
    }

    public String getOverrideConfigUpdateMessage() {
        return appSettings.getOverrideConfigUpdateMessage();
    }
}
