package com.weather.pangea.graphics;

/**
 * Callback that is called when the associated RenderTarget has rendered.
 */
public interface RenderCallback {
    /**
     *
     * @param renderTarget the renderTarget that completed rendering
     */
    void onRenderCompletion(RenderTarget renderTarget);
}
