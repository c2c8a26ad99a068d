/*
 * Base for immutable vertex records backed by a private copy of a float array. Subclasses pass
 * their components to the constructor, and this class reports the byte size, writes the floats
 * into a ByteBuffer and compares records by array contents.
 */
package com.weather.pangea.graphics;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.Arrays;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

@Immutable
public abstract class FloatVertexData implements VertexData {
    protected static final int SIZE_OF_FLOAT = Float.SIZE / Byte.SIZE;

    protected final float[] vertexData;

    /**
     * Constructor of the class.
     *
     * @param vertexData vertex data
     */
    protected FloatVertexData(float... vertexData) {
        // Copies, so later changes to the caller's array cannot alter this immutable value.
        this.vertexData = Arrays.copyOf(vertexData, vertexData.length);
    }

    @Override
    public int getSize() {
        return vertexData.length * SIZE_OF_FLOAT;
    }

    @Override
    public void put(ByteBuffer destination) {
        // The float view starts at the destination's current position but does not move it, so the
        // position is advanced by hand afterwards; e.g. three floats advance it by 12 bytes.
        FloatBuffer floatBuffer = destination.asFloatBuffer();
        floatBuffer.put(vertexData);
        ((Buffer) destination).position(destination.position() + getSize());
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        // Requires an exact class match, so two different subclasses holding the same floats are
        // never equal.
        if (o == null || getClass() != o.getClass()) return false;
        FloatVertexData that = (FloatVertexData) o;
        return Arrays.equals(vertexData, that.vertexData);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(vertexData);
    }

}
