/*
 * Adapts a native MapTile to the DataTile interface by forwarding most calls straight to it, and
 * holds the OpenGLResourceSystem that createNative hands to the tile. Unlike BitmapDataTile,
 * markAdded does nothing and getData returns null for every type, so pixels passed to setData stay
 * inside the MapTile. ParticleSystemBitmapManager.addTile therefore copies no pixels from a
 * wrapper.
 */
package com.weather.pangea.render.tile;

import android.support.annotation.RestrictTo;

import com.weather.pangea.graphics.MapTile;
import com.weather.pangea.graphics.NativeBuffer;
import com.weather.pangea.graphics.OpenGLResourceSystem;
import com.weather.pangea.internal.Preconditions;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

/**
 * A wrapper for MapTile.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class MapTileWrapper implements DataTile{

    private final MapTile mapTile;
    private final OpenGLResourceSystem glResourceSystem;

    /**
     * Both arguments are checked here, so no later call needs to test them for null.
     */
    public MapTileWrapper(MapTile mapTile, OpenGLResourceSystem glResourceSystem) {
        this.mapTile = Preconditions.checkNotNull(mapTile, "mapTile cannot be null.");
        this.glResourceSystem = Preconditions.checkNotNull(glResourceSystem, "glResouceSystem cannot be null.");
    }

    public MapTile getMapTile() {
        return mapTile;
    }

    @Override
    public void createNative() {
        mapTile.createNative(glResourceSystem);
    }

    @Override
    public void destroy() {
        mapTile.destroy();
    }

    @Override
    public int getX() {
        return mapTile.getX();
    }

    @Override
    public int getY() {
        return mapTile.getY();
    }

    @Override
    public int getWidth() {
        return mapTile.getWidth();
    }

    @Override
    public int getHeight() {
        return mapTile.getHeight();
    }

    @Override
    public int getZoom() {
        return mapTile.getZoom();
    }

    @Override
    public long getCurrentTime() {
        return mapTile.getCurrentTime();
    }

    @Override
    public @CheckForNull Long getRunTime() {
        return mapTile.getRunTime();
    }

    @Override
    public void setRunTime(@Nullable Long runTime) {
        mapTile.setRunTime(runTime);
    }

    @Override
    public boolean isLoaded() {
        return mapTile.isLoaded();
    }

    @Override
    public boolean needsAdd() {
        return mapTile.needsAdd();
    }

    /**
     * The added state comes from the MapTile through needsAdd, and cleanup is left to destroy.
     */
    @Override
    public void markAdded() {
        // no-op.
    }

    @Override public void setData(int dataType, NativeBuffer pixelBuffer) {
       mapTile.setData( dataType, pixelBuffer);
    }

    @Override public void markDataEmpty(int dataType) {
        mapTile.markDataEmpty(dataType);
    }

    @Override public boolean isDataEmpty() {
        return mapTile.isDataEmpty();
    }

    /**
     * Null even after setData, because the data lives in the MapTile rather than this wrapper.
     */
    @Override public @CheckForNull NativeBuffer getData(int dataType) {
        return null;
    }
}
