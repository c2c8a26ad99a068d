package com.weather.pangea.graphics;

import java.nio.ByteBuffer;

import javax.annotation.concurrent.Immutable;

/**
 * A VertexData must be able to write its data into a ByteBuffer.
 *
 * This data can be supplied to OpenGL ES 2 shader programs as vertex data arrays with
 * glVertexAttribPointer, which expects types such as floats and bytes. Only types that can be
 * converted to one of these machine types should be allowed.
 */
@Immutable
public interface VertexData {

    /**
     * Returns the size of this data format.
     */
    int getSize();

    /**
     * Puts this data into a ByteBuffer.
     * Subclasses must pack their elements in order, in the same order as dictated by the ordering
     * of the vertices represented as bytes.
     * @param bytes the ByteBuffer that holds the data in bytes.
     */
    void put(ByteBuffer bytes);
}
