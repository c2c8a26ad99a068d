/*
 * Turns the download units a product type group wants at a given time into one whole-world tile
 * request, or null when nothing needs downloading. Each product unit is wrapped in its own tile
 * download unit, so the data provider fetches complete images rather than tiles.
 */
package com.weather.pangea.layer.image;

import com.weather.pangea.dal.ProductDownloadUnit;
import com.weather.pangea.dal.TileDownloadUnit;
import com.weather.pangea.dal.TileRequest;
import com.weather.pangea.dal.TileRequestBuilder;
import com.weather.pangea.geom.LatLngBounds;
import com.weather.pangea.geom.ScreenBounds;
import com.weather.pangea.layer.Layer;
import com.weather.pangea.layer.tile.internal.ProductTypeGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.concurrent.ThreadSafe;

/**
 * Produces requests for layers that download complete {@link com.weather.pangea.model.image.GeoImage geo-images}, as opposed to the
 * typical case of tiled layers.
 * <p>
 *     Inherently thread safe
 */
@ThreadSafe
final class NonTiledRequestFactory {

    private NonTiledRequestFactory() {
    }

    @CheckForNull
    static TileRequest createRequest(final ProductTypeGroup productTypeGroup,
                                     final Layer layer,
                                     final long currentTime) {
        final List<ProductDownloadUnit> downloadRequest = productTypeGroup.createDownloadRequest(currentTime);

        // An empty list means no request is built, and callers must handle the null result.
        if (downloadRequest.isEmpty()) {
            return null;
        }

        final Collection<TileDownloadUnit> tileDownloadUnits = new ArrayList<>(downloadRequest.size());
        for (final ProductDownloadUnit productDownloadUnit : downloadRequest) {
            // Each tile unit holds exactly one product unit and reuses that unit's request time.
            tileDownloadUnits.add(new TileDownloadUnit(
                    productDownloadUnit.getRequestTime(),
                    Collections.singletonList(productDownloadUnit),
                    0));
        }

        // The bounds cover the whole world, so one request spans every image whatever part of the
        // map is on screen.
        final TileRequestBuilder tileRequestBuilder = new TileRequestBuilder(layer.getId(), new ScreenBounds(LatLngBounds.WORLD, 0));

        return tileRequestBuilder.addAllTilesToDownload(tileDownloadUnits).build();
    }
}
