/*
 * Writes the particle generator settings as a Generators element with RandomPosition and
 * PastPosition children. RandomPosition describes the spawn area as a center point plus half-width
 * and half-height extents taken from positionBounds. When the bounds are null, it is written
 * disabled with no children. By default the bounds are those of tile (0,0,0) and past positions
 * are on.
 */
package com.weather.pangea.layer.tile.particle;

import com.weather.pangea.geom.LatLng;
import com.weather.pangea.geom.LatLngBounds;
import com.weather.pangea.geom.Tile;

import java.io.IOException;

import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

import org.xmlpull.v1.XmlSerializer;

import static com.weather.pangea.layer.tile.particle.ParticleConfigBuilder.NAMESPACE;
import static com.weather.pangea.layer.tile.particle.ParticleConfigBuilder.addEnabledAttribute;

@NotThreadSafe
class Generators {

    private static final String GENERATORS_TAG = "Generators";
    private static final String RANDOM_POSITION_TAG = "RandomPosition";
    private static final String RANDOM_POSITION_CENTER_TAG = "Center";
    private static final String RANDOM_POSITION_EXTENT_TAG = "Extent";
    private static final String PAST_POSITION_TAG = "PastPosition";
    /**
     * The bounds of the zoom-zero tile, used as the default spawn area.
     */
    private static final LatLngBounds DEFAULT_POSITION_BOUNDS = Tile.fromCoordinates(0, 0, 0).getBounds();

    @Nullable
    private LatLngBounds positionBounds = DEFAULT_POSITION_BOUNDS;
    private boolean pastPositionsEnabled = true;

    void addToXml(final XmlSerializer serializer) throws IOException {
        serializer.startTag(NAMESPACE, GENERATORS_TAG);

        serializer.startTag(NAMESPACE, RANDOM_POSITION_TAG);
        // Null bounds switch off random positioning; the tag is still written so the element
        // always has both children.
        if (positionBounds == null) {
            serializer.attribute(NAMESPACE, "enabled", "false");
        } else {
            serializer.attribute(NAMESPACE, "enabled", "true");
            serializer.startTag(NAMESPACE, RANDOM_POSITION_CENTER_TAG);
            final LatLng center = positionBounds.getCenter();
            serializer.attribute(NAMESPACE, "value.x", String.valueOf(center.getLongitude()));
            serializer.attribute(NAMESPACE, "value.y", String.valueOf(center.getLatitude()));
            serializer.endTag(NAMESPACE, RANDOM_POSITION_CENTER_TAG);

            serializer.startTag(NAMESPACE, RANDOM_POSITION_EXTENT_TAG);
            // The extent is half the width and height, so the center plus or minus the extent
            // gives back the box; a box 40 wide and 20 tall gives 20 and 10.
            serializer.attribute(NAMESPACE, "value.x", String.valueOf(positionBounds.getWidth() / 2.0));
            serializer.attribute(NAMESPACE, "value.y", String.valueOf(positionBounds.getHeight() / 2.0));
            serializer.endTag(NAMESPACE, RANDOM_POSITION_EXTENT_TAG);
        }
        serializer.endTag(NAMESPACE, RANDOM_POSITION_TAG);

        serializer.startTag(NAMESPACE, PAST_POSITION_TAG);
        addEnabledAttribute(serializer, pastPositionsEnabled);
        serializer.endTag(NAMESPACE, PAST_POSITION_TAG);

        serializer.endTag(NAMESPACE, GENERATORS_TAG);
    }

    void setPositionBounds(@Nullable final LatLngBounds positionBounds) {
        this.positionBounds = positionBounds;
    }

    void setPastPositionsEnabled(final boolean pastPositionsEnabled) {
        this.pastPositionsEnabled = pastPositionsEnabled;
    }
}
