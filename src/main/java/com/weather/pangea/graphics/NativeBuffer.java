package com.weather.pangea.graphics;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.annotation.concurrent.NotThreadSafe;

/**
 * A direct, native ordered byte buffer that tile data is kept in and handed to the graphics code. Its memory is
 * given up with {@link #destroy()}, after which the buffer must not be used.
 */
@NotThreadSafe
public final class NativeBuffer {
    private static final ByteBuffer EMPTY = ByteBuffer.allocateDirect(0);

    private ByteBuffer buffer;

    private NativeBuffer(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    /**
     * @param size the number of bytes
     */
    public static NativeBuffer allocate(int size) {
        return new NativeBuffer(ByteBuffer.allocateDirect(size).order(ByteOrder.nativeOrder()));
    }

    /**
     * @return the buffer, positioned at its start; empty once destroyed
     */
    public ByteBuffer getBuffer() {
        buffer.rewind();
        return buffer;
    }

    public void destroy() {
        buffer = EMPTY;
    }
}
