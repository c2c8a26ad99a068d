package com.weather.pangea.layer.tile;

import com.weather.pangea.dal.DataProvider;
import com.weather.pangea.dal.TileRequest;
import com.weather.pangea.geom.ScreenBounds;
import com.weather.pangea.graphics.NativeBuffer;

import javax.annotation.CheckForNull;

/**
 * A {@link TileRequester} that support Generating tile requests and access to {@link DataProvider}.
 */
public interface RequestSupportTileRequester extends TileRequester {
    /**
     * May return null, so callers must handle the case where no request is produced.
     */
    @CheckForNull
    TileRequest createTileRequest(ScreenBounds screenBounds, long time);

    DataProvider<NativeBuffer> getDataProvider();
}
