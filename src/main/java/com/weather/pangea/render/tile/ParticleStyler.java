package com.weather.pangea.render.tile;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.ColorInt;

import com.weather.pangea.graphics.MapGraphics;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.util.measurements.Pixel;

import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Class that handles assigning the palette and sprites to the particle system.
 */
@NotThreadSafe
class ParticleStyler {
    private @Nullable Bitmap sprite;
    private @Nullable Bitmap palette;
    private @Nullable MapGraphics.ParticleSystem particleSystem;
    /**
     * This must be set before a sprite reaches a particle system, because adjustParticleSpriteSize
     * converts with it.
     */
    private Context context;

    /**
     * Sets the context used to access the application resources
     * <p>
     * <b>Note:</b> This is necessary to convert the pixel resolution of the sprite to a device independent pixel.
     * </p>
     *
     * @see com.weather.pangea.graphics.MapGraphics.ParticleSystem#setParticleSpriteSize(float, float)
     */
    public void setContext(Context context) {
        this.context = Preconditions.checkNotNull(context);
    }

    /**
     * Sets the new particle system that the drawing settings should apply to.
     *
     * @param particleSystem The new particle system.
     */
    void setParticleSystem(@Nullable MapGraphics.ParticleSystem particleSystem) {
        this.particleSystem = particleSystem;
        if (particleSystem != null) {
            if (sprite != null) {
                particleSystem.setSpriteSheet(sprite);
            }
            if (palette != null) {
                particleSystem.setPalette(palette);
            }
            // The sprite size is applied to each new system, since it is held on the system
            // itself.
            adjustParticleSpriteSize();
        }
    }

    /**
     * Sets the sprite sheet used to render the particles.
     *
     * @param sprite The sprite sheet for the system.
     */
    void setSpriteSheet(Bitmap sprite) {
        this.sprite = Preconditions.checkNotNull(sprite, "sprite cannot be null");
        if (particleSystem != null) {
            particleSystem.setSpriteSheet(sprite);
            // A new sprite sheet can have different dimensions, so the size is recomputed.
            adjustParticleSpriteSize();
        }
    }

    /**
     * Sets the color of all the particles. Does this by assigning a pallet of just one color.
     *
     * @param color The color of all particles.
     */
    void setColor(@ColorInt int color) {
        // This builds a 1x1 ARGB_8888 palette, so every particle maps to the same color. It is
        // kept and replayed like any other palette.
        Bitmap palette = Bitmap.createBitmap(new int[]{color}, 1, 1, Bitmap.Config.ARGB_8888);
        setTemperaturePalette(palette);
    }

    /**
     * Sets the color palette for the particles based on the bitmap.
     *
     * @param palette The color palette.
     */
    void setTemperaturePalette(Bitmap palette) {
        this.palette = Preconditions.checkNotNull(palette, "palette cannot be null");
        if (particleSystem != null) {
            particleSystem.setPalette(palette);
        }
    }

    /**
     * Adjusts the sprite size to be in the dps on the device.
     */
    private void adjustParticleSpriteSize() {
        // particleSystem is not checked here. Both callers only reach this with a system set.
        if (sprite != null) {
            // Sprite pixel dimensions become dp so particles keep the same on-screen size across
            // screen densities.
            particleSystem.setParticleSpriteSize(Pixel.toDp(sprite.getWidth(), context), Pixel.toDp(sprite.getHeight(), context));
        }
    }
}
