/*
 * Holds the particle emission rate, 0.5 by default, and writes it as an EmissionRate element whose
 * value is the rate times 1000, so 0.5 becomes "500.0".
 */
package com.weather.pangea.layer.tile.particle;

import java.io.IOException;

import javax.annotation.concurrent.NotThreadSafe;

import org.xmlpull.v1.XmlSerializer;

import static com.weather.pangea.layer.tile.particle.ParticleConfigBuilder.NAMESPACE;

@NotThreadSafe
class EmissionRate {

    private static final String XML_TAG = "EmissionRate";
    private static final float DEFAULT_RATE = 0.5f;

    private double rate = DEFAULT_RATE;

    void addToXml(final XmlSerializer serializer) throws IOException {
        serializer.startTag(NAMESPACE, XML_TAG);
        serializer.attribute(NAMESPACE, "value", String.valueOf(rate * 1000));
        serializer.endTag(NAMESPACE, XML_TAG);
    }

    void setRate(final double rate) {
        this.rate = rate;
    }
}
