package com.elvitor.android.weather.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.elvitor.android.weather.R;
import com.elvitor.android.weather.utils.FeaturePageUsageTracker;
import com.elvitor.android.weather.utils.settings.SettingsAccessor;
import com.elvitor.android.weather.utils.settings.SkinSettings;
import com.belronor.android.framework.settings.GeoOverlay;
import com.belronor.android.framework.settings.Layer;
import com.belronor.android.framework.ui.controlls.weatherwidgets.weatherbar.WeatherBar;
import com.belronor.android.framework.ui.map.WSIMapView;
import com.belronor.android.framework.ui.overlay.WSITiledOverlay;
import com.belronor.android.framework.ui.overlay.WeatherTileChangeListener;
import com.belronor.android.framework.ui.overlay.geodata.GeoCalloutHelper;
import com.belronor.android.framework.ui.overlay.geodata.GeoDataOverlay;
import com.belronor.android.framework.wxdata.geodata.controller.GeoDataManager;
import com.belronor.android.framework.wxdata.geodata.helpers.GeoDataType;
import com.belronor.android.framework.wxdata.controller.LocationManager;
import com.belronor.android.framework.wxdata.controller.WeatherForecastDataProvider;
import com.belronor.android.framework.wxdata.locations.Location;
import com.belronor.android.framework.wxdata.weather.WeatherInfo;
import com.google.android.maps.GeoPoint;

/**
 * The main screen: the weather map of the current location with the radar layer and the geodata overlays,
 * the current conditions and the next days in the weather bar, and the alert bar.
 */
public class MapViewActivity extends AbstractWeatherScreenActivity implements WeatherTileChangeListener {

    private static final int WEATHER_BAR_DAYS = 3;

    private WSIMapView mapView;
    private WSITiledOverlay tiledOverlay;
    private GeoDataOverlay geoDataOverlay;
    private WeatherBar weatherBar;
    private AlertNotificationVisualizationManager alertManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.map_view_layout);

        initLocationButton();
        initSettingsButton();
        initNavigationWidget();
        initAds();
        setBackground(findViewById(R.id.map_screen_content));

        mapView = (WSIMapView) findViewById(R.id.map_view);
        initGeoDataOverlay();
        initWeatherBar();
        alertManager = new AlertNotificationVisualizationManager(this, findViewById(R.id.alert_bar),
                (ImageView) findViewById(R.id.alert_image), findViewById(R.id.alert_close_button));
        showConfigUpdateMessageIfRestarted(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        showConfigUpdateMessageIfRestarted(intent);
    }

    private void showConfigUpdateMessageIfRestarted(Intent intent) {
        if (intent.getBooleanExtra("com.elvitor.android.weather.RESTART_ACTIVITY", false)) {
            showConfigUpdateMessageIfRequired(this, getWeatherApp());
        }
    }

    private void initGeoDataOverlay() {
        final GeoDataManager geoDataManager = getWeatherApp().getDataLayerAccessor().getGeoDataManager();
        geoDataOverlay = new GeoDataOverlay(new GeoCalloutHelper(this, (ViewGroup) findViewById(R.id.geo_callout_holder)),
                mapView, getResources(), getWeatherApp().getSettingsAccessor());
        mapView.addOverlay(geoDataOverlay);
        mapView.setMapAreaChangeListener(new WSIMapView.MapAreaChangeListener() {
            public void onMapAreaChanged(int zoomLevel, Rect mapArea) {
                geoDataManager.setMapArea(zoomLevel, mapArea);
            }
        });
    }

    /**
     * Draws the radar layer and the overlays that the user's preferences choose.
     */
    private void applyMapPreferences() {
        final SettingsAccessor settings = getWeatherApp().getSettingsAccessor();
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // an unset layer is the None layer, as the preference screen shows it
        Layer layer = settings.getLayers().get(preferences.getString(getString(R.string.layer_type), null));
        if (tiledOverlay != null && tiledOverlay.getLayer() != layer) {
            mapView.removeOverlay(tiledOverlay);
            tiledOverlay = null;
        }
        if (tiledOverlay == null && layer != null) {
            tiledOverlay = new WSITiledOverlay(mapView, getWeatherApp().getDataLayerAccessor().getTileProvider(),
                    layer, this);
            mapView.addOverlay(tiledOverlay);
        }

        final GeoDataManager geoDataManager = getWeatherApp().getDataLayerAccessor().getGeoDataManager();
        for (GeoOverlay overlay : settings.getOverlays().values()) {
            GeoDataType type = overlay.getType();
            if (type.isCategoryBased()) {
                geoDataManager.setCategoryFeatureId(type, preferences.getString(
                        getString(R.string.overlay_cat_key_prefix) + type.getId(),
                        overlay.getDefaultCategory().featureId));
            } else {
                geoDataManager.setOverlayEnabled(type, preferences.getBoolean(
                        getString(R.string.overlay_key_prefix) + type.getId(), overlay.isOnByDefault()));
            }
        }
        mapView.invalidate();
    }

    @Override
    public void onCurrentTileTimeChanged(long time) {
        mapView.postInvalidate();
    }

    @Override
    public void onTileUpdateFailed() {
        Log.w(MapViewActivity.class.getSimpleName(), "The radar tiles are not updated");
    }

    private void initWeatherBar() {
        final SettingsAccessor settings = getWeatherApp().getSettingsAccessor();
        final SkinSettings skin = settings.getSkinSettings();
        weatherBar = new WeatherBar(this, skin.getCurrentCondition(), skin.getCurrentConditionTitle(),
                skin.getWeatherPanel(), skin.getTempLimitMin(), skin.getTempLimitMax(), skin.getDayOfWeekText(),
                WEATHER_BAR_DAYS, settings);
        ((ViewGroup) findViewById(R.id.weather_bar_holder)).addView(weatherBar);
    }

    @Override
    protected void onStart() {
        super.onStart();

        LocationManager lm = getWeatherApp().getDataLayerAccessor().getLocationManager();
        lm.registerCurrentLocationChangeListener(this);
        final WeatherForecastDataProvider weatherProvider =
                getWeatherApp().getDataLayerAccessor().getWeatherDataProvider();
        weatherProvider.registerListener(this);
        weatherProvider.forceUpdateForCurrentLocation();

        getWeatherApp().getDataLayerAccessor().getGeoDataManager().registerListener(geoDataOverlay);
        applyMapPreferences();
        setCurrentLocation(lm);
        centerMap(lm.getCurrentLocation());

        FeaturePageUsageTracker.instance.onFeatureNotInUse(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        getWeatherApp().getDataLayerAccessor().getLocationManager().unregisterCurrentLocationChangeListener(this);
        getWeatherApp().getDataLayerAccessor().getWeatherDataProvider().unregisterListener(this);
        getWeatherApp().getDataLayerAccessor().getGeoDataManager().unregisterListener(geoDataOverlay);
    }

    @Override
    public void onCurrentLocationChanged(Location newLocation) {
        super.onCurrentLocationChanged(newLocation);
        centerMap(newLocation);
    }

    private void centerMap(Location location) {
        if (location != null) {
            getWeatherApp().getDataLayerAccessor().getGeoDataManager().setLocation(location);
            mapView.animateTo(new GeoPoint((int) (location.getLatitude() * 1E6),
                    (int) (location.getLongitude() * 1E6)));
        }
    }

    @Override
    protected void onWeatherInfoUpdatedForUI(WeatherInfo weatherInfo) {
        if (weatherInfo == null) {
            weatherBar.updateStateWithData(null, null);
            alertManager.onAlertInfoUpdated(null);
        } else {
            weatherBar.updateStateWithData(weatherInfo.getCurrentConditions(),
                    weatherInfo.getDailyForecasts().headMap(WEATHER_BAR_DAYS + 1));
            alertManager.onAlertInfoUpdated(weatherInfo.getWeatherAlerts());
        }
    }

    @Override
    protected int getActiveMenuItemId() {
        return 1;
    }

    @Override
    protected String getScreenName() {
        return "Map";
    }
}
