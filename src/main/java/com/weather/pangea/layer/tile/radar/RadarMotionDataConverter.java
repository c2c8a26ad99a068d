package com.weather.pangea.layer.tile.radar;

import com.weather.pangea.graphics.MapRect;
import com.weather.pangea.graphics.NativeBuffer;

import java.nio.FloatBuffer;

/**
 * Interface for converting motion vector data for each {@link MapRect}
 */
interface RadarMotionDataConverter
{

    /**
     * Converts the raw motion data into the form that can be passed into the motion vector renderer.
     *
     * @param tileRect The product region of the tile
     * @param width the number of columns in the buffers
     * @param height the number of rows in the buffers
     * @param u the x components of the motion data
     * @param v the y components of the motion data
     * @return a buffer of converted x and y components
     */
    NativeBuffer convertToMapPoints(MapRect tileRect, int width, int height, FloatBuffer u, FloatBuffer v);
}
