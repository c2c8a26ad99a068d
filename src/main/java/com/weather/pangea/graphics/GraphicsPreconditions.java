/*
 * Holds a static check that a buffer is direct and has exactly the expected capacity.
 */
package com.weather.pangea.graphics;

import java.nio.Buffer;

final class GraphicsPreconditions {

    private GraphicsPreconditions() {
    }

    static void validateBufferIsNativeAndCorrectSize(Buffer buffer, int count, int componentCount, int bytesPerComponent) {
        if (!buffer.isDirect()) {
            throw new IllegalArgumentException("buffers must be native");
        }

        // Note: capacity() is the number of *elements* in the buffer. Not bytes.
        int expectedCapacity = count * componentCount * bytesPerComponent;
        // Requires exact equality: e.g. 4 vertices of 3 components at 4 bytes each expect capacity
        // 48, and anything larger or smaller throws.
        if (buffer.capacity() != expectedCapacity) {
            throw new IllegalArgumentException("buffer wrong size, expected " + expectedCapacity + "; was " + buffer.capacity());
        }
    }
}
