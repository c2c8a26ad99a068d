/*
 * Choices for what drives particle colour, each carrying the string written into the Color
 * element's source attribute.
 */
package com.weather.pangea.layer.tile.particle;

import javax.annotation.concurrent.Immutable;

@Immutable
enum ParticleColorSource {

    NONE("none"),
    COLOR_CHANNEL("temperature"),
    PROGRESS("progress"),
    SPEED("speed");

    private final String xmlValue;

    ParticleColorSource(final String xmlValue) {
        this.xmlValue = xmlValue;
    }

    String getXmlValue() {
        return xmlValue;
    }
}
