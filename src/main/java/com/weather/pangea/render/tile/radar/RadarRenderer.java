package com.weather.pangea.render.tile.radar;

import android.graphics.Bitmap;

import com.weather.pangea.render.ShaderSource;
import com.weather.pangea.render.tile.TileRenderer;

import javax.annotation.concurrent.ThreadSafe;

/**
 * Renderer for radar tiles. Implementations must be thread safe.
 */
@ThreadSafe
public interface RadarRenderer extends TileRenderer {

    /**
     * This method sets the shader. The collection of
     * radar {@link com.weather.pangea.graphics.RadarTile} that have been added via
     * {@link TileRenderer#addTiles(Iterable)} are rendered with this shader.
     * <p/>
     * Radar tiles are introduced via {@link TileRenderer} implementations. These
     * tiles are rendered using the current radar layer shader.
     *
     * @param shaderSource The shader source.
     */
    void setRadarShader(ShaderSource shaderSource);

    /**
     * Sets the color palette used by the radar renderer.
     *
     * @param palette bitmap to use for creating the color palette.
     */
    void setPalette(Bitmap palette);
}
