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
 * A {@link DataCombiner} that combines particle speed data and particle direction data into a single
 * 8888 buffer encoded with the particle motion.
 *
 */
@Immutable
public class ParticleSpeedDirectionDataCombiner implements DataCombiner {
    private final float minVelocity;
    private final float maxVelocity;
    /**
     * The velocity range is symmetric about zero. For maxSpeed 20, the minimum is -20 and the
     * range is 40, so a u or v of 0 maps to the middle of the scale.
     */
    private final float velocityRange;

    private static final float DEFAULT_SPEED = 0.0f;
    private static final float DEFAULT_DIRECTION = 0.0f;

    /**
     * Constructs a new ParticleSpeedDirectionDataCombiner using the given maxSpeed to determine the
     * encoding range used to interpret the particle motion.
     * @param maxSpeed The maximum particle speed to encode.
     */
    public ParticleSpeedDirectionDataCombiner(final float maxSpeed) {
        // Requiring a positive value keeps velocityRange above zero. It is used as a divisor-like
        // scale when encoding.
        Preconditions.checkArgument(maxSpeed > 0, "maxSpeed must be positive.");
        minVelocity = -maxSpeed;
        maxVelocity = maxSpeed;
        velocityRange = maxVelocity - minVelocity;
    }

    /**
     * Combines speed and direction data into a combined buffer for rendering.
     * @param results Map containing the results to combine mapped by product type.
     * @return Returns a native buffer containing RGBA data that represents particle motion and speed.
     */
    @Override
    @CheckForNull
    public NativeBuffer combineData(final Map<Integer, TileResult<NativeBuffer>> results) {
        // product type 8 holds the speed, 9 the direction
        final TileResult<NativeBuffer> speedResult = results.get(8);
        // Both speed and direction must be present and COMPLETE, or the call is rejected before
        // any buffer is read.
        Preconditions.checkArgument(speedResult != null, "cannot combine data without speed portion");
        Preconditions.checkArgument(speedResult.getStatus() == TileResult.Status.COMPLETE, "cannot combine with speed not complete");

        final TileResult<NativeBuffer> directionResult = results.get(9);
        Preconditions.checkArgument(directionResult != null, "cannot combine data without direction portion");
        Preconditions.checkArgument(directionResult.getStatus() == TileResult.Status.COMPLETE,
            "cannot combine with direction not complete");

        return combineSpeedDirection(speedResult, directionResult);
    }

    private NativeBuffer combineSpeedDirection(final TileResult<NativeBuffer> speedDataResult,
                                               final TileResult<NativeBuffer> directionDataResult) {
        // asFloatBuffer returns views with their own positions. Reading them below does not move
        // the positions of the underlying byte buffers.
        final FloatBuffer speedArray = speedDataResult.getTileData().getBuffer().asFloatBuffer();
        final FloatBuffer directionArray = directionDataResult.getTileData().getBuffer().asFloatBuffer();
        // The sizes are checked up front because the loop tests only the speed buffer for
        // remaining values.
        Preconditions.checkArgument(speedArray.remaining() == directionArray.remaining(),
            "Cannot combine speed and direction if they are different sizes");

        // Each output pixel is one 4-byte int. For example, 1000 input floats give a 4000-byte
        // buffer.
        final NativeBuffer outBuffer = NativeBuffer.allocate(speedArray.remaining() * (Integer.SIZE / Byte.SIZE));
        final IntBuffer outBufferIntView = outBuffer.getBuffer().asIntBuffer();

        final float[] uv = new float[2];

        while(speedArray.hasRemaining()) {
            // NaN speed and direction both become 0, so a missing cell encodes as zero motion.
            final float speed = ParticleDataCombinerUtil.getNextFloatConvertingNaN(speedArray, DEFAULT_SPEED);
            final float direction = ParticleDataCombinerUtil.getNextFloatConvertingNaN(directionArray, DEFAULT_DIRECTION);

            ParticleDataCombinerUtil.getUV(direction, speed, uv);
            final int encodedU = ColorUtil.normalizeValue(uv[0], minVelocity, velocityRange);
            final int encodedV = ColorUtil.normalizeValue(uv[1], minVelocity, velocityRange);
            // Speed is scaled over 0 to maxSpeed, not the symmetric velocity range, because it is
            // never negative.
            final int encodedSpeed = ColorUtil.normalizeValue(speed, 0, maxVelocity);

            // Alpha is fixed at 255. Red holds u, green holds v and blue holds speed.
            outBufferIntView.put(Color.argb(255, encodedU, encodedV, encodedSpeed));
        }

        return outBuffer;
    }
}
