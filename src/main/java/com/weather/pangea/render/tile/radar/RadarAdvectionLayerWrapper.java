/*
 * Adds a second shader, the motion shader, to the radar layer wrapper, and creates motion tiles
 * and adds them to the same tile layer. The motion shader is compiled in the constructor after the
 * base shader and palette and is set on the layer built by the parent. Like its parent it is not
 * thread safe. The advection renderer makes its own calls to it under its lock.
 */
package com.weather.pangea.render.tile.radar;

import android.graphics.Bitmap;

import com.weather.pangea.geom.Tile;
import com.weather.pangea.graphics.MapGraphics;
import com.weather.pangea.graphics.MapRect;
import com.weather.pangea.graphics.MapTile;
import com.weather.pangea.graphics.RadarMotionTile;
import com.weather.pangea.graphics.RadarShader;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.model.tile.ProductInfo;
import com.weather.pangea.model.tile.ProductMetaData;
import com.weather.pangea.render.ShaderSource;

import javax.annotation.concurrent.NotThreadSafe;

/**
 * Wrapper for an advection {@link RadarTileLayer}.
 */
@NotThreadSafe
class RadarAdvectionLayerWrapper extends RadarLayerWrapper {

    /**
     * Owned here: it is destroyed when setRadarMotionShader replaces it and again in destroy.
     */
    private RadarShader radarMotionShader;

    /**
     * Creates an advection layer wrapper with the specified parameters.
     *
     * @param radarShaderSource       shader source for the radar layer
     * @param radarMotionShaderSource shader source for the radar motion layer
     * @param palette                 color palette for the radar
     * @param mapGraphics             instance of {@link MapGraphics}
     */

    RadarAdvectionLayerWrapper(ShaderSource radarShaderSource, ShaderSource radarMotionShaderSource, Bitmap palette, MapGraphics mapGraphics) {
        super(radarShaderSource, palette, mapGraphics);
        // tileLayer is usable here because the base constructor builds it before returning.
        Preconditions.checkNotNull(radarMotionShaderSource, "radarMotionShaderSource cannot be null");
        this.radarMotionShader = createAndCompileRadarShader(radarMotionShaderSource);
        this.tileLayer.setMotionShader(radarMotionShader);
    }

    void setRadarMotionShader(ShaderSource radarMotionShaderSource) {
        Preconditions.checkNotNull(radarMotionShaderSource, "shaderSource cannot be null");
        // Destroy existing shader after updating just in case it's in use.
        RadarShader oldRadarMotionShader = radarMotionShader;
        radarMotionShader = createAndCompileRadarShader(radarMotionShaderSource);
        tileLayer.setMotionShader(radarMotionShader);
        // If creating the new shader throws, the assignment is never reached and the old shader
        // stays set and alive.
        oldRadarMotionShader.destroy();
    }

    RadarMotionTile createMotionTile(ProductInfo productInfo, Tile tile, long elapsedTime,
                                     MapRect projectedBounds, MapRect projectedScreenBounds) {
        Preconditions.checkNotNull(productInfo, "productInfo cannot be null");
        Preconditions.checkNotNull(tile, "tile cannot be null");
        Preconditions.checkNotNull(projectedBounds, "projectedBounds cannot be null");
        Preconditions.checkNotNull(projectedScreenBounds, "projectedScreenBounds cannot be null");

        ProductMetaData metaData = productInfo.getMetaData();
        // Pixel size comes from the product metadata and position from the tile's x, y and zoom;
        // the tile is not put on the layer until addMotionTile.
        RadarMotionTile tileToReturn = new RadarMotionTile(projectedBounds,
                metaData.getTileWidth(), metaData.getTileHeight(),
                projectedScreenBounds, tile.getX(), tile.getY(), tile.getZoom(), elapsedTime);

        return tileToReturn;
    }

    void addMotionTile(MapTile mapTile) {
        Preconditions.checkNotNull(mapTile, "mapTile cannot be null");
        // The cast throws ClassCastException for any MapTile that is not a RadarMotionTile.
        tileLayer.addMotionTile((RadarMotionTile) mapTile);
    }

    @Override
    void destroy() {
        // Releases the motion shader, then the parent releases the base shader and palette.
        radarMotionShader.destroy();
        super.destroy();
    }
}
