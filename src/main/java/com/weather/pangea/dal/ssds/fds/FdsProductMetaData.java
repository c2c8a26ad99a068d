package com.weather.pangea.dal.ssds.fds;

import com.weather.pangea.geom.LatLngBounds;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.model.tile.ProductMetaData;

import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

/**
 * {@link ProductMetaData} of an FDS product: the meta data read for the product (e.g. built with
 * {@link com.weather.pangea.model.tile.ProductMetaDataBuilder}) kept under the FDS type.
 */
@Immutable
class FdsProductMetaData implements ProductMetaData {
    private final ProductMetaData metaData;

    FdsProductMetaData(ProductMetaData metaData) {
        this.metaData = Preconditions.checkNotNull(metaData, "metaData cannot be null");
    }

    @Override
    public long getRefreshTimeMs() {
        return metaData.getRefreshTimeMs();
    }

    @Override
    public int getMinimumLevelOfDetail() {
        return metaData.getMinimumLevelOfDetail();
    }

    @Override
    public int getMaximumLevelOfDetail() {
        return metaData.getMaximumLevelOfDetail();
    }

    @Override
    public List<Integer> getPyramid() {
        return metaData.getPyramid();
    }

    @Override
    public int getTileHeight() {
        return metaData.getTileHeight();
    }

    @Override
    public int getTileWidth() {
        return metaData.getTileWidth();
    }

    @Override
    public LatLngBounds getCoverageBounds() {
        return metaData.getCoverageBounds();
    }

    @Override
    public String getDataUrl() {
        return metaData.getDataUrl();
    }

    @Override
    @CheckForNull
    public String getCoverageUrl() {
        return metaData.getCoverageUrl();
    }

    @Override
    @CheckForNull
    public String getDetailsUrl() {
        return metaData.getDetailsUrl();
    }

    @Override
    public long getValidBackward() {
        return metaData.getValidBackward();
    }

    @Override
    public long getValidForward() {
        return metaData.getValidForward();
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return metaData.equals(((FdsProductMetaData) o).metaData);
    }

    @Override
    public int hashCode() {
        return metaData.hashCode();
    }

    @Override
    public String toString() {
        return "FdsProductMetaData{" + metaData + '}';
    }
}
