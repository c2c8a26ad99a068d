package com.weather.pangea.layer;

import android.support.annotation.RawRes;

import com.weather.pangea.R;

import javax.annotation.concurrent.Immutable;

/**
 * An enum for representing the config for particle rendering.
 */
@Immutable
public enum ParticleConfig {

    /**
     * Represents the lines config for wind stream particles
     */
    LINES(R.raw.windstream_lines),

    /**
     * Represents the sprites config for wind stream particles
     */
    SPRITE(R.raw.windstream_sprites);

    /**
     * One raw resource per constant, fixed when the enum is initialized.
     */
    @RawRes
    private final int resourceId;

    /**
     * Enum constructors are implicitly private; only the two constants above exist.
     */
    ParticleConfig(@RawRes int resourceId) {
        this.resourceId = resourceId;
    }

    /**
     * This value is a raw resource id corresponding to the config for the particle meshes.
     *
     * @return a resolved resource id that will get the config string
     */
    @RawRes
    public int getResourceId() {
        return resourceId;
    }
}
