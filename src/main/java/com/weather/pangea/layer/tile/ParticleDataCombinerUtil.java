package com.weather.pangea.layer.tile;

import com.weather.pangea.util.ColorUtil;

import java.nio.FloatBuffer;

import javax.annotation.concurrent.ThreadSafe;

/**
 * Common utility methods and constants used by ParticleDataCombiner implementations.
 *
 */
@ThreadSafe
final class ParticleDataCombinerUtil {

    /**
     * The offset from direction to angle in degrees. Direction is given
     * as 0 to 360 degrees in the clockwise direction from due north.
     * Angle is from 0 to 360 degrees in the counter-clockwise
     * direction from due east.
     */
    private static final double DEGREE_OFFSET = -90.0;

    /**
     * The number of degrees in a full circle.
     */
    private static final double FULL_CIRCLE = 360.0;

    private ParticleDataCombinerUtil() {
        // Not meant to be instantiated.
    }

    /**
     * Converts variables representing direction and speed to x and y component vectors in the coordinate
     * system used for particle motion.
     * @param direction A direction from 0 to 360 degrees in the clockwise direction from due north.
     * @param speed A speed to translate to x/y components.
     * @param uvHolder An array to hold 2 float values. The first value in the array will get the
     *                 u component (the x component). The second value in the
     *                 array will get the v component (the y component).
     */
    static void getUV(final float direction, final float speed, final float[] uvHolder) {
        // Direction 0 gives theta 360 - 0 - 90 = 270 degrees, so u is about 0 and v is -speed.
        // Direction 90 gives 180 degrees, so u is -speed and v is about 0.
        final double theta = Math.toRadians(FULL_CIRCLE - direction + DEGREE_OFFSET);
        // uvHolder must have room for at least two elements. Index 0 gets u and index 1 gets v.
        uvHolder[0] = speed * (float) Math.cos(theta);
        uvHolder[1] = speed * (float) Math.sin(theta);
    }

    /** Gets the next color-encoded value from the buffer.
     *
     * @param buffer The buffer to get the next value from.
     * @param min Used to scale value.
     * @param range Used to scale value.
     * @param defaultValue Default encoded value for NaN.
     * @return Color-encoded value from the current position of the float buffer.
     */
    static int getNextEncodedValue(final FloatBuffer buffer, final float min, final float range, final int defaultValue) {
        // This always consumes one float, NaN included, so parallel buffers stay aligned.
        final float value = buffer.get();
        // NaN skips scaling entirely. The default is already an encoded value, not a raw one.
        return Float.isNaN(value) ? defaultValue : ColorUtil.normalizeValue(value, min, range);
    }

    /**
     * Gets the next float from the buffer, converting NaN values to the defaultValue.
     * @param buffer The buffer to get the next value from.
     * @param defaultValue Default value for NaN.
     * @return Single precision floating point from the current position of the float buffer.
     */
    static float getNextFloatConvertingNaN(final FloatBuffer buffer, final float defaultValue) {
        final float value = buffer.get();
        return Float.isNaN(value) ? defaultValue : value;
    }
}
