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
 * A {@link DataCombiner} that combines particle speed data, particle direction data and optional
 * temperature data into a single 8888 buffer encoded with the particle motion.
 *
 */
@Immutable
public class ParticleSpeedTempDirectionDataCombiner implements DataCombiner {
    private final float minVelocity;
    private final float velocityRange;
    private final float minTemperature;
    private final float temperatureRange;
    /**
     * Encoded once at construction. It is reused for NaN cells and for every pixel when
     * temperature data is absent.
     */
    private final int defaultEncodedTemp;

    private static final float DEFAULT_SPEED = 0.0f;
    private static final float DEFAULT_DIRECTION = 0.0f;

    /**
     * Constructs a new ParticleSpeedTempDirectionDataCombiner using the given maxSpeed, minTemperature,
     * and maxTemperature to determine the encoding range used to interpret the particle motion and do temperature tinting.
     * @param maxSpeed The maximum particle speed to encode.
     * @param minTemperature The smallest temperature encoded in Kelvin. Anything lower than this will be encoded as the
     *                       minTemperature.
     * @param maxTemperature The largest temperature encoded in Kelvin. Anything larger than this will be encoded as the
     *                       maxTemperature.
     * @param defaultTemperature The assumed temperature in Kelvin for NaN values.
     */
    public ParticleSpeedTempDirectionDataCombiner(final float maxSpeed, final float minTemperature, final float maxTemperature, final float defaultTemperature) {
        Preconditions.checkArgument(maxSpeed > 0, "maxSpeed must be positive.");
        // The strict inequality keeps temperatureRange above zero.
        Preconditions.checkArgument(maxTemperature > minTemperature, "maxTemperature must be greater than minTemperature.");

        minVelocity = -maxSpeed;
        // For maxSpeed 20, minVelocity is -20 and velocityRange is 40.
        velocityRange = maxSpeed - minVelocity;
        this.minTemperature = minTemperature;
        temperatureRange = maxTemperature - minTemperature;
        defaultEncodedTemp = ColorUtil.normalizeValue(defaultTemperature, minTemperature, temperatureRange);
    }

    /**
     * Combines speed, direction, and optional temperature data into a combined buffer for rendering.
     * @param results Map containing the results to combine mapped by product type.
     * @return Returns a native buffer containing RGBA data that represents particle motion and temperature.
     */
    @Override
    @CheckForNull
    public NativeBuffer combineData(final Map<Integer, TileResult<NativeBuffer>> results) {
        // product type 8 holds the speed, 9 the direction and 10 the temperature
        final TileResult<NativeBuffer> speedResult = results.get(8);
        Preconditions.checkArgument(speedResult != null, "cannot combine data without speed portion");
        Preconditions.checkArgument(speedResult.getStatus() == TileResult.Status.COMPLETE, "cannot combine with speed not complete");

        final TileResult<NativeBuffer> directionResult = results.get(9);
        Preconditions.checkArgument(directionResult != null, "cannot combine data without direction portion");
        Preconditions.checkArgument(directionResult.getStatus() == TileResult.Status.COMPLETE,
            "cannot combine with direction not complete");

        // Temperature is optional and not validated here. Absent or incomplete data falls back to
        // the default temperature.
        final TileResult<NativeBuffer> temperatureResult = results.get(10);

        return combineSpeedDirection(speedResult, directionResult, temperatureResult);
    }

    private NativeBuffer combineSpeedDirection(final TileResult<NativeBuffer> speedDataResult,
                                               final TileResult<NativeBuffer> directionDataResult,
                                               @Nullable final TileResult<NativeBuffer> temperatureDataResult) {
        final FloatBuffer speedArray = speedDataResult.getTileData().getBuffer().asFloatBuffer();
        final FloatBuffer directionArray = directionDataResult.getTileData().getBuffer().asFloatBuffer();
        // An incomplete temperature result is treated like a missing one, unlike speed and
        // direction, which are rejected.
        final boolean hasTemperature = temperatureDataResult != null && temperatureDataResult.getStatus() == TileResult.Status.COMPLETE;
        final FloatBuffer temperatureArray = hasTemperature ? temperatureDataResult.getTileData().getBuffer().asFloatBuffer() : null;
        Preconditions.checkArgument(speedArray.remaining() == directionArray.remaining(),
            "Cannot combine speed and direction if they are different sizes");
        // The size check applies only when temperature data is used.
        Preconditions.checkArgument(!hasTemperature || speedArray.remaining() == temperatureArray.remaining(),
            "Cannot combine if temperature data and motion data are different sizes");

        final NativeBuffer outBuffer = NativeBuffer.allocate(speedArray.remaining() * (Integer.SIZE / Byte.SIZE));
        final IntBuffer outBufferIntView = outBuffer.getBuffer().asIntBuffer();

        final float[] uv = new float[2];

        while(speedArray.hasRemaining()) {
            final float speed = ParticleDataCombinerUtil.getNextFloatConvertingNaN(speedArray, DEFAULT_SPEED);
            final float direction = ParticleDataCombinerUtil.getNextFloatConvertingNaN(directionArray, DEFAULT_DIRECTION);

            ParticleDataCombinerUtil.getUV(direction, speed, uv);
            final int encodedU = ColorUtil.normalizeValue(uv[0], minVelocity, velocityRange);
            final int encodedV = ColorUtil.normalizeValue(uv[1], minVelocity, velocityRange);
            // When present, the temperature buffer advances one float per pixel in step with speed
            // and direction.
            final int encodedTemperature = hasTemperature
                ? ParticleDataCombinerUtil.getNextEncodedValue(temperatureArray, minTemperature, temperatureRange, defaultEncodedTemp)
                : defaultEncodedTemp;

            // Blue carries temperature here instead of speed. Speed survives only through the u
            // and v components.
            outBufferIntView.put(Color.argb(255, encodedU, encodedV, encodedTemperature));
        }

        return outBuffer;
    }
}
