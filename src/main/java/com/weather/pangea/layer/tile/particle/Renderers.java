/*
 * Builds the Renderer element, choosing between a Lines and a Quads shape from quadWidth alone:
 * zero or negative means lines, positive means quads. ParticleConfigBuilder.setLineWidth sets
 * quadWidth to 0 to select lines, and setQuadSize sets a positive width to select quads. Because
 * quadWidth starts at 0, a fresh instance renders lines. Sizes are stored in pixels and written
 * through Pixel.toDp. The default color and the fade value are written inside whichever shape is
 * chosen.
 */
package com.weather.pangea.layer.tile.particle;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.ColorInt;

import com.weather.pangea.util.measurements.Dp;
import com.weather.pangea.util.measurements.Pixel;

import java.io.IOException;

import javax.annotation.concurrent.NotThreadSafe;

import org.xmlpull.v1.XmlSerializer;

import static com.weather.pangea.internal.Preconditions.checkNotNull;
import static com.weather.pangea.layer.tile.particle.ParticleConfigBuilder.NAMESPACE;
import static com.weather.pangea.layer.tile.particle.ParticleConfigBuilder.addColorAttributes;

@NotThreadSafe
class Renderers {

    /**
     * Every channel is 0x80 = 128. addColorAttributes divides each by 255.0, giving about 0.502
     * for all four components.
     */
    private static final int DEFAULT_PARTICLE_COLOR = Color.argb(0x80, 0x80, 0x80, 0x80);
    private static final int DEFAULT_LINE_WIDTH = 1;

    private static final String XML_TAG = "Renderer";
    private static final String LINES_TAG = "Lines";
    private static final String QUADS_TAG = "Quads";
    private static final String DEFAULT_COLOR_TAG = "DefaultColor";
    private static final String LINE_WIDTH_TAG = "LineWidth";
    private static final String QUADS_EXTENT_TAG = "Extent";
    private static final String FADE_TAG = "Fade";

    private final Context context;

    private @ColorInt int particleColor = DEFAULT_PARTICLE_COLOR;
    private float lineWidth;
    /**
     * Defaults to 0, so lines are drawn until a positive width is set.
     */
    private float quadWidth;
    private float quadHeight;
    /**
     * Defaults to 0.0 until setFade is called; the builder's presets set it to 0.9 for lines and
     * 0.5 for sprites.
     */
    private double fade;

    Renderers(Context context) {
        this.context = checkNotNull(context, "context cannot be null");
        // The default width is 1 dp, converted to pixels here to match the units the setters use.
        lineWidth = Dp.toPixel(DEFAULT_LINE_WIDTH, context);
    }

    void addToXml(XmlSerializer serializer) throws IOException {
        serializer.startTag(NAMESPACE, XML_TAG);

        // quadWidth is the only switch between shapes. A leftover quadHeight has no effect while
        // quadWidth is 0.
        boolean drawingLines = quadWidth <= 0;
        String tag = drawingLines ? LINES_TAG : QUADS_TAG;
        serializer.startTag(NAMESPACE, tag);

        serializer.startTag(NAMESPACE, DEFAULT_COLOR_TAG);
        addColorAttributes(serializer, particleColor);
        serializer.endTag(NAMESPACE, DEFAULT_COLOR_TAG);
        if (drawingLines) {
            String lineWidthValue = String.valueOf(Pixel.toDp(lineWidth, context));
            serializer.startTag(NAMESPACE, LINE_WIDTH_TAG);
            // min and max get the same value, so every line has the one width.
            serializer.attribute(NAMESPACE, "min", lineWidthValue);
            serializer.attribute(NAMESPACE, "max", lineWidthValue);
            serializer.endTag(NAMESPACE, LINE_WIDTH_TAG);
        } else {
            serializer.startTag(NAMESPACE, QUADS_EXTENT_TAG);
            serializer.attribute(NAMESPACE, "value.x", String.valueOf(Pixel.toDp(quadWidth, context)));
            serializer.attribute(NAMESPACE, "value.y", String.valueOf(Pixel.toDp(quadHeight, context)));
            serializer.attribute(NAMESPACE, "useSpriteExtent", "false");
            serializer.endTag(NAMESPACE, QUADS_EXTENT_TAG);
        }
        // Fade is written after the size element in both branches, still inside the shape tag.
        serializer.startTag(NAMESPACE, FADE_TAG);
        serializer.attribute(NAMESPACE, "value", String.valueOf(fade));
        serializer.endTag(NAMESPACE, FADE_TAG);

        // Tags close in reverse order: first the shape tag, then Renderer.
        serializer.endTag(NAMESPACE, tag);
        serializer.endTag(NAMESPACE, XML_TAG);
    }

    void setLineWidth(float pixels) {
        lineWidth = pixels;
    }

    void setQuadWidth(float pixels) {
        quadWidth = pixels;
    }

    void setQuadHeight(float pixels) {
        quadHeight = pixels;
    }

    void setFade(double percent) {
        fade = percent;
    }

    void setParticleColor(@ColorInt int color) {
        particleColor = color;
    }
}
