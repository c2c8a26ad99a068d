package com.weather.pangea.graphics;

import android.support.annotation.VisibleForTesting;

import java.nio.Buffer;
import java.nio.BufferOverflowException;
import java.nio.ShortBuffer;

import javax.annotation.concurrent.Immutable;

/**
 * Only static members; the private constructor prevents instances.
 */
@Immutable
public final class HalfFloat {

    private HalfFloat() {
    }

    /**
     * Convert a float to an OpenGL half float.
     *
     * @param f float to convert
     * @return the half float, as a java short
     */
    public static native short toHalfFloat(float f);

    /**
     * Convert the float and puts the resulting 16 bits in the ShortBuffer at its current position. The position is
     * then advanced by one. The buffer must be a direct buffer.
     *
     * @param f   Float to convert
     * @param dst Destination of the conversion
     */
    public static void toHalfFloat(float f, ShortBuffer dst) {
        // Checked before any write, so a full or non-direct buffer throws with its position
        // unchanged.
        if (!dst.hasRemaining()) {
            throw new BufferOverflowException();
        }
        if (!dst.isDirect()) {
            throw new IllegalArgumentException("destination is not a direct buffer");
        }

        // The native call is handed the index explicitly; this method advances position itself, by
        // one short element rather than two bytes.
        int position = dst.position();
        nativeToHalfFloat(f, dst, position);
        // Increment the position by one short
        ((Buffer) dst).position(position + 1);
    }

    @VisibleForTesting
    static native void nativeToHalfFloat(float f, ShortBuffer dst, int position);
}
