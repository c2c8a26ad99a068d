/*
 * Groups the duration, position, color and tail updaters under one Updaters element. It forwards
 * each ParticleConfigBuilder setting to the child that owns it. ParticleConfigBuilder.build calls
 * addToXml after the generators and before the renderers. The children hold all the state; this
 * class only routes calls to them and fixes their write order.
 */
package com.weather.pangea.layer.tile.particle;

import android.content.Context;
import android.support.annotation.VisibleForTesting;

import java.io.IOException;

import javax.annotation.concurrent.NotThreadSafe;

import org.xmlpull.v1.XmlSerializer;

import static com.weather.pangea.layer.tile.particle.ParticleConfigBuilder.NAMESPACE;

@NotThreadSafe
public class Updaters {

    private static final String XML_TAG = "Updaters";

    private final DurationUpdater duration;
    private final ColorUpdater color;
    private final PositionUpdater position;
    private final TailUpdater tail;

    /**
     * PositionUpdater and TailUpdater need the context to convert pixel values, so both receive
     * it; the other two do not.
     */
    Updaters(Context context) {
        this.duration = new DurationUpdater();
        this.color = new ColorUpdater();
        this.position = new PositionUpdater(context);
        this.tail = new TailUpdater(context);
    }

    /**
     * Lets tests inject child updaters and check the routing and write order.
     */
    @VisibleForTesting
    Updaters(DurationUpdater durationUpdater,
            ColorUpdater colorUpdater,
            PositionUpdater positionUpdater,
            TailUpdater tailUpdater) {
        this.duration = durationUpdater;
        this.color = colorUpdater;
        this.position = positionUpdater;
        tail = tailUpdater;
    }

    /**
     * Children are written in the order duration, position, color, tail. The tail element may be
     * absent when past positions are disabled.
     */
    void addToXml(XmlSerializer serializer) throws IOException {
        serializer.startTag(NAMESPACE, XML_TAG);

        duration.addToXml(serializer);
        position.addToXml(serializer);
        color.addToXml(serializer);
        tail.addToXml(serializer);

        serializer.endTag(NAMESPACE, XML_TAG);
    }

    void setDuration(long milliseconds) {
        duration.setDuration(milliseconds);
    }

    void setFadeInDuration(long milliseconds) {
        duration.setFadeInDuration(milliseconds);
    }

    void setFadeOutDuration(long milliseconds) {
        duration.setFadeOutDuration(milliseconds);
    }

    void setColorSource(ParticleColorSource source) {
        color.setSource(source);
    }

    /**
     * ParticleConfigBuilder calls this right after setColorSource to turn Data's temperature
     * channel on or off. Queried before the source changes, it would reflect the old source.
     */
    boolean isTemperatureRequired() {
        return color.isTemperatureRequired();
    }

    void setMinSpeed(float pixelsPerSecond) {
        position.setMinSpeed(pixelsPerSecond);
    }

    void setMaxSpeed(float pixelsPerSecond) {
        position.setMaxSpeed(pixelsPerSecond);
    }

    void setVelocityEnabled(boolean enabled) {
        position.setVelocityEnabled(enabled);
    }

    void setPositionEnabled(boolean enabled) {
        position.setPositionEnabled(enabled);
    }

    void setRemoveStillParticles(boolean removeStillParticles) {
        position.setRemoveStillParticles(removeStillParticles);
    }

    /**
     * The builder passes the same flag to Generators, so both follow Data.isTrackingPastPositions.
     */
    void setPastPositionsEnabled(boolean enabled) {
        tail.setPastPositionsEnabled(enabled);
    }

    void setTailLength(float pixels) {
        tail.setLength(pixels);
    }

    /**
     * Has no effect on the output while past positions are disabled, since the tail element is
     * then omitted.
     */
    void setSpringConstant(double percentage) {
        tail.setSpringConstant(percentage);
    }
}
