/*
 * Combines two downloaded motion tiles into one buffer of map points: the map entries keyed 3 and
 * 4 (U and V, per the code's own comment). The U tile's bounds are projected to a map rectangle,
 * and the converter places each U/V float pair on that rectangle using the tile width and height
 * from the product metadata. Only two final references are held, with no other fields.
 */
package com.weather.pangea.layer.tile.radar;

import android.support.annotation.VisibleForTesting;

import com.weather.pangea.dal.DataCombiner;
import com.weather.pangea.dal.TileResult;
import com.weather.pangea.geom.LatLngBounds;
import com.weather.pangea.graphics.MapRect;
import com.weather.pangea.graphics.NativeBuffer;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.map.PangeaCoordProvider;
import com.weather.pangea.model.tile.ProductMetaData;

import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.concurrent.ThreadSafe;

@ThreadSafe
public class MotionDataCombiner implements DataCombiner {

    private final PangeaCoordProvider coordinateProvider;
    private final RadarMotionDataConverter dataConverter;

    /**
     * Constructor
     *
     * @param coordinateProvider  object that provides coordinate transformations
     */
    public MotionDataCombiner(final PangeaCoordProvider coordinateProvider) {
        // The converter is built over the same coordinate provider that combineData uses to
        // project the tile bounds, so the rectangle and the converted points share one projection.
        this(new RadarMotionTileDataConverter(coordinateProvider), coordinateProvider);
    }

    /**
     * Constructor package visible for testing
     *
     * @param dataConverter the motion data converter
     * @param coordinateProvider  the coordinate provider
     */
    @VisibleForTesting
    MotionDataCombiner(final RadarMotionDataConverter dataConverter, final PangeaCoordProvider coordinateProvider) {
        this.dataConverter = Preconditions.checkNotNull(dataConverter, "dataConverter cannot be null");
        this.coordinateProvider = Preconditions.checkNotNull(coordinateProvider, "coordinateProvider cannot be null");
    }


    @Override
    @CheckForNull
    public NativeBuffer combineData(final Map<Integer, TileResult<NativeBuffer>> dataMap) {
        //get the U (type 3) and V (type 4) motion data so we can combine them
        final TileResult<NativeBuffer> uDataResult = dataMap.get(3);
        // Expects entries for both 3 and 4 in the map; neither lookup has a fallback for a missing
        // key.
        final TileResult<NativeBuffer> vDataResult = dataMap.get(4);

        final NativeBuffer uTileData = uDataResult.getTileData();
        final NativeBuffer vTileData = vDataResult.getTileData();

        // The tile width, height and bounds come from the U result only. The V result contributes
        // just its buffer, so both tiles are taken to share one grid.
        final ProductMetaData metaData = uDataResult.getTileDownloaded().getProductInfo().getMetaData();

        final LatLngBounds tileBounds = uDataResult.getTileDownloaded().getTile().getBounds();

        // The rectangle is projected once for each combine call, and it is the frame in which the
        // converted points are placed.
        final MapRect masterRect = coordinateProvider.getProjectedRectForLatLngBounds(tileBounds);

        //convert the data to Pangea friendly data
        final NativeBuffer results = dataConverter.convertToMapPoints(masterRect, metaData.getTileWidth(),
            metaData.getTileHeight(),
            uTileData.getBuffer().asFloatBuffer(), vTileData.getBuffer().asFloatBuffer() );
        return results;
    }
}
