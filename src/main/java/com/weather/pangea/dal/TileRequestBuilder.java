/*
 * Collects a layer id, screen bounds, optional layer bounds, an optional target level of detail
 * and an ordered list of download units, then build() passes the builder itself to the TileRequest
 * constructor, which reads each value back through the getters here. At least one unit must be
 * added before build(), and an unset level of detail falls back to the screen zoom.
 */
package com.weather.pangea.dal;

import com.weather.pangea.geom.LatLngBounds;
import com.weather.pangea.geom.ScreenBounds;
import com.weather.pangea.internal.Preconditions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.annotation.concurrent.NotThreadSafe;

/**
 * {@link TileRequestBuilder} - Builder pattern for creation of  {@link TileRequest}'s.
 */
@NotThreadSafe
public class TileRequestBuilder {
    /**
     * Sentinel meaning the level of detail was never set; a caller who explicitly sets -128 also
     * gets the screen-zoom fallback.
     */
    private static final int DEFAULT_VALUE = -128;

    private int targetLevelOfDetail = DEFAULT_VALUE;

    private LatLngBounds layerBounds = LatLngBounds.WORLD;
    private final List<TileDownloadUnit> units = new ArrayList<>();

    private final String layerId;
    private final ScreenBounds screenBounds;

    public TileRequestBuilder(String layerId, ScreenBounds screenBounds) {
        this.layerId = Preconditions.checkNotNull(layerId, "layerId cannot be null");
        this.screenBounds = Preconditions.checkNotNull(screenBounds, "screenBounds cannot be null");
    }

    String getLayerId() { return layerId; }

    ScreenBounds getScreenBounds() { return screenBounds; }

    int getTargetLevelOfDetail() { return targetLevelOfDetail; }

    LatLngBounds getLayerBounds() { return layerBounds; }

    /**
     * Returns a new unmodifiable copy, so units added after build() do not change an already built
     * TileRequest.
     */
    public List<TileDownloadUnit> getTilesForDownload() {
        return Collections.unmodifiableList(new ArrayList<>(units));
    }

    /**
     * @param targetLevelOfDetail - effective level of detail, usually the zoom of the map
     */
    public TileRequestBuilder setTargetLevelOfDetail(int targetLevelOfDetail) {
        this.targetLevelOfDetail = targetLevelOfDetail;
        return this;
    }

    /**
     * Limiting the bounds for a layer.
     * @param layerBounds the bounds of the layer
     * @return this
     */
    public TileRequestBuilder setLayerBounds(LatLngBounds layerBounds) {
        this.layerBounds = Preconditions.checkNotNull(layerBounds, "layerBounds cannot be null");
        return this;
    }

    /**
     * Order matters: TileRequest treats the first product of the first unit as the primary
     * product.
     */
    public TileRequestBuilder addTileToDownload(TileDownloadUnit tileDownloadUnit) {
        units.add(Preconditions.checkNotNull(tileDownloadUnit, "tileDownloadUnit cannot be null"));
        return this;
    }

    public TileRequestBuilder addAllTilesToDownload(Collection<TileDownloadUnit> tileDownloadUnit) {
        units.addAll(tileDownloadUnit);
        return this;
    }

    public TileRequest build() {
        Preconditions.checkState(!units.isEmpty(), "must contain at least one tile for downloading");

        // Must run before the TileRequest is constructed, because its constructor reads
        // getTargetLevelOfDetail(); for example, an unset value with screen zoom 5 yields 5.
        initTargetLevelOfDetailIfNeed();

        return new TileRequest(this);
    }

    private void initTargetLevelOfDetailIfNeed() {
        if (getTargetLevelOfDetail() == DEFAULT_VALUE) {
            targetLevelOfDetail = screenBounds.getZoom();
        }
    }
}
