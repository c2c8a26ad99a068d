/*
 * Writes the particle colour settings as two sibling XML elements. Temperature is enabled only
 * when the source is COLOR_CHANNEL. Color is always enabled and names the source, followed by
 * fixed colour and weight attributes. The source defaults to NONE and changes only through
 * setSource.
 */
package com.weather.pangea.layer.tile.particle;

import java.io.IOException;

import javax.annotation.concurrent.NotThreadSafe;

import org.xmlpull.v1.XmlSerializer;

import static com.weather.pangea.internal.Preconditions.checkNotNull;
import static com.weather.pangea.layer.tile.particle.ParticleColorSource.COLOR_CHANNEL;
import static com.weather.pangea.layer.tile.particle.ParticleColorSource.NONE;
import static com.weather.pangea.layer.tile.particle.ParticleConfigBuilder.NAMESPACE;
import static com.weather.pangea.layer.tile.particle.ParticleConfigBuilder.addEnabledAttribute;

@NotThreadSafe
class ColorUpdater {

    private static final String TEMPERATURE_TAG = "Temperature";
    private static final String COLOR_TAG = "Color";
    /**
     * Written as attribute text; the colour is always white at full alpha ("1.0" on every
     * channel), while the weights are 0 for red, green and blue and 1 for alpha.
     */
    private static final String MIN_COLOR = "0.0";
    private static final String MAX_COLOR = "1.0";

    private ParticleColorSource source = NONE;

    void addToXml(final XmlSerializer serializer) throws IOException {
        serializer.startTag(NAMESPACE, TEMPERATURE_TAG);
        addEnabledAttribute(serializer, isTemperatureRequired());
        serializer.endTag(NAMESPACE, TEMPERATURE_TAG);

        serializer.startTag(NAMESPACE, COLOR_TAG);
        addEnabledAttribute(serializer, true);

        // Writes the enum's string value, such as "speed", not its Java name.
        serializer.attribute(NAMESPACE, "source", source.getXmlValue());

        serializer.attribute(NAMESPACE, "color-r", MAX_COLOR);
        serializer.attribute(NAMESPACE, "color-g", MAX_COLOR);
        serializer.attribute(NAMESPACE, "color-b", MAX_COLOR);
        serializer.attribute(NAMESPACE, "color-a", MAX_COLOR);

        serializer.attribute(NAMESPACE, "weight-r", MIN_COLOR);
        serializer.attribute(NAMESPACE, "weight-g", MIN_COLOR);
        serializer.attribute(NAMESPACE, "weight-b", MIN_COLOR);
        serializer.attribute(NAMESPACE, "weight-a", MAX_COLOR);
        serializer.endTag(NAMESPACE, COLOR_TAG);
    }

    void setSource(final ParticleColorSource source) {
        this.source = checkNotNull(source, "colorSource cannot be null");
    }

    boolean isTemperatureRequired() {
        // COLOR_CHANNEL maps to the "temperature" XML value, which makes it the only source that
        // enables the Temperature element.
        return source == COLOR_CHANNEL;
    }
}
