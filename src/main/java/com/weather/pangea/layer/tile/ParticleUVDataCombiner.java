/*
 * Packs two equal-length float tiles, U under map key 6 and V under key 7, into one ARGB int per
 * sample for the GPU. The red and green channels hold U and V scaled over the range
 * -maxSpeed..maxSpeed, and blue holds their vector magnitude scaled over 0..maxSpeed. The ranges
 * are fixed in the constructor, so one instance can encode any number of tiles. combineData
 * validates the inputs, and combineUV walks both float views in lockstep to fill a freshly
 * allocated buffer.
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
import javax.annotation.concurrent.Immutable;

/**
 * Produces GPU Friendly Data from screen coordinate tiles
 */
@Immutable
public class ParticleUVDataCombiner implements DataCombiner {
    private final float maxSpeed;
    private final float minVelocity;
    private final float velocityRange;

    /**
     * @param maxSpeed what is the maximum speed we expect to display.  This is used so the
     *                 scale can represent as much of the motion data as possible.
     * @throws IllegalArgumentException if maxSpeed is 0 or less.
     */
    public ParticleUVDataCombiner(float maxSpeed) {
        Preconditions.checkArgument(maxSpeed > 0.0f, "maxSpeed must be positive.");
        this.maxSpeed = maxSpeed;
        // The velocity range is symmetric about zero, so maxSpeed 10 gives minVelocity -10 and
        // velocityRange 20.
        this.minVelocity = -maxSpeed;
        this.velocityRange = maxSpeed - minVelocity;
    }

    /**
     * @throws IllegalArgumentException if we are missing a u or v component or they didn't finish downloading.
     */
    @Override
    @CheckForNull
    public NativeBuffer combineData(Map<Integer, TileResult<NativeBuffer>> layersMap) {
        TileResult<NativeBuffer> uResult = layersMap.get(6);
        Preconditions.checkArgument(uResult != null, "cannot combine data without u portion");
        // Only COMPLETE results are read. Any other status throws instead of returning a partial
        // buffer.
        Preconditions.checkArgument(uResult.getStatus() == TileResult.Status.COMPLETE, "cannot combine with u not complete");
        TileResult<NativeBuffer> vResult = layersMap.get(7);
        Preconditions.checkArgument(vResult != null, "cannot combine data without v portion");
        Preconditions.checkArgument(vResult.getStatus() == TileResult.Status.COMPLETE, "cannot combine with v not complete");

        return combineUV(uResult, vResult);
    }

    private NativeBuffer combineUV(TileResult<NativeBuffer> uResult, TileResult<NativeBuffer> vResult) {
        // These float views start at each buffer's current position, and reading them moves only
        // the views.
        FloatBuffer uTileData = uResult.getTileData().getBuffer().asFloatBuffer();
        FloatBuffer vTileData = vResult.getTileData().getBuffer().asFloatBuffer();
        // U and V are read one sample each per loop pass, so equal lengths keep the V view from
        // running out before U.
        Preconditions.checkArgument(uTileData.remaining() == vTileData.remaining(), "Cannot combine U and V if they are different sizes");
        // Allocates 4 bytes per sample, enough for one packed int for each float.
        NativeBuffer buffer = NativeBuffer.allocate(uTileData.remaining() * 4);
        IntBuffer bufferInt = buffer.getBuffer().asIntBuffer();
        while (uTileData.hasRemaining()) {
            // 0.0f is the fallback value passed for each sample of U and V.
            float u = ParticleDataCombinerUtil.getNextFloatConvertingNaN(uTileData, 0.0f);
            float v = ParticleDataCombinerUtil.getNextFloatConvertingNaN(vTileData, 0.0f);
            // Blue is the speed. For example, u=3 and v=4 give sqrt(9+16)=5, which is normalized
            // within 0..maxSpeed.
            int color = Color.argb(0xFF,
                    ColorUtil.normalizeValue(u, minVelocity, velocityRange),
                    ColorUtil.normalizeValue(v, minVelocity, velocityRange),
                    ColorUtil.normalizeValue((float) Math.sqrt((u * u) + (v * v)), 0.0f, maxSpeed));
            bufferInt.put(color);
        }
        return buffer;
    }
}
