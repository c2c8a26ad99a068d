package com.weather.pangea.layer.tile.radar;

import com.weather.pangea.dal.DataCombiner;
import com.weather.pangea.dal.TileResult;
import com.weather.pangea.graphics.NativeBuffer;
import com.weather.pangea.graphics.RadarTile;
import com.weather.pangea.model.tile.ProductMetaData;

import java.nio.ByteBuffer;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.concurrent.ThreadSafe;

/**
 * An instance of {@link DataCombiner} that can combine a copy of the radar data,
 * and the radar mask into one tile.
 */
@ThreadSafe
public class RadarDataCombiner implements DataCombiner
{
    /**
     * Takes the radar tile result and the mask tile result, and combines them into
     * one array.
     *
     * @param dataMap The map containing the radar result (product type 1) and the mask result (product type 2)
     * @return A buffer of the combined radar/mask data; the mask is left out if its result is not complete
     */
    @CheckForNull
    @Override
    public NativeBuffer combineData(Map<Integer, TileResult<NativeBuffer>> dataMap)
    {
        // Key 1 is the radar result and key 2 is the mask result. The radar result must be present
        // and carry data.
        TileResult<NativeBuffer> radarEvent = dataMap.get(1);
        TileResult<NativeBuffer> maskradarEvent = dataMap.get(2);

        ByteBuffer radarData = radarEvent.getTileData().getBuffer();
        // An incomplete mask is passed as null, so the tile is built from radar data alone.
        ByteBuffer maskData = (maskradarEvent.getStatus() == TileResult.Status.COMPLETE) ?
            maskradarEvent.getTileData().getBuffer() : null;

        ProductMetaData metaData = radarEvent.getTileDownloaded().getProductInfo().getMetaData();
        int width = metaData.getTileWidth();
        int height = metaData.getTileHeight();

        // 4 bytes per pixel, e.g. a 256 x 256 tile needs 262,144 bytes.
        NativeBuffer combinedData = NativeBuffer.allocate(width * height * 4);
        RadarTile.convertData(radarData, maskData, combinedData.getBuffer(), width, height);
        return combinedData;
    }
}
