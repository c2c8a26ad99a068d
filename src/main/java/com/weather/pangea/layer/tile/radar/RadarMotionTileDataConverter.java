package com.weather.pangea.layer.tile.radar;

import android.graphics.PointF;

import com.weather.pangea.geom.LatLng;
import com.weather.pangea.graphics.MapRect;
import com.weather.pangea.graphics.NativeBuffer;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.map.PangeaCoordProvider;
import com.weather.pangea.util.measurements.DistanceUnit;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.annotation.concurrent.ThreadSafe;

/**
 * Converts the raw motion data into the form that can be passed into the motion vector renderer.
 */
@ThreadSafe
class RadarMotionTileDataConverter implements RadarMotionDataConverter
{
    private static final double MINUTES_PER_HOUR = 60.0;
    private static final double METERS_PER_MILE = DistanceUnit.MILE.toMeters(1);

    private final PangeaCoordProvider coordProvider;

    RadarMotionTileDataConverter(PangeaCoordProvider coordProvider)
    {
        this.coordProvider = Preconditions.checkNotNull(coordProvider, "coordProvider cannot be null");
    }

    /**
     * Convert the motion data into a buffer of units that can be used by the advection renderer.
     *
     * @param tileRect The product region of the tile
     * @param width the number of columns in the buffers
     * @param height the number of rows in the buffers
     * @param u the x components of the motion data
     * @param v the y components of the motion data
     * @return a buffer of converted x and y components
     */
    @Override
    public NativeBuffer convertToMapPoints(MapRect tileRect, int width, int height, FloatBuffer u, FloatBuffer v)
    {
        // Row height in map points. The rows run from tileRect top down to its bottom.
        double pointHeight = (tileRect.getTop() - tileRect.getBottom()) / height;
        // Negated, so v components take the opposite sign from u. The v values always use this
        // equator scale rather than the row's latitude.
        double equatorMeters = -coordProvider.getMetersPerMapPointAtLatitude(0);
        // With 1609.344 meters per map point this gives 1/60, so 60 units of u or v become 1 map
        // point per minute.
        double equatorScale = METERS_PER_MILE / equatorMeters / MINUTES_PER_HOUR;

        // Starts at the left edge, half a row below the top, so each row is sampled at its
        // vertical center.
        PointF point = new PointF(tileRect.getLeft(), (float) (tileRect.getTop() - pointHeight / 2));
        // Two 4-byte floats per cell, e.g. 64 x 64 cells need 32,768 bytes.
        NativeBuffer ndk = NativeBuffer.allocate(4 * width * height * 2);
        // order() sets the byte order on the buffer itself, so ndk's buffer is native-ordered too.
        ByteBuffer values = ndk.getBuffer().order(ByteOrder.nativeOrder());

        // u and v are read in sequence, so each must hold at least width * height floats, row by
        // row from the top. Otherwise get() throws BufferUnderflowException.
        for (int j = 0; j < height; j++)
        {
            Thread.yield(); // let other threads run between rows

            // The latitude is taken once per row at the left edge, so all cells in a row share one
            // u scale.
            LatLng latLng = coordProvider.getLatLngForProjectedPoint(point);
            double metersPerMapPoint = coordProvider.getMetersPerMapPointAtLatitude(latLng.getLatitude());
            double scale = METERS_PER_MILE / metersPerMapPoint / MINUTES_PER_HOUR;
            for (int i = 0; i < width; i++)
            {
                float ux = getNextFloatConvertingNaN(u);
                float vy = getNextFloatConvertingNaN(v);
                values.putFloat((float) (ux * scale));
                values.putFloat((float) (vy * equatorScale));
            }

            point.set(point.x, (float) (point.y - pointHeight));
        }
        ((Buffer) values).position(0);
        return ndk;
    }

    private float getNextFloatConvertingNaN(FloatBuffer buffer)
    {
        // NaN becomes 0, so a missing value gives no motion.
        float value = buffer.get();
        if (Float.isNaN(value))
        {
            return 0;
        }
        return value;
    }
}
