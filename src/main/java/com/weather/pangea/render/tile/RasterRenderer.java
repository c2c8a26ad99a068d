/*
 * Draws raster tiles through a RasterShader compiled from a ShaderSource. The createLayer override
 * builds a shader, registers it with MapGraphics, compiles it and builds the layer around it.
 * destroyLayer lets the base class tear down first, then destroys the shader. setShader always
 * records the new source, but only rebuilds while a shader exists; otherwise the source is used by
 * the next createLayer. The lock guards both fields, and the protected factories let subclasses
 * substitute the tile, layer and shader types.
 */
package com.weather.pangea.render.tile;

import com.weather.pangea.geom.Tile;
import com.weather.pangea.graphics.MapGraphics;
import com.weather.pangea.graphics.MapRect;
import com.weather.pangea.graphics.MapTileLayer;
import com.weather.pangea.graphics.OpenGLResourceSystem;
import com.weather.pangea.graphics.RasterShader;
import com.weather.pangea.graphics.RasterTile;
import com.weather.pangea.graphics.RasterTileLayer;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.map.PangeaCoordProvider;
import com.weather.pangea.model.tile.ProductInfo;
import com.weather.pangea.model.tile.ProductMetaData;
import com.weather.pangea.render.ShaderSource;

import javax.annotation.Nullable;
import javax.annotation.concurrent.GuardedBy;
import javax.annotation.concurrent.ThreadSafe;

@ThreadSafe
public class RasterRenderer extends AbstractTileRenderer {

    //region variables
    private final Object lock = new Object();
    /**
     * Source compiled by the next createLayer, or immediately by setShader when a layer is live.
     */
    @GuardedBy("lock")
    private ShaderSource shaderSource;
    /**
     * Non-null only between createLayer and destroyLayer.
     */
    @GuardedBy("lock")
    @Nullable
    private RasterShader shader;
    //endregion

    //region constructors
    public RasterRenderer(final PangeaCoordProvider coordTransform, final ShaderSource shaderSource) {
        super(coordTransform);
        this.shaderSource = Preconditions.checkNotNull(shaderSource, "shaderSource cannot be null");
    }

    /**
     * Lets a GraphicsWrapper be passed to the base class.
     */
    RasterRenderer(final PangeaCoordProvider coordTransform,
                   final GraphicsWrapper graphicsWrapper, final ShaderSource shaderSource) {
        super(coordTransform, graphicsWrapper);
        this.shaderSource = shaderSource;
    }

    //endregion

    //region public methods
    @Override
    public DataTile createTile(final ProductInfo productInfo, final Tile albersTile, final long currentTime) {
        Preconditions.checkNotNull(productInfo, "productInfo cannot be null");
        Preconditions.checkNotNull(albersTile, "tile cannot be null");
        final ProductMetaData productMetaData = productInfo.getMetaData();
        // Bounds are projected from the tile's own bounds, and the pixel size comes from the
        // product metadata.
        final RasterTile productSpecificTile = createTile(projectBounds(albersTile.getBounds()),
                productMetaData.getTileWidth(), productMetaData.getTileHeight(), getProjectedScreenBounds(),
                albersTile.getX(), albersTile.getY(), albersTile.getZoom(), currentTime
        );
        // The wrapper is given the GL resource system of the current MapGraphics.
        return new MapTileWrapper(productSpecificTile, getMapGraphics().getGlResourceSystem());
    }

    /**
     * Change the shader for this renderer.
     * @param shaderSource new shader source
     */
    public void setShader(final ShaderSource shaderSource) {
        Preconditions.checkNotNull(shaderSource, "shaderSource cannot be null");
        synchronized (lock) {
            this.shaderSource = shaderSource;
            // Registering before compiling follows the same order as createLayer, and the old
            // shader is destroyed before it is replaced.
            if (shader != null) {
                shader.destroy();
                shader = createShader();
                getMapGraphics().addShader(shader);
                shader.compile(shaderSource.getVertexSource(), shaderSource.getFragmentSource());
                // The cast holds because createLayer always returns a RasterTileLayer.
                final RasterTileLayer tileLayer = (RasterTileLayer) getGraphicsLayer();
                tileLayer.setShader(shader);
            }
        }
    }
    //endregion

    //region private/protected methods
    @Override
    protected MapTileLayer createLayer() {
        synchronized (lock) {
            final MapGraphics mapGraphics = getMapGraphics();
            shader = createShader();
            mapGraphics.addShader(shader);
            shader.compile(this.shaderSource.getVertexSource(), this.shaderSource.getFragmentSource());
            return createRasterLayer(mapGraphics.getGlResourceSystem(), shader);
        }
    }

    @Override
    protected void destroyLayer() {
        // Runs the base teardown first, then nulls the shader so a later setShader only stores the
        // source.
        super.destroyLayer();
        synchronized (lock) {
            if (shader != null) {
                shader.destroy();
                shader = null;
            }
        }
    }

    /**
     * Factory hook so subclasses can supply their own RasterTile type.
     */
    protected RasterTile createTile(final MapRect bounds, final int tileWidth, final int tileHeight,
                                    final MapRect projectedBounds, final int x, final int y, final int zoom, final long time) {
        return new RasterTile(bounds, tileWidth, tileHeight, projectedBounds, x, y, zoom, time);
    }

    protected RasterTileLayer createRasterLayer(final OpenGLResourceSystem openGLResourceSystem, final RasterShader shader) {
        return new RasterTileLayer(openGLResourceSystem, shader);
    }

    /**
     * Factory hook; the result is registered and compiled by the callers above.
     */
    protected RasterShader createShader() {
        return new RasterShader();
    }
    //endregion
}
