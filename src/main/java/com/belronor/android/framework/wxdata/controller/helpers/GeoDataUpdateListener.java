package com.belronor.android.framework.wxdata.controller.helpers;

import com.belronor.android.framework.wxdata.geodata.helpers.GeoDataType;
import com.belronor.android.framework.wxdata.geodata.items.earthquakes.Earthquake;
import com.belronor.android.framework.wxdata.geodata.items.hurricanes.Hurricane;
import com.belronor.android.framework.wxdata.geodata.items.stormcells.StormCell;
import com.belronor.android.framework.wxdata.geodata.items.ww.WatchWarningBoxCollection;

import java.util.List;

/**
 * Listener of the geodata updates made by GeoDataManager.
 */
public interface GeoDataUpdateListener {

    void onPreGeoDataUpdate(GeoDataType geoDataType);

    void onGeoDataUpdateFailed(GeoDataType geoDataType);

    void onGeoDataTypeDisabled(GeoDataType geoDataType);

    void onUpdateEarthquakes(List<Earthquake> earthquakes);

    void onUpdateStormCells(List<StormCell> stormCells);

    void onUpdateHurricanes(List<Hurricane> hurricanes);

    void onUpdateWatchWarningBoxes(WatchWarningBoxCollection collection);
}
