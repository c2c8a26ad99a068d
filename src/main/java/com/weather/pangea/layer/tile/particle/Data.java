/*
 * Describes the per-particle data written as a Data element: a capacity attribute and an
 * Attributes element listing which particle attributes are enabled. A PastPosition entry with its
 * count is added when past positions are tracked. The defaults are a capacity of 1500, scale off,
 * colour, velocity and temperature on, and 8 past positions.
 */
package com.weather.pangea.layer.tile.particle;

import java.io.IOException;

import javax.annotation.concurrent.NotThreadSafe;

import org.xmlpull.v1.XmlSerializer;

import static com.weather.pangea.layer.tile.particle.ParticleConfigBuilder.NAMESPACE;
import static com.weather.pangea.layer.tile.particle.ParticleConfigBuilder.addEnabledAttribute;
import static com.weather.pangea.layer.tile.particle.ParticleConfigBuilder.addTagWithEnabled;

@NotThreadSafe
class Data {

    private static final String XML_TAG = "Data";
    private static final String ATTRIBUTES_TAG = "Attributes";
    private static final String PAST_POSITION_TAG = "PastPosition";
    private static final int DEFAULT_MAX_PARTICLE_COUNT = 1500;

    private int maxParticleCount = DEFAULT_MAX_PARTICLE_COUNT;
    /**
     * Left at the Java default of false, so scale is the only attribute disabled by default.
     */
    private boolean scaleEnabled;
    private boolean colorEnabled = true;
    private boolean velocityEnabled = true;
    private boolean temperatureEnabled = true;
    private int pastPositionCount = 8;

    void addToXml(final XmlSerializer serializer) throws IOException {
        serializer.startTag(NAMESPACE, XML_TAG);
        // The capacity is maxParticleCount written as text; the setter does not range-check it.
        serializer.attribute(NAMESPACE, "capacity", String.valueOf(maxParticleCount));

        serializer.startTag(NAMESPACE, ATTRIBUTES_TAG);

        addTagWithEnabled(serializer, "Scale", scaleEnabled);
        addTagWithEnabled(serializer, "Color", colorEnabled);
        addTagWithEnabled(serializer, "Velocity", velocityEnabled);
        addTagWithEnabled(serializer, "Temperature", temperatureEnabled);

        // When tracking is off, PastPosition is left out entirely rather than written as disabled.
        if (isTrackingPastPositions()) {
            serializer.startTag(NAMESPACE, PAST_POSITION_TAG);
            addEnabledAttribute(serializer, true);
            serializer.attribute(NAMESPACE, "count", String.valueOf(pastPositionCount));
            serializer.endTag(NAMESPACE, PAST_POSITION_TAG);
        }

        serializer.endTag(NAMESPACE, ATTRIBUTES_TAG);
        serializer.endTag(NAMESPACE, XML_TAG);
    }

    void setMaxParticleCount(final int maxParticleCount) {
        this.maxParticleCount = maxParticleCount;
    }

    void setScaleEnabled(final boolean scaleEnabled) {
        this.scaleEnabled = scaleEnabled;
    }

    void setColorEnabled(final boolean colorEnabled) {
        this.colorEnabled = colorEnabled;
    }

    void setVelocityEnabled(final boolean velocityEnabled) {
        this.velocityEnabled = velocityEnabled;
    }

    void setTemperatureEnabled(final boolean temperatureEnabled) {
        this.temperatureEnabled = temperatureEnabled;
    }

    void setPastPositionCount(final int pastPositionCount) {
        this.pastPositionCount = pastPositionCount;
    }

    boolean isTrackingPastPositions() {
        // Only a positive count counts as tracking; setting 0 or a negative value turns past
        // positions off.
        return pastPositionCount > 0;
    }
}
