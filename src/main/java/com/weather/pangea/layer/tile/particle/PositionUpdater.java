/*
 * Writes the Velocity, StillParticlesRemoval and Position elements of the particle config. Speeds
 * are held in pixels per second: the constructor's dp defaults go through Dp.toPixel, and addToXml
 * passes them back through Pixel.toDp when writing. Updaters forwards each setter call here, and
 * ParticleConfigBuilder.setSpeedRange checks the speed range before calling. Nothing is written
 * until addToXml runs, so setters may be called in any order before that.
 */
package com.weather.pangea.layer.tile.particle;

import android.content.Context;

import com.weather.pangea.util.measurements.Dp;
import com.weather.pangea.util.measurements.Pixel;

import java.io.IOException;

import javax.annotation.concurrent.NotThreadSafe;

import org.xmlpull.v1.XmlSerializer;

import static com.weather.pangea.internal.Preconditions.checkNotNull;
import static com.weather.pangea.layer.tile.particle.ParticleConfigBuilder.NAMESPACE;
import static com.weather.pangea.layer.tile.particle.ParticleConfigBuilder.addEnabledAttribute;
import static com.weather.pangea.layer.tile.particle.ParticleConfigBuilder.addTagWithEnabled;

@NotThreadSafe
class PositionUpdater {

    /**
     * Defaults in dp. The constructor converts them to pixels, so both speed fields hold pixel
     * values from the start.
     */
    private static final int DEFAULT_MIN_SPEED = 30;
    private static final int DEFAULT_MAX_SPEED = 100;

    private static final String POSITION_TAG = "Position";
    private static final String VELOCITY_TAG = "Velocity";

    private final Context context;

    /**
     * This class does not check min against max. That check (min > 0, max >= min) happens in
     * ParticleConfigBuilder.setSpeedRange.
     */
    private float minSpeed;
    private float maxSpeed;

    /**
     * All three flags start true. Each of the three elements is written whatever its flag says;
     * the flag only sets its enabled attribute.
     */
    private boolean velocityEnabled = true;
    private boolean positionEnabled = true;
    private boolean removeStillParticles = true;

    PositionUpdater(Context context) {
        // The context is kept because addToXml needs it to convert the stored pixel speeds when
        // writing.
        this.context = checkNotNull(context, "context cannot be null");
        this.minSpeed = Dp.toPixel(DEFAULT_MIN_SPEED, context);
        this.maxSpeed = Dp.toPixel(DEFAULT_MAX_SPEED, context);
    }

    /**
     * Elements are written in the fixed order Velocity, StillParticlesRemoval, Position.
     */
    void addToXml(XmlSerializer serializer) throws IOException {
        serializer.startTag(NAMESPACE, VELOCITY_TAG);
        addEnabledAttribute(serializer, velocityEnabled);
        serializer.endTag(NAMESPACE, VELOCITY_TAG);

        addTagWithEnabled(serializer, "StillParticlesRemoval", removeStillParticles);

        serializer.startTag(NAMESPACE, POSITION_TAG);
        addEnabledAttribute(serializer, positionEnabled);
        serializer.attribute(NAMESPACE, "min-speed", String.valueOf(Pixel.toDp(minSpeed, context)));
        serializer.attribute(NAMESPACE, "max-speed", String.valueOf(Pixel.toDp(maxSpeed, context)));
        serializer.endTag(NAMESPACE, POSITION_TAG);
    }

    void setMinSpeed(float pixelsPerSecond) {
        minSpeed = pixelsPerSecond;
    }

    void setMaxSpeed(float pixelsPerSecond) {
        maxSpeed = pixelsPerSecond;
    }

    void setVelocityEnabled(boolean enabled) {
        velocityEnabled = enabled;
    }

    void setRemoveStillParticles(boolean removeStillParticles) {
        this.removeStillParticles = removeStillParticles;
    }

    void setPositionEnabled(boolean positionEnabled) {
        this.positionEnabled = positionEnabled;
    }
}
