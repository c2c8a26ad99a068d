/*
 * Renders radar tiles through a RadarLayerWrapper that holds the shader and palette. createLayer
 * builds the wrapper from the current shader, palette and map graphics. createTile asks it for
 * tiles and wraps them with the GL resource system, and destroyLayer tears it down. The shader and
 * palette setters store the new value and push it to any live wrapper. One lock guards the
 * wrapper, shader and palette, so setters and layer creation can run on different threads.
 */
package com.weather.pangea.render.tile.radar;

import android.graphics.Bitmap;

import com.weather.pangea.geom.Tile;
import com.weather.pangea.graphics.MapGraphics;
import com.weather.pangea.graphics.MapRect;
import com.weather.pangea.graphics.MapTileLayer;
import com.weather.pangea.graphics.OpenGLResourceSystem;
import com.weather.pangea.graphics.RadarTile;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.map.PangeaCoordProvider;
import com.weather.pangea.model.tile.ProductInfo;
import com.weather.pangea.render.ShaderSource;
import com.weather.pangea.render.tile.AbstractTileRenderer;
import com.weather.pangea.render.tile.DataTile;
import com.weather.pangea.render.tile.GraphicsWrapper;
import com.weather.pangea.render.tile.MapTileWrapper;

import javax.annotation.Nullable;
import javax.annotation.concurrent.GuardedBy;
import javax.annotation.concurrent.ThreadSafe;

@ThreadSafe
public class SimpleRadarRenderer extends AbstractTileRenderer implements RadarRenderer {

    /**
     * Guards layerWrapper, radarShaderSource and paletteImage.
     */
    private final Object lock = new Object();

    /**
     * Set only between createLayer and destroyLayer.
     */
    @GuardedBy("lock")
    @Nullable
    private RadarLayerWrapper layerWrapper;

    @GuardedBy("lock")
    private ShaderSource radarShaderSource;

    @GuardedBy("lock")
    private Bitmap paletteImage;

    /**
     * Rejects a null shader or palette up front.
     */
    public SimpleRadarRenderer(PangeaCoordProvider pangeaCoordProvider, ShaderSource radarShaderSource, Bitmap paletteImage) {
        super(pangeaCoordProvider);
        this.radarShaderSource = Preconditions.checkNotNull(radarShaderSource, "radarShaderSource cannot be null");
        this.paletteImage = Preconditions.checkNotNull(paletteImage, "palette cannot be null");
    }

    /**
     * Takes a GraphicsWrapper and skips the null checks that the public constructor makes.
     */
    SimpleRadarRenderer(PangeaCoordProvider pangeaCoordProvider,
                        GraphicsWrapper graphicsWrapper,
                        ShaderSource radarShaderSource,
                        Bitmap paletteImage) {
        super(pangeaCoordProvider, graphicsWrapper);
        this.radarShaderSource = radarShaderSource;
        this.paletteImage = paletteImage;
    }

    @Override
    public void setPalette(Bitmap paletteImage) {
        // The null check runs before locking; the palette is then kept for future layers and
        // applied to the current one, if there is one.
        Preconditions.checkNotNull(paletteImage, "cannot set palette to a null image");
        synchronized (lock) {
            this.paletteImage = paletteImage;
            if (layerWrapper != null) {
                layerWrapper.setPalette(this.paletteImage);
            }
        }
    }

    Bitmap getPaletteImage() {
        synchronized (lock) {
            return paletteImage;
        }
    }

    @Override
    public void setRadarShader(ShaderSource shaderSource) {
        Preconditions.checkNotNull(shaderSource, "shaderSource cannot be null");
        synchronized (lock) {
            this.radarShaderSource = shaderSource;
            if (layerWrapper != null) {
                layerWrapper.setRadarShader(this.radarShaderSource);
            }
        }
    }

    ShaderSource getRadarShader() {
        synchronized (lock) {
            return radarShaderSource;
        }
    }

    @Override
    protected void destroyLayer() {
        // The base class runs first; the wrapper is then destroyed and cleared under the lock, so
        // createTile fails its state check until createLayer runs again.
        super.destroyLayer();
        synchronized (lock) {
            if (layerWrapper != null) {
                layerWrapper.destroy();
                layerWrapper = null;
            }
        }
    }

    @Override
    public DataTile createTile(ProductInfo productInfo, Tile tile, long productVersion) {
        Preconditions.checkNotNull(productInfo, "productInfo cannot be null");
        Preconditions.checkNotNull(tile, "tile cannot be null");
        // Bounds are projected outside the lock; only the wrapper access and the graphics lookup
        // need it.
        MapRect mapRect = projectBounds(tile.getBounds());
        MapRect projectedScreenBounds = getProjectedScreenBounds();
        RadarTile radarTile;
        OpenGLResourceSystem openGLResourceSystem;
        synchronized (lock) {
            // Tiles can only be made after createLayer and before destroyLayer; otherwise this
            // state check fails.
            Preconditions.checkState(layerWrapper != null, "cannot create tile before layer is created");
            radarTile = layerWrapper.createTile(productInfo, tile, productVersion, mapRect, projectedScreenBounds);
            MapGraphics mapGraphics = getMapGraphics();
            openGLResourceSystem = mapGraphics.getGlResourceSystem();
        }
        // Pairs the tile with the GL resource system taken from the current map graphics.
        return new MapTileWrapper(radarTile, openGLResourceSystem);
    }

    @Override
    protected MapTileLayer createLayer() {
        synchronized (lock) {
            MapGraphics mapGraphics = getMapGraphics();
            // Uses the latest shader and palette, so values set while no layer existed take effect
            // here.
            layerWrapper = createLayerWrapper(radarShaderSource, paletteImage, mapGraphics);
            return layerWrapper.getTileLayer();
        }
    }

    /**
     * Overridable factory, so a subclass can supply its own RadarLayerWrapper.
     */
    protected RadarLayerWrapper createLayerWrapper(ShaderSource radarShaderSource, Bitmap paletteImage, MapGraphics mapGraphics) {
        return new RadarLayerWrapper(radarShaderSource, paletteImage, mapGraphics);
    }
}
