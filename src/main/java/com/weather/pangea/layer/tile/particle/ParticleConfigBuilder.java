package com.weather.pangea.layer.tile.particle;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.RestrictTo;
import android.support.annotation.VisibleForTesting;

import com.weather.pangea.util.measurements.Dp;

import java.io.IOException;
import java.io.StringWriter;

import javax.annotation.concurrent.NotThreadSafe;

import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

import static android.support.annotation.RestrictTo.Scope.LIBRARY;
import static com.weather.pangea.internal.Preconditions.checkArgument;
import static com.weather.pangea.layer.tile.particle.ParticleColorSource.COLOR_CHANNEL;

/**
 * Internal- Builder for generating xml configs for particle systems
 */
@RestrictTo(LIBRARY)
@NotThreadSafe
public class ParticleConfigBuilder {

    /**
     * A null namespace makes the serializer write tags and attributes with no namespace prefix.
     */
    static final String NAMESPACE = null;

    private static final String XML_TAG = "ParticleSystem";

    /**
     * Durations are in milliseconds and emission rates in particles per millisecond. At 1.0
     * particle per millisecond over a 4000 ms life, about 4000 particles are alive at once, which
     * matches the line cap.
     */
    private static final int LINES_DURATION = 4000;
    private static final double LINE_EMISSION_RATE = 1.0;
    private static final int LINES_MAX_PARTICLE_COUNT = 4000;
    private static final double LINE_TAIL_FADE = 0.9;
    private static final double LINE_SPRING_CONSTANT = 0.9;

    /**
     * At 0.16 particles per millisecond over a 5000 ms life, about 0.16 * 5000 = 800 particles are
     * alive at once, which matches the sprite cap.
     */
    private static final int SPRITE_DURATION = 5000;
    private static final double SPRITE_EMISSION_RATE = 0.16;
    private static final int SPRITE_MAX_PARTICLE_COUNT = 800;
    private static final double SPRITE_TAIL_FADE = 0.5;

    /**
     * Windstream speeds are in dp per second and are converted to pixels before they reach
     * setSpeedRange.
     */
    private static final int MINIMUM_WINDSTREAM_SPEED = 1;
    private static final int MAXIMUM_WINDSTREAM_SPEED = 400;
    /**
     * Each color channel from 0 to 255 is scaled into 0..1; for example 0x80 (128) becomes 128 /
     * 255, about 0.502.
     */
    private static final double MAX_COLOR_CHANNEL = 255.0;

    private final EmissionRate emissionRate;
    private final CameraView cameraView;
    private final Data data;
    private final Renderers renderers;
    private final Updaters updaters;
    private final Generators generators;

    /**
     * Creates a new builder with the given context
     *
     * @param context The current context
     */
    public ParticleConfigBuilder(Context context) {
        // Updaters and Renderers keep the context so they can convert their pixel values back to
        // dp when writing.
        updaters = new Updaters(context);
        renderers = new Renderers(context);
        emissionRate = new EmissionRate();
        cameraView = new CameraView();
        data = new Data();
        generators = new Generators();
    }

    /**
     * Lets tests inject each config section directly.
     */
    @VisibleForTesting
    ParticleConfigBuilder(EmissionRate emissionRate,
            CameraView cameraView,
            Data data,
            Generators initializers,
            Updaters updaters,
            Renderers renderers) {
        this.emissionRate = emissionRate;
        this.cameraView = cameraView;
        this.data = data;
        this.generators = initializers;
        this.updaters = updaters;
        this.renderers = renderers;
    }

    /**
     * Creates a new builder with the given context pre-configured for wind streamlines. Some default
     * settings have already been applied. Particles fade in and out, are colored by the color
     * channel, and render as lines.
     *
     * @param context The current context
     */
    public  static ParticleConfigBuilder builderForWindstreamLines(Context context) {
        // The width is 4 dp, converted because the builder setters take pixels.
        float defaultWidth = Dp.toPixel(4, context);
        return new ParticleConfigBuilder(context)
                .setTailFade(LINE_TAIL_FADE)
                .setEmissionRate(LINE_EMISSION_RATE)
                .setMaxNumberOfParticles(LINES_MAX_PARTICLE_COUNT)
                .setDuration(LINES_DURATION)
                .setFadeInDuration(LINES_DURATION / 2)
                .setFadeOutDuration(LINES_DURATION / 2)
                .setSpringConstant(LINE_SPRING_CONSTANT)
                .setSpeedRange(Dp.toPixel(MINIMUM_WINDSTREAM_SPEED, context),
                        Dp.toPixel(MAXIMUM_WINDSTREAM_SPEED, context))
                .setColorSource(COLOR_CHANNEL)
                .setLineWidth(defaultWidth);
    }

    /**
     * Creates a new builder with the given context pre-configured for wind streams. Some default
     * settings have already been applied. Particles fade in and out, do not contain trails, are
     * colored by the color channel, and render as small squares.
     *
     * @param context The current context
     */
    public static ParticleConfigBuilder builderForWindstreamSprites(Context context) {
        // Passing 0 past positions also switches the tail in the generators and updaters through
        // setPastPositionCount.
        float defaultWidth = Dp.toPixel(8, context);
        return new ParticleConfigBuilder(context)
                .setTailFade(SPRITE_TAIL_FADE)
                .setPastPositionCount(0)
                .setEmissionRate(SPRITE_EMISSION_RATE)
                .setMaxNumberOfParticles(SPRITE_MAX_PARTICLE_COUNT)
                .setDuration(SPRITE_DURATION)
                .setFadeInDuration(SPRITE_DURATION / 2)
                .setFadeOutDuration(SPRITE_DURATION / 2)
                .setColorSource(COLOR_CHANNEL)
                .setSpeedRange(Dp.toPixel(MINIMUM_WINDSTREAM_SPEED, context),
                        Dp.toPixel(MAXIMUM_WINDSTREAM_SPEED, context))
                .setQuadSize(defaultWidth, defaultWidth);
    }

    /**
     * Generates the particle system config with the current values
     *
     * @return The particle config
     */
    public String build() {
        try {
            StringWriter sw = new StringWriter();
            XmlSerializer serializer = XmlPullParserFactory.newInstance().newSerializer();
            serializer.setOutput(sw);
            // The sections are written in a fixed order under one ParticleSystem root, and that
            // order is the order in the output.
            serializer.startDocument("UTF-8", true);
            serializer.startTag(NAMESPACE, XML_TAG);
            emissionRate.addToXml(serializer);
            cameraView.addToXml(serializer);
            data.addToXml(serializer);
            generators.addToXml(serializer);
            updaters.addToXml(serializer);
            renderers.addToXml(serializer);
            serializer.endTag(NAMESPACE, XML_TAG);
            serializer.endDocument();
            return sw.toString();
        } catch (IOException | XmlPullParserException e) {
            // Serializer failures are rethrown unchecked so that callers of build need no checked
            // exception handling.
            throw new IllegalStateException("Unable to generate config", e);
        }
    }

    /**
     * Sets the particle rendered as a quad with the given width and height
     *
     * @param width The width in pixels
     * @param height The height in pixels
     * @return This builder
     */
    public ParticleConfigBuilder setQuadSize(float width, float height) {
        // Both sides must be positive because Renderers treats a width of 0 or less as line mode.
        checkArgument(width > 0, "quad width must be greater than 0");
        checkArgument(height > 0, "quad height must be greater than 0");

        renderers.setQuadWidth(width);
        renderers.setQuadHeight(height);
        return this;
    }

    /**
     * Sets the particle rendered as a line with the given width
     *
     * @param width The width in pixels
     * @return This builder
     */
    public ParticleConfigBuilder setLineWidth(float width) {
        checkArgument(width > 0);

        renderers.setLineWidth(width);
        // Zeroing the quad width switches Renderers to lines. Between setLineWidth and
        // setQuadSize, whichever is called last decides the render mode.
        renderers.setQuadWidth(0f);
        return this;
    }

    /**
     * Sets the source for color
     *
     * @param source The source for the particle color
     * @return This builder
     */
    public ParticleConfigBuilder setColorSource(ParticleColorSource source) {
        updaters.setColorSource(source);
        // Temperature data is turned on or off to match whether the new color source needs it, so
        // the two stay in step.
        data.setTemperatureEnabled(updaters.isTemperatureRequired());
        return this;
    }

    /**
     * Sets how long each particle should remain on screen
     *
     * @param milliseconds The length in milliseconds
     * @return This builder
     */
    public ParticleConfigBuilder setDuration(long milliseconds) {
        updaters.setDuration(milliseconds);
        return this;
    }

    /**
     * Sets the rate particles are created on each update cycle.
     *
     * @param particlesPerMillisecond The number of particles to be created per millisecond
     * @return This builder
     */
    public ParticleConfigBuilder setEmissionRate(double particlesPerMillisecond) {
        emissionRate.setRate(particlesPerMillisecond);
        return this;
    }

    /**
     * Sets the number of particles that should remain in memory. Low numbers yield fewer particles
     * on screen but with less resource usage.
     *
     * @param particles The number of particles allowed in memory
     * @return This builder
     */
    public ParticleConfigBuilder setMaxNumberOfParticles(int particles) {
        data.setMaxParticleCount(particles);
        return this;
    }

    /**
     * Sets the amount of time a particle should take to fade in.
     *
     * @param milliseconds The number of milliseconds to fade in
     * @return This builder
     */
    public ParticleConfigBuilder setFadeInDuration(long milliseconds) {
        updaters.setFadeInDuration(milliseconds);
        return this;
    }

    /**
     * Sets the amount of time a particle should take to fade out
     *
     * @param milliseconds The number of milliseconds to fade out
     * @return This builder
     */
    public ParticleConfigBuilder setFadeOutDuration(long milliseconds) {
        updaters.setFadeOutDuration(milliseconds);
        return this;
    }

    /**
     * Sets how many frames back should the shader record to create a trail effect.
     *
     * @param count The number of frames back to interpolate
     * @return This builder
     */
    public ParticleConfigBuilder setPastPositionCount(int count) {
        data.setPastPositionCount(count);
        // Generators and updaters get the same flag so that tail generation and tail updating stay
        // consistent.
        boolean trackingPastPositions = data.isTrackingPastPositions();
        generators.setPastPositionsEnabled(trackingPastPositions);
        updaters.setPastPositionsEnabled(trackingPastPositions);
        return this;
    }

    /**
     * Sets the spring percentage when connecting past positions. If set to 1, the trail will closely
     * follow the past positions, and if set to 0, the resulting trail will be a straight line from
     * the current position and the historical position.
     *
     * @param constant The spring percentage
     * @return This builder
     */
    public ParticleConfigBuilder setSpringConstant(double constant) {
        updaters.setSpringConstant(constant);
        return this;
    }

    /**
     * Sets how fast the particle trail should fade. Acts as a multiplier for the alpha at each frame,
     * so a value of 0.9 means that the alpha of the trail will drop by 10% each frame.
     *
     * @param fade The percentage the trail should fade each frame
     * @return This builder
     */
    public ParticleConfigBuilder setTailFade(double fade) {
        renderers.setFade(fade);
        return this;
    }

    /**
     * Sets the minimum and maximum speeds of the particles
     *
     * @param min The minimum speed in pixels per second
     * @param max The maximum speed in pixels per second
     * @return This builder
     */
    public ParticleConfigBuilder setSpeedRange(float min, float max) {
        // The minimum must be above zero. An equal minimum and maximum is allowed and gives a
        // single fixed speed.
        checkArgument(min > 0, "minimum speed must be positive");
        checkArgument(max >= min, "maximum speed must be greater than or equal to minimum speed");
        updaters.setMinSpeed(min);
        updaters.setMaxSpeed(max);
        return this;
    }

    /**
     * Writes an empty element that has only an enabled attribute, for example
     * StillParticlesRemoval with enabled="true".
     */
    static void addTagWithEnabled(XmlSerializer serializer, String name, boolean enabled)
            throws IOException {
        serializer.startTag(NAMESPACE, name);
        addEnabledAttribute(serializer, enabled);
        serializer.endTag(NAMESPACE, name);
    }

    static void addEnabledAttribute(XmlSerializer serializer, boolean enabled) throws IOException {
        serializer.attribute(NAMESPACE, "enabled", String.valueOf(enabled));
    }

    /**
     * Writes the color as RGBA in value.x through value.w, each scaled to 0..1.
     */
    static void addColorAttributes(XmlSerializer serializer, @ColorInt int color)
            throws IOException {
        serializer.attribute(NAMESPACE, "value.x", String.valueOf(Color.red(color) / MAX_COLOR_CHANNEL));
        serializer
                .attribute(NAMESPACE, "value.y", String.valueOf(Color.green(color) / MAX_COLOR_CHANNEL));
        serializer
                .attribute(NAMESPACE, "value.z", String.valueOf(Color.blue(color) / MAX_COLOR_CHANNEL));
        serializer
                .attribute(NAMESPACE, "value.w", String.valueOf(Color.alpha(color) / MAX_COLOR_CHANNEL));
    }
}
