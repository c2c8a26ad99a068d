package com.weather.pangea.graphics;

import java.nio.ByteBuffer;

import javax.annotation.Nullable;

/**
 * A {@link MapTile} of radar motion: for each pixel the x and y movement, in map points a minute, as two floats.
 * The advection draws the radar moved along it between two radar times.
 */
public class RadarMotionTile extends MapTile {

    /**
     * Data type of the combined motion data.
     */
    public static final int MOTION_TYPE = 3;

    private static final int BYTES_PER_PIXEL = 8;

    @Nullable
    private NativeBuffer motionData;

    public RadarMotionTile(MapRect bounds, int width, int height, MapRect screenBounds, int x, int y, int zoom,
                           long currentTime) {
        super(bounds, width, height, screenBounds, x, y, zoom, currentTime);
    }

    @Override
    public void createNative(OpenGLResourceSystem renderer) {
        super.createNative(renderer);
        if (motionData != null) {
            setData(getHandle(), motionData.getBuffer());
        }
    }

    @Override
    protected long create(OpenGLResourceSystem renderer) {
        return create(renderer.handle, getBounds().getTop(), getBounds().getRight(), getBounds().getBottom(),
                getBounds().getLeft(), getWidth(), getHeight(), getZoom(), getCurrentTime());
    }

    @Override
    public void setData(int type, NativeBuffer data) {
        if (type != MOTION_TYPE) {
            data.destroy();
            return;
        }
        GraphicsPreconditions.validateBufferIsNativeAndCorrectSize(data.getBuffer(), getWidth(), getHeight(),
                BYTES_PER_PIXEL);
        motionData = data;
        if (getHandle() != 0) {
            setData(getHandle(), data.getBuffer());
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        if (motionData != null) {
            motionData.destroy();
            motionData = null;
        }
    }

    static native long create(long rendererHandle, float boundsTop, float boundsRight, float boundsBottom,
                              float boundsLeft, int width, int height, int zoom, long currentTime);

    static native void setData(long handle, ByteBuffer data);
}
