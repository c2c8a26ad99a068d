/*
 * Collects the settings for one tile product's metadata and turns them into an immutable
 * SimpleProductMetaData. Each setter stores one value and returns the builder, so calls can be
 * chained; fields not set keep the defaults below. build() checks the collected values, fills in a
 * pyramid if none was given, and passes the builder itself to the SimpleProductMetaData
 * constructor, which reads every value back through the getters.
 */
package com.weather.pangea.model.tile;

import com.weather.pangea.geom.LatLngBounds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

import static com.weather.pangea.internal.Preconditions.checkNotNull;
import static com.weather.pangea.internal.Preconditions.checkState;

@NotThreadSafe
public class ProductMetaDataBuilder {

    private static final int DEFAULT_TILE_SIZE = 256;
    /**
     * One minute, which is 60000 ms.
     */
    private static final long DEFAULT_REFRESH_RATE_MS = TimeUnit.MINUTES.toMillis(1);
    private static final int DEFAULT_MAXIMUM_LOD = 25;

    private String dataUrl;
    @Nullable
    private String coverageUrl;
    @Nullable
    private String detailsUrl;
    private long refreshTimeMs = DEFAULT_REFRESH_RATE_MS;
    private long validBackward;
    /**
     * Starts at -1 rather than 0 and is copied unchanged into the built metadata unless set.
     */
    private long validForward = -1;
    private int minimumLevelOfDetail;
    private int maximumLevelOfDetail = DEFAULT_MAXIMUM_LOD;
    /**
     * An empty pyramid tells build() to generate one covering every level from minimum to maximum.
     */
    private List<Integer> pyramid = Collections.<Integer>emptyList();
    private int tileWidth = DEFAULT_TILE_SIZE;
    private int tileHeight = DEFAULT_TILE_SIZE;
    private LatLngBounds coverageBounds = LatLngBounds.WORLD;

    /**
     * Returns null until setDataUrl has been called, and build() refuses to run in that state.
     */
    @CheckForNull
    public String getDataUrl() {
        return dataUrl;
    }

    public ProductMetaDataBuilder setDataUrl(String dataUrl) {
        this.dataUrl = checkNotNull(dataUrl, "dataUrl cannot be null");
        return this;
    }

    @CheckForNull
    public String getCoverageUrl() {
        return coverageUrl;
    }

    public ProductMetaDataBuilder setCoverageUrl(@Nullable String coverageUrl) {
        this.coverageUrl = coverageUrl;
        return this;
    }

    @CheckForNull
    public String getDetailsUrl() {
        return detailsUrl;
    }

    public ProductMetaDataBuilder setDetailsUrl(@Nullable String detailsUrl) {
        this.detailsUrl = detailsUrl;
        return this;
    }

    public long getRefreshTimeMs() {
        return refreshTimeMs;
    }

    public ProductMetaDataBuilder setRefreshTimeMs(long refreshTimeMs) {
        this.refreshTimeMs = refreshTimeMs;
        return this;
    }

    public long getValidBackward() {
        return validBackward;
    }

    public ProductMetaDataBuilder setValidBackward(long validBackward) {
        this.validBackward = validBackward;
        return this;
    }

    public long getValidForward() {
        return validForward;
    }

    public ProductMetaDataBuilder setValidForward(long validForward) {
        this.validForward = validForward;
        return this;
    }

    public int getMinimumLevelOfDetail() {
        return minimumLevelOfDetail;
    }

    public ProductMetaDataBuilder setMinimumLevelOfDetail(int minimumLevelOfDetail) {
        this.minimumLevelOfDetail = minimumLevelOfDetail;
        return this;
    }

    public int getMaximumLevelOfDetail() {
        return maximumLevelOfDetail;
    }

    public ProductMetaDataBuilder setMaximumLevelOfDetail(int maximumLevelOfDetail) {
        this.maximumLevelOfDetail = maximumLevelOfDetail;
        return this;
    }

    public List<Integer> getPyramid() {
        return pyramid;
    }

    /**
     * Copies the caller's list, sorts the copy ascending and wraps it unmodifiable, so later
     * changes to the argument have no effect here; duplicates are kept. Sorting is what lets
     * build() check only the first and last entries, e.g. [7, 3, 5] is stored as [3, 5, 7].
     */
    public ProductMetaDataBuilder setPyramid(List<Integer> pyramid) {
        List<Integer> pyramidCopy = new ArrayList<>(pyramid);
        Collections.sort(pyramidCopy);
        this.pyramid = Collections.unmodifiableList(pyramidCopy);
        return this;
    }

    public int getTileWidth() {
        return tileWidth;
    }

    public ProductMetaDataBuilder setTileWidth(int tileWidth) {
        this.tileWidth = tileWidth;
        return this;
    }

    public int getTileHeight() {
        return tileHeight;
    }

    public ProductMetaDataBuilder setTileHeight(int tileHeight) {
        this.tileHeight = tileHeight;
        return this;
    }

    public LatLngBounds getCoverageBounds() {
        return coverageBounds;
    }

    public ProductMetaDataBuilder setCoverageBounds(LatLngBounds coverageBounds) {
        this.coverageBounds = checkNotNull(coverageBounds, "coverageBounds cannot be null");
        return this;
    }

    /**
     * With no pyramid set and levels 3 to 5, the loop produces [3, 4, 5]; min equal to max gives a
     * single entry. The generated list is stored on the builder, so a later build() treats it like
     * a supplied pyramid and checks it against whatever levels are set by then.
     */
    public SimpleProductMetaData build() {
        checkState(dataUrl != null, "cannot build product metadata without a dataUrl");
        checkState(maximumLevelOfDetail >= minimumLevelOfDetail, "maximumLevelOfDetail is less than minimumLevelOfDetail");
        if (pyramid.isEmpty()) {
            List<Integer> fullPyramid = new ArrayList<>(maximumLevelOfDetail - minimumLevelOfDetail);
            for (int i=minimumLevelOfDetail; i<=maximumLevelOfDetail; i++) {
                fullPyramid.add(i);
            }
            this.pyramid = Collections.unmodifiableList(fullPyramid);
        } else {
            // The list is sorted, so its first entry is the smallest and its last the largest.
            checkState(pyramid.get(0) >= minimumLevelOfDetail, "pyramid contains values less than the minimumLevelOfDetails");
            checkState(pyramid.get(pyramid.size()-1) <= maximumLevelOfDetail, "pyramid contains values greater than the maximumLevelOfDetails");
        }

        // Must come after the pyramid is filled in, because the constructor reads the pyramid
        // through getPyramid().
        return new SimpleProductMetaData(this);
    }
}
