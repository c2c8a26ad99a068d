package com.weather.pangea.graphics;

/**
 * A layer that draws {@link RadarTile}s through a palette texture and, for advection, moves them along
 * {@link RadarMotionTile}s between the current and the next radar time.
 */
public class RadarTileLayer extends MapTileLayer {

    public RadarTileLayer(OpenGLResourceSystem systemHandle, RadarShader shader, Texture palette) {
        super(create(systemHandle.handle, checkShader(shader).getShaderRef(), shader.getGraphicsHandle(),
                palette.getTextureHandle()));
    }

    public void setPaletteTexture(Texture palette) {
        setPaletteTexture(getHandle(), palette.getTextureHandle());
    }

    public void setShader(RadarShader shader) {
        setShader(getHandle(), checkShader(shader).getShaderRef(), shader.getGraphicsHandle());
    }

    public void setMotionShader(RadarShader shader) {
        setMotionShader(getHandle(), checkShader(shader).getShaderRef(), shader.getGraphicsHandle());
    }

    public void addMotionTile(RadarMotionTile tile) {
        if (tile.getHandle() == 0) {
            throw new IllegalArgumentException("Cannot add a tile whose native tile is not created");
        }
        addMotionTile(getHandle(), tile.getHandle());
        tile.markAdded();
    }

    /**
     * @param currentTime the time of the radar drawn
     * @param exactTime the time shown, between the current and the next time
     * @param nextTime the time of the radar the current one is advected towards
     */
    public void setCurrentAndNextTime(long currentTime, long exactTime, long nextTime) {
        setCurrentAndNextTime(getHandle(), currentTime, exactTime, nextTime);
    }

    @Override
    public void setOpacity(float opacity) {
        setOpacity(getHandle(), opacity);
    }

    private static RadarShader checkShader(RadarShader shader) {
        if (shader.getGraphicsHandle() == 0) {
            throw new IllegalArgumentException("Cannot use a shader that has not been created or has been destroyed");
        }
        return shader;
    }

    static native long create(long systemHandle, int shaderRef, long shaderHandle, long paletteHandle);

    static native void setPaletteTexture(long layerHandle, long paletteHandle);

    static native void setShader(long layerHandle, int shaderRef, long shaderHandle);

    static native void setMotionShader(long layerHandle, int shaderRef, long shaderHandle);

    static native void addMotionTile(long layerHandle, long tileHandle);

    static native void setCurrentAndNextTime(long layerHandle, long currentTime, long exactTime, long nextTime);

    static native void setOpacity(long layerHandle, float opacity);
}
