package com.weather.pangea.render.tile.radar;

import com.weather.pangea.geom.Tile;
import com.weather.pangea.graphics.MapTile;
import com.weather.pangea.model.tile.ProductInfo;
import com.weather.pangea.render.ShaderSource;
import com.weather.pangea.render.tile.TileRenderer;

import javax.annotation.concurrent.ThreadSafe;

/**
 * Renderer for radar advection data tiles. Implementations must be thread safe.
 */
@ThreadSafe
public interface RadarAdvectionRenderer extends RadarRenderer {

    /**
     * Adds a motion tile to the radar advection renderer.
     *
     * @param tile the tile to be added to the radar advection renderer
     */
    void addRadarMotionTile(MapTile tile);

    /**
     * Creates a motion tile for the given tile and elapsed time. The tile is drawn only once
     * passed to addRadarMotionTile. The default implementation fails if the layer has not been
     * created yet.
     */
    MapTile createMotionTile(ProductInfo productInfo, Tile tile, long elapsedTime);

    /**
     * Sets the time in {@code MILLISECONDS} and related details for the desired current layer.
     * @param currentTime must be acquired using {@link System#currentTimeMillis()}.
     * @param currentTimeFudge must be acquired using {@link System#nanoTime()}.
     * @param nextTime must be acquired using {@link System#currentTimeMillis()}.
     */
    void setAdvectionTime(long currentTime, long currentTimeFudge, long nextTime);

    /**
     * Gets a {@code TileRenderer} for the current layer.
     * @return the renderer for the current layer.
     */
    TileRenderer getRadarRenderer();

    /**
     * Gets a {@code TileRenderer} for the motion layer.
     * @return the renderer for the motion layer.
     */
    TileRenderer getRadarMotionRenderer();

    /**
     * This method sets the shader for the radar motion layer. The collection of
     * radar motion tiles that have been added via {@link #addRadarMotionTile(MapTile)}
     * are rendered with this shader.
     * <p/>
     * Radar motion tiles are introduced via {@link TileRenderer} implementations. These
     * tiles are rendered using the current motion layer shader.
     *
     * @param shaderSource The shader configurations.
     */
    void setRadarMotionShader(ShaderSource shaderSource);


}
