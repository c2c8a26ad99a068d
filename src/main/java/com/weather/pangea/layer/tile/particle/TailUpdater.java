/*
 * Writes the Tail element of the particle config, carrying the visible tail length and the spring
 * constant. It does so only while past positions are enabled.
 * ParticleConfigBuilder.setPastPositionCount toggles that flag through Updaters, using Data's
 * tracking state, so the tail appears only when past positions are recorded.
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

@NotThreadSafe
class TailUpdater {

    private static final int DEFAULT_LENGTH = 64;
    private static final double DEFAULT_SPRING_CONSTANT = 0.5;

    private static final String TAIL_TAG = "Tail";

    private final Context context;

    /**
     * Stored in pixels. The default is 64 dp converted with Dp.toPixel and rounded with
     * Math.round. setLength stores its value without rounding.
     */
    private float length;
    private boolean pastPositionsEnabled = true;
    private double springConstant = DEFAULT_SPRING_CONSTANT;

    TailUpdater(Context context) {
        this.context = checkNotNull(context, "context cannot be null");
        this.length = Math.round(Dp.toPixel(DEFAULT_LENGTH, context));
    }

    void addToXml(XmlSerializer serializer) throws IOException {
        // When disabled, no Tail element is written at all, rather than one with enabled="false"
        // as PositionUpdater does.
        if (pastPositionsEnabled) {
            serializer.startTag(NAMESPACE, TAIL_TAG);
            addEnabledAttribute(serializer, true);
            serializer.attribute(NAMESPACE, "visible-tail-length", String.valueOf(Pixel.toDp(length, context)));
            // Written as a raw double: 0.5 by default, or 0.9 once the windstream lines preset
            // sets it.
            serializer.attribute(NAMESPACE, "spring-constant", String.valueOf(springConstant));
            serializer.endTag(NAMESPACE, TAIL_TAG);
        }
    }

    void setPastPositionsEnabled(boolean pastPositionsEnabled) {
        this.pastPositionsEnabled = pastPositionsEnabled;
    }

    void setLength(float pixels) {
        length = pixels;
    }

    void setSpringConstant(double percentage) {
        springConstant = percentage;
    }
}
