/*
 * Immutable ProductMetaData whose values all come from a ProductMetaDataBuilder at construction.
 * The builder's build() validates the values and supplies the pyramid before calling the
 * constructor, so instances made that way have a non-null data URL and a sorted pyramid that lies
 * within the level range. Getters return the stored values, and equals and hashCode cover all
 * twelve fields.
 */
package com.weather.pangea.model.tile;

import com.weather.pangea.geom.LatLngBounds;
import com.weather.pangea.util.ObjectUtils;

import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

@Immutable
public class SimpleProductMetaData implements ProductMetaData {

    private final String dataUrl;
    @Nullable
    private final String coverageUrl;
    @Nullable
    private final String detailsUrl;
    private final long refreshTimeMs;
    private final long validBackward;
    private final long validForward;
    private final int minimumLevelOfDetail;
    private final int maximumLevelOfDetail;
    private final List<Integer> pyramid;
    private final int tileWidth;
    private final int tileHeight;
    private final LatLngBounds coverageBounds;

    /**
     * Package-private, so code outside the package gets instances through
     * ProductMetaDataBuilder.build(), which runs its checks first.
     */
    SimpleProductMetaData(ProductMetaDataBuilder initializer) {
        this.dataUrl = initializer.getDataUrl();
        this.coverageUrl = initializer.getCoverageUrl();
        this.detailsUrl = initializer.getDetailsUrl();
        this.refreshTimeMs = initializer.getRefreshTimeMs();
        this.validBackward = initializer.getValidBackward();
        this.validForward = initializer.getValidForward();
        this.minimumLevelOfDetail = initializer.getMinimumLevelOfDetail();
        this.maximumLevelOfDetail = initializer.getMaximumLevelOfDetail();
        // Keeps the builder's list, which the builder has already made unmodifiable and sorted.
        this.pyramid = initializer.getPyramid();
        this.tileWidth = initializer.getTileWidth();
        this.tileHeight = initializer.getTileHeight();
        this.coverageBounds = initializer.getCoverageBounds();
    }

    /**
     * Not marked nullable because build() rejects a builder with no data URL.
     */
    @Override
    public String getDataUrl() {
        return dataUrl;
    }

    @Override
    @CheckForNull
    public String getCoverageUrl() {
        return coverageUrl;
    }

    @Override
    @CheckForNull
    public String getDetailsUrl() {
        return detailsUrl;
    }

    @Override
    public LatLngBounds getCoverageBounds() {
        return coverageBounds;
    }

    @Override
    public long getRefreshTimeMs() {
        return refreshTimeMs;
    }

    @Override
    public long getValidBackward() {
        return validBackward;
    }

    @Override
    public long getValidForward() {
        return validForward;
    }

    @Override
    public int getMinimumLevelOfDetail() {
        return minimumLevelOfDetail;
    }

    @Override
    public int getMaximumLevelOfDetail() {
        return maximumLevelOfDetail;
    }

    @Override
    public List<Integer> getPyramid() {
        return pyramid;
    }

    @Override
    public int getTileWidth() {
        return tileWidth;
    }

    @Override
    public int getTileHeight() {
        return tileHeight;
    }

    /**
     * Primitive fields are compared first because they are cheap; dataUrl, coverageBounds and
     * pyramid are then compared directly, which relies on their being non-null.
     */
    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        SimpleProductMetaData that = (SimpleProductMetaData) o;

        if (refreshTimeMs != that.refreshTimeMs) {
            return false;
        }
        if (validBackward != that.validBackward) {
            return false;
        }
        if (validForward != that.validForward) {
            return false;
        }
        if (minimumLevelOfDetail != that.minimumLevelOfDetail) {
            return false;
        }
        if (maximumLevelOfDetail != that.maximumLevelOfDetail) {
            return false;
        }
        if (tileWidth != that.tileWidth) {
            return false;
        }
        if (tileHeight != that.tileHeight) {
            return false;
        }
        if (!dataUrl.equals(that.dataUrl)) {
            return false;
        }
        if (!coverageBounds.equals(that.coverageBounds)) {
            return false;
        }
        // The two URL fields that may be null go through ObjectUtils.equalsWithNull instead of a
        // direct equals call.
        if (!ObjectUtils.equalsWithNull(coverageUrl,that.coverageUrl)) {
            return false;
        }
        if (!pyramid.equals(that.pyramid)) {
            return false;
        }
        return ObjectUtils.equalsWithNull(detailsUrl, that.detailsUrl);

    }

    /**
     * Uses every field that equals compares, so equal instances hash equally; null URLs contribute
     * 0.
     */
    @Override
    public int hashCode() {
        int result = dataUrl.hashCode();
        result = 31 * result + (coverageUrl != null ? coverageUrl.hashCode() : 0);
        result = 31 * result + (detailsUrl != null ? detailsUrl.hashCode() : 0);
        // Each long is folded by XORing its high 32 bits into its low 32 bits; for 60000 the high
        // bits are zero, so the term is just 60000.
        result = 31 * result + (int) (refreshTimeMs ^ (refreshTimeMs >>> 32));
        result = 31 * result + (int) (validBackward ^ (validBackward >>> 32));
        result = 31 * result + (int) (validForward ^ (validForward >>> 32));
        result = 31 * result + minimumLevelOfDetail;
        result = 31 * result + maximumLevelOfDetail;
        result = 31 * result + pyramid.hashCode();
        result = 31 * result + tileWidth;
        result = 31 * result + tileHeight;
        result = 31 * result + coverageBounds.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "SimpleProductMetaData{" +
                "dataUrl='" + dataUrl + '\'' +
                ", coverageUrl='" + coverageUrl + '\'' +
                ", detailsUrl='" + detailsUrl + '\'' +
                ", refreshTimeMs=" + refreshTimeMs +
                ", validBackward=" + validBackward +
                ", validForward=" + validForward +
                ", minimumLevelOfDetail=" + minimumLevelOfDetail +
                ", maximumLevelOfDetail=" + maximumLevelOfDetail +
                ", pyramid=" + pyramid +
                ", tileWidth=" + tileWidth +
                ", tileHeight=" + tileHeight +
                ", coverageBounds=" + coverageBounds +
                '}';
    }
}
