package com.weather.pangea.graphics;

import java.nio.ByteBuffer;

import javax.annotation.Nullable;

/**
 * A {@link MapTile} of radar data, drawn through the palette of its {@link RadarTileLayer}. Its data is the radar
 * tile combined with the radar's coverage mask by {@link #convertData}: four bytes a pixel.
 */
public class RadarTile extends MapTile {

    /**
     * Data type of the combined radar data.
     */
    public static final int RADAR_TYPE = 1;

    private static final int BYTES_PER_PIXEL = 4;
    private static final int ALPHA = 3;

    @Nullable
    private NativeBuffer radarData;

    public RadarTile(MapRect bounds, int width, int height, MapRect screenBounds, int x, int y, int zoom,
                     long currentTime) {
        super(bounds, width, height, screenBounds, x, y, zoom, currentTime);
    }

    /**
     * Combines a radar tile with the mask of the radar's coverage: the output is the radar's pixels, and a pixel
     * the mask leaves out (mask alpha 0) is cleared. With no mask the radar is copied as it is.
     *
     * @param radar the radar pixels, RGBA
     * @param mask the mask pixels, RGBA, or null
     * @param out where the combined pixels go
     */
    public static void convertData(ByteBuffer radar, @Nullable ByteBuffer mask, ByteBuffer out, int width, int height) {
        int size = width * height * BYTES_PER_PIXEL;
        GraphicsPreconditions.validateBufferIsNativeAndCorrectSize(out, width, height, BYTES_PER_PIXEL);
        for (int i = 0; i < size; i += BYTES_PER_PIXEL) {
            boolean masked = mask != null && mask.get(i + ALPHA) == 0;
            for (int channel = 0; channel < BYTES_PER_PIXEL; channel++) {
                out.put(i + channel, masked ? 0 : radar.get(i + channel));
            }
        }
    }

    @Override
    public void createNative(OpenGLResourceSystem renderer) {
        super.createNative(renderer);
        if (radarData != null) {
            setData(getHandle(), radarData.getBuffer());
        }
    }

    @Override
    protected long create(OpenGLResourceSystem renderer) {
        return create(renderer.handle, getBounds().getTop(), getBounds().getRight(), getBounds().getBottom(),
                getBounds().getLeft(), getWidth(), getHeight(), getZoom(), getCurrentTime());
    }

    @Override
    public void setData(int type, NativeBuffer data) {
        if (type != RADAR_TYPE) {
            data.destroy();
            return;
        }
        GraphicsPreconditions.validateBufferIsNativeAndCorrectSize(data.getBuffer(), getWidth(), getHeight(),
                BYTES_PER_PIXEL);
        radarData = data;
        if (getHandle() != 0) {
            setData(getHandle(), data.getBuffer());
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        if (radarData != null) {
            radarData.destroy();
            radarData = null;
        }
    }

    static native long create(long rendererHandle, float boundsTop, float boundsRight, float boundsBottom,
                              float boundsLeft, int width, int height, int zoom, long currentTime);

    static native void setData(long handle, ByteBuffer data);
}
