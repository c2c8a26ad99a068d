/*
 * Owns the GPU resources of one radar tile layer: a compiled radar shader, a palette texture built
 * from a bitmap, and the layer that draws tiles with both. The constructor builds them in the
 * order shader, palette, layer, because the layer is given the other two. Shader and palette swaps
 * build the replacement, hand it to the layer and only then destroy the old resource. Factory
 * methods for the shader and the layer are package-visible so tests can substitute them.
 */
package com.weather.pangea.render.tile.radar;

import android.graphics.Bitmap;
import android.support.annotation.VisibleForTesting;

import com.weather.pangea.geom.Tile;
import com.weather.pangea.graphics.DataType;
import com.weather.pangea.graphics.ImageFormat;
import com.weather.pangea.graphics.MapGraphics;
import com.weather.pangea.graphics.MapRect;
import com.weather.pangea.graphics.OpenGLResourceSystem;
import com.weather.pangea.graphics.RadarShader;
import com.weather.pangea.graphics.RadarTile;
import com.weather.pangea.graphics.RadarTileLayer;
import com.weather.pangea.graphics.Texture;
import com.weather.pangea.graphics.TextureFilter;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.model.tile.ProductInfo;
import com.weather.pangea.model.tile.ProductMetaData;
import com.weather.pangea.render.ImageData;
import com.weather.pangea.render.ShaderSource;

import javax.annotation.concurrent.NotThreadSafe;

/**
 * Wrapper for a {@link RadarTileLayer}.
 */
@NotThreadSafe
class RadarLayerWrapper {
    /**
     * Owned here: destroyed when setRadarShader replaces it and in destroy.
     */
    private RadarShader radarShader;
    protected final MapGraphics mapGraphics;
    protected final RadarTileLayer tileLayer;
    /**
     * Texture built from the palette bitmap; like radarShader it is destroyed when replaced and in
     * destroy.
     */
    private Texture palette;

    /**
     * Creates a {@code RadarLayerWrapper}
     *
     * @param radarShaderSource shader source for the radar shader
     * @param palette           bitmap to use for creating the palette texture.
     * @param mapGraphics       the current {@link MapGraphics}
     */
    RadarLayerWrapper(ShaderSource radarShaderSource, Bitmap palette, MapGraphics mapGraphics) {
        // Assigned first because the shader and palette helpers called next both use mapGraphics.
        this.mapGraphics = Preconditions.checkNotNull(mapGraphics, "mapGraphics cannot be null");
        this.radarShader = createAndCompileRadarShader(radarShaderSource);
        this.palette = createPaletteTexture(palette);
        this.tileLayer = createRadarLayer(mapGraphics.getGlResourceSystem(), this.radarShader, this.palette);
    }

    RadarTileLayer getTileLayer() {
        return tileLayer;
    }

    /**
     * Builds a tile description only and does not add it to tileLayer; size comes from product
     * metadata and position from the tile's x, y and zoom.
     */
    RadarTile createTile(ProductInfo productInfo, Tile tile, long elapsedTime,
                         MapRect projectedBounds, MapRect projectedScreenBounds) {

        Preconditions.checkNotNull(productInfo, "productInfo cannot be null");
        Preconditions.checkNotNull(tile, "tile cannot be null");

        ProductMetaData metaData = productInfo.getMetaData();
        RadarTile tileToReturn = new RadarTile(projectedBounds,
                metaData.getTileWidth(), metaData.getTileHeight(),
                projectedScreenBounds, tile.getX(), tile.getY(), tile.getZoom(), elapsedTime);

        return tileToReturn;
    }

    void setPalette(Bitmap paletteBitmap) {
        Preconditions.checkNotNull(paletteBitmap, "cannot set palette to a null image");
        final Texture oldPalette = this.palette;
        this.palette = createPaletteTexture(paletteBitmap);
        // The new texture is set before the old one is destroyed, so the layer never refers to a
        // released texture; if creating the new one throws, the old palette stays in use.
        tileLayer.setPaletteTexture(this.palette);
        oldPalette.destroy();
    }

    void setRadarShader(ShaderSource radarShaderSource) {
        Preconditions.checkNotNull(radarShaderSource, "shaderSource cannot be null");
        RadarShader oldRadarShader = radarShader;
        radarShader = createAndCompileRadarShader(radarShaderSource);
        tileLayer.setShader(radarShader);
        // Same swap order as setPalette, applied to the radar shader.
        oldRadarShader.destroy();
    }

    void destroy() {
        radarShader.destroy();
        palette.destroy();
    }

    private Texture createPaletteTexture(Bitmap paletteBitmap) {
        // Uploads the bitmap's pixels as an RGBA byte texture of the same width and height;
        // nearest filtering makes each sample an exact palette entry instead of a blend of
        // neighbors.
        return mapGraphics.createTexture(paletteBitmap.getWidth(),
                paletteBitmap.getHeight(),
                DataType.BYTE,
                ImageFormat.RGBA,
                ImageFormat.RGBA,
                true,
                TextureFilter.NEAREST,
                TextureFilter.NEAREST,
                new ImageData(Preconditions.checkNotNull(paletteBitmap, "palette image cannot be null")).getData(),
                null);
    }

    protected final RadarShader createAndCompileRadarShader(ShaderSource radarShaderSource) {
        // Registers the shader with mapGraphics before compiling it; the method is final so the
        // advection subclass compiles its motion shader the same way.
        RadarShader radarShader = createRadarShader();
        mapGraphics.addShader(radarShader);
        radarShader.compile(radarShaderSource.getVertexSource(), radarShaderSource.getFragmentSource());
        return radarShader;
    }

    @VisibleForTesting
    RadarShader createRadarShader() {
        return new RadarShader();
    }

    @VisibleForTesting
    RadarTileLayer createRadarLayer(OpenGLResourceSystem glResourceSystem,
                                    RadarShader radarShader, Texture palette) {
        return new RadarTileLayer(glResourceSystem, radarShader, palette);
    }
}
