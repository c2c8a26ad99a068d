/*
 * Encodes U, V and optional temperature tiles into one opaque ARGB int per sample, with U in red,
 * V in green and temperature in blue. U and V are required under map keys 6 and 7, while
 * temperature under key 10 is used only when present and COMPLETE. Otherwise every blue value is
 * defaultEncodedTemp, computed once in the constructor. Each channel comes from
 * ParticleDataCombinerUtil.getNextEncodedValue, which advances its float view and takes a
 * per-channel fallback.
 */
package com.weather.pangea.layer.tile;

import android.graphics.Color;

import com.weather.pangea.dal.DataCombiner;
import com.weather.pangea.dal.TileResult;
import com.weather.pangea.graphics.NativeBuffer;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.util.ColorUtil;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

/**
 * Produces GPU Friendly Data for red and green channels are U and V.
 * U and V represent a normalized speed in the x (red channel) and y (green channel) directions.
 * The blue channel holds the normalized temperature.
 */
@Immutable
public class ParticleUVTempDataCombiner implements DataCombiner {
    /**
     * Fallback encoded value passed for the U and V channels.
     */
    private static final int DEFAULT_CHANNEL_VALUE = 0x80;

    private final float minVelocity;
    private final float velocityRange;
    private final float minTemperature;
    private final float temperatureRange;

    /**
     * Temperature fallback is encoded once against the configured range. It serves both as the
     * per-sample fallback and as the blue value for every pixel when no temperature tile is
     * usable.
     */
    private final int defaultEncodedTemp;

    public ParticleUVTempDataCombiner(float maxSpeed, float minTemperature, float maxTemp, float defaultTemperature) {
        Preconditions.checkArgument(maxSpeed > 0.0f, "maxSpeed must be positive.");
        // Requiring maxTemp above minTemperature keeps temperatureRange positive. For example, -40
        // and 60 give a range of 100.
        Preconditions.checkArgument(maxTemp > minTemperature, "maxTemperature must be greater than minTemperature.");

        this.minVelocity = -maxSpeed;
        this.velocityRange = maxSpeed - minVelocity;
        this.minTemperature = minTemperature;
        this.temperatureRange = maxTemp - minTemperature;
        this.defaultEncodedTemp = ColorUtil.normalizeValue(defaultTemperature, minTemperature, temperatureRange);
    }


    @Override
    @CheckForNull
    public NativeBuffer combineData(Map<Integer, TileResult<NativeBuffer>> layersMap) {
        TileResult<NativeBuffer> uResult = layersMap.get(6);
        Preconditions.checkArgument(uResult != null, "cannot combine data without u portion");
        Preconditions.checkArgument(uResult.getStatus() == TileResult.Status.COMPLETE, "cannot combine with u not complete");
        TileResult<NativeBuffer> vResult = layersMap.get(7);
        Preconditions.checkArgument(vResult != null, "cannot combine data without v portion");
        Preconditions.checkArgument(vResult.getStatus() == TileResult.Status.COMPLETE, "cannot combine with v not complete");

        // Key 10 may be absent, in which case get returns null and the temperature channel uses
        // the fallback.
        return combineUV(uResult, vResult, layersMap.get(10));
    }

    private NativeBuffer combineUV(TileResult<NativeBuffer> uResult, TileResult<NativeBuffer> vResult,
                                   @Nullable TileResult<NativeBuffer> tempResult) {
        FloatBuffer uTileData = uResult.getTileData().getBuffer().asFloatBuffer();
        FloatBuffer vTileData = vResult.getTileData().getBuffer().asFloatBuffer();
        FloatBuffer tempTileData = null;
        // A temperature result that exists but is not COMPLETE is treated the same as a missing
        // one, rather than throwing like U and V do.
        boolean hasTempData = tempResult != null && tempResult.getStatus() == TileResult.Status.COMPLETE;
        if (hasTempData) {
            tempTileData = tempResult.getTileData().getBuffer().asFloatBuffer();
        }
        Preconditions.checkArgument(uTileData.remaining() == vTileData.remaining(), "Cannot combine U and V if they are different sizes");
        // The size check applies only when temperature is used. The short-circuit keeps
        // tempTileData, which is null otherwise, from being dereferenced.
        Preconditions.checkArgument(!hasTempData || uTileData.remaining() == tempTileData.remaining(), "Cannot combine if temperature data and motion data are different sizes");
        NativeBuffer buffer = NativeBuffer.allocate(uTileData.remaining() * 4);
        IntBuffer bufferInt = buffer.getBuffer().asIntBuffer();
        // The loop is driven by U alone, so the checks above are what keep the V and temperature
        // views from underflowing.
        while (uTileData.hasRemaining()) {
            int color = Color.argb(0xFF,
                    ParticleDataCombinerUtil.getNextEncodedValue(uTileData, minVelocity, velocityRange, DEFAULT_CHANNEL_VALUE),
                    ParticleDataCombinerUtil.getNextEncodedValue(vTileData, minVelocity, velocityRange, DEFAULT_CHANNEL_VALUE),
                    hasTempData ? ParticleDataCombinerUtil.getNextEncodedValue(tempTileData, minTemperature, temperatureRange, defaultEncodedTemp) : defaultEncodedTemp);
            bufferInt.put(color);
        }
        return buffer;
    }
}
