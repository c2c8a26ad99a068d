package com.weather.pangea.graphics;

import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stands in, under Robolectric, for the native graphics library ({@code libpangea}, a renderer that is not part of
 * this tree) behind the {@code native} methods of {@code com.weather.pangea.graphics}. The package is instrumented
 * (see {@code robolectric.properties} beside the Pangea tests), so a native method with no shadow here does nothing
 * and returns 0; the shadows below hand out handles for what the native side creates and hold the data it is
 * given: tile data by tile, tiles added by layer and the wind (UV) images of the particle systems. Nothing is drawn.
 */
public final class NativeGraphicsStandIn {
    private static final AtomicLong NEXT_HANDLE = new AtomicLong(1);
    private static final Map<Long, ByteBuffer> TILE_DATA = new ConcurrentHashMap<>();
    private static final Map<Long, List<Long>> LAYER_TILES = new ConcurrentHashMap<>();
    private static final List<Bitmap> PARTICLE_UVS = new CopyOnWriteArrayList<>();

    private NativeGraphicsStandIn() {
    }

    /**
     * @return the data of the tiles added to the layer, in the order added
     */
    public static List<ByteBuffer> getTileDataAdded(Layer layer) {
        List<ByteBuffer> result = new ArrayList<>();
        for (Long tile : LAYER_TILES.getOrDefault(layer.getHandle(), Collections.<Long>emptyList())) {
            result.add(TILE_DATA.get(tile));
        }
        return result;
    }

    /**
     * @return the wind images given to particle systems
     */
    public static List<Bitmap> getParticleUvs() {
        return PARTICLE_UVS;
    }

    static long newHandle() {
        return NEXT_HANDLE.getAndIncrement();
    }

    static void addTile(long layerHandle, long tileHandle) {
        LAYER_TILES.computeIfAbsent(layerHandle, handle -> new CopyOnWriteArrayList<>()).add(tileHandle);
    }

    @Implements(LibraryLoader.class)
    public static class ShadowLibraryLoader {
        @Implementation
        protected static void loadLibrary() {
            // nothing to load
        }
    }

    @Implements(OpenGLResourceSystem.class)
    public static class ShadowOpenGLResourceSystem {
        @Implementation
        protected static long create() {
            return newHandle();
        }
    }

    @Implements(MapGraphics.class)
    public static class ShadowMapGraphics {
        @Implementation
        protected static long create(long glResourceSystemHandle) {
            return newHandle();
        }

        @Implementation
        protected static long NativeLibrary_create(long glResourceSystemHandle) {
            return newHandle();
        }

        @Implementation
        protected static long NativeLibrary_Particles_createWithXML(long instanceHandle, String xml) {
            return newHandle();
        }

        @Implementation
        protected static void NativeLibrary_Particles_setUv(long instanceHandle, long particlesHandle, Bitmap uv) {
            PARTICLE_UVS.add(uv);
        }
    }

    @Implements(RasterTileLayer.class)
    public static class ShadowRasterTileLayer {
        @Implementation
        protected static long create(long systemHandle, int shaderRef, long shaderHandle) {
            return newHandle();
        }
    }

    @Implements(RadarTileLayer.class)
    public static class ShadowRadarTileLayer {
        @Implementation
        protected static long create(long systemHandle, int shaderRef, long shaderHandle, long paletteHandle) {
            return newHandle();
        }

        @Implementation
        protected static void addMotionTile(long layerHandle, long tileHandle) {
            addTile(layerHandle, tileHandle);
        }
    }

    @Implements(MapTileLayer.class)
    public static class ShadowMapTileLayer {
        @Implementation
        protected static void addMapTile(long layerHandle, long tileHandle) {
            addTile(layerHandle, tileHandle);
        }
    }

    @Implements(MapTile.class)
    public static class ShadowMapTile {
        @Implementation
        protected static boolean isLoaded(long handle) {
            return TILE_DATA.containsKey(handle);
        }

        @Implementation
        protected static void destroy(long handle) {
            TILE_DATA.remove(handle);
        }
    }

    @Implements(RasterTile.class)
    public static class ShadowRasterTile {
        @Implementation
        protected static long create(long rendererHandle, float boundsTop, float boundsRight, float boundsBottom,
                                     float boundsLeft, int width, int height, float screenTop, float screenRight,
                                     float screenBottom, float screenLeft, int zoom, long currentTime) {
            return newHandle();
        }

        @Implementation
        protected static void setData(long handle, ByteBuffer data, RasterTile renderCallback) {
            TILE_DATA.put(handle, data);
        }
    }

    @Implements(RadarTile.class)
    public static class ShadowRadarTile {
        @Implementation
        protected static long create(long rendererHandle, float boundsTop, float boundsRight, float boundsBottom,
                                     float boundsLeft, int width, int height, int zoom, long currentTime) {
            return newHandle();
        }

        @Implementation
        protected static void setData(long handle, ByteBuffer data) {
            TILE_DATA.put(handle, data);
        }
    }

    @Implements(RadarMotionTile.class)
    public static class ShadowRadarMotionTile {
        @Implementation
        protected static long create(long rendererHandle, float boundsTop, float boundsRight, float boundsBottom,
                                     float boundsLeft, int width, int height, int zoom, long currentTime) {
            return newHandle();
        }

        @Implementation
        protected static void setData(long handle, ByteBuffer data) {
            TILE_DATA.put(handle, data);
        }
    }
}
