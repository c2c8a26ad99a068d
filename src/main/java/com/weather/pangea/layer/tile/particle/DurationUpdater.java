/*
 * Writes particle lifetime settings as a Duration element, giving maxDuration in seconds, and a
 * Fade element whose four attributes are fractions of that lifetime. Durations are held in
 * milliseconds: the default lifetime is 3000 ms, with 300 ms each for fade-in and fade-out.
 */
package com.weather.pangea.layer.tile.particle;

import java.io.IOException;

import javax.annotation.concurrent.NotThreadSafe;

import org.xmlpull.v1.XmlSerializer;

import static com.weather.pangea.layer.tile.particle.ParticleConfigBuilder.NAMESPACE;
import static com.weather.pangea.layer.tile.particle.ParticleConfigBuilder.addEnabledAttribute;

@NotThreadSafe
class DurationUpdater {

    private static final String XML_TAG = "Duration";
    private static final String FADE_TAG = "Fade";
    private static final long DEFAULT_DURATION = 3000;
    private static final double MILLISECONDS_IN_SECOND = 1000.0;

    private long duration = DEFAULT_DURATION;
    private long fadeInDuration = DEFAULT_DURATION / 10;
    private long fadeOutDuration = DEFAULT_DURATION / 10;

    void addToXml(final XmlSerializer serializer) throws IOException {
        serializer.startTag(NAMESPACE, XML_TAG);

        // A non-positive duration disables the Duration element and also the Fade element.
        final boolean found = duration > 0;
        addEnabledAttribute(serializer, found);

        // Converts milliseconds to seconds with double division, so 3000 is written as "3.0".
        serializer.attribute(NAMESPACE, "maxDuration", String.valueOf(duration / MILLISECONDS_IN_SECOND));
        serializer.endTag(NAMESPACE, XML_TAG);

        serializer.startTag(NAMESPACE, FADE_TAG);
        addEnabledAttribute(serializer, found && (fadeInDuration > 0 || fadeOutDuration > 0));

        serializer.attribute(NAMESPACE, "fade-in-from", "0.0");
        // Fade-in runs from 0 to fadeIn/duration, so 300/3000 gives 0.1. Fade-out runs from 1
        // minus its fraction up to 1, so 0.9 to 1.0. A non-positive fade writes the neutral end of
        // the range instead.
        serializer.attribute(NAMESPACE, "fade-in-to", fadeInDuration > 0 ? String.valueOf(getFadePercentage(fadeInDuration)) : "0.0");
        serializer.attribute(NAMESPACE, "fade-out-from", fadeOutDuration > 0 ? String.valueOf(1 - getFadePercentage(fadeOutDuration)) : "1.0");
        serializer.attribute(NAMESPACE, "fade-out-to", "1.0");
        serializer.endTag(NAMESPACE, FADE_TAG);
    }

    void setDuration(final long duration) {
        this.duration = duration;
    }

    void setFadeInDuration(final long fadeInDuration) {
        this.fadeInDuration = fadeInDuration;
    }

    void setFadeOutDuration(final long fadeOutDuration) {
        this.fadeOutDuration = fadeOutDuration;
    }

    /**
     * Capped at 1, so a fade longer than the lifetime spans all of it; for example, 5000 ms
     * against 3000 ms gives 1.
     */
    private double getFadePercentage(final double fadeDuration) {
        return Math.min(1, fadeDuration / duration);
    }
}
