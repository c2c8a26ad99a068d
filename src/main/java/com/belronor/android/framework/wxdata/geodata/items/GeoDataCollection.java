package com.belronor.android.framework.wxdata.geodata.items;

import java.util.ArrayList;
import java.util.List;

/**
 * The geodata items of one kind received for one request.
 */
public class GeoDataCollection<T extends GeoObject> {

    protected ArrayList<T> data = new ArrayList<T>();

    public List<T> getData() {
        return data;
    }

    public void addGeoObject(T geoObject) {
        data.add(geoObject);
    }
}
