package com.weather.pangea.layer.image;

import com.weather.pangea.model.image.GeoImage;

import java.util.Collection;

/**
 * Told the images of the current time whenever they change.
 */
interface ItemRetrievedListener {
    void onCurrentItemsUpdated(Collection<GeoImage> items);
}
