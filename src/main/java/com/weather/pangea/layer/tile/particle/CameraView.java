/*
 * Holds the camera-following settings for the particle configuration and writes them as a
 * FollowCameraView XML element. When following is on, a nested ClippingRegion element is added.
 * That element is enabled only when a region other than WORLD has been set; otherwise zero-size
 * bounds are written and marked disabled. The setters only store values, and addToXml reads them
 * at serialization time.
 */
package com.weather.pangea.layer.tile.particle;

import com.weather.pangea.geom.LatLng;
import com.weather.pangea.geom.LatLngBounds;

import java.io.IOException;

import javax.annotation.concurrent.NotThreadSafe;

import org.xmlpull.v1.XmlSerializer;

import static com.weather.pangea.geom.LatLngBounds.WORLD;
import static com.weather.pangea.internal.Preconditions.checkNotNull;
import static com.weather.pangea.layer.tile.particle.ParticleConfigBuilder.NAMESPACE;
import static com.weather.pangea.layer.tile.particle.ParticleConfigBuilder.addEnabledAttribute;

@NotThreadSafe
class CameraView {

    private static final String XML_TAG = "FollowCameraView";
    private static final String CLIPPING_REGION_TAG = "ClippingRegion";
    /**
     * A zero-size box written in place of WORLD, so the disabled ClippingRegion still carries all
     * four coordinate attributes.
     */
    private static final LatLngBounds DISABLED_CLIPPING_BOUNDS = new LatLngBounds(new LatLng(0.0, 0.0), new LatLng(0.0, 0.0));

    private boolean followCamera = true;
    private LatLngBounds clippingRegion = WORLD;

    void addToXml(final XmlSerializer serializer) throws IOException {
        serializer.startTag(NAMESPACE, XML_TAG);

        addEnabledAttribute(serializer, followCamera);

        if (followCamera) {
            // WORLD is the default and means no clipping, so explicitly setting WORLD cannot be
            // told apart from never setting a region.
            final boolean alreadySet = !clippingRegion.equals(WORLD);
            final LatLngBounds region = alreadySet ? clippingRegion : DISABLED_CLIPPING_BOUNDS;
            serializer.startTag(NAMESPACE, CLIPPING_REGION_TAG);
            addEnabledAttribute(serializer, alreadySet);
            addBoundsAttributes(serializer, region);
            serializer.endTag(NAMESPACE, CLIPPING_REGION_TAG);
        }

        serializer.endTag(NAMESPACE, XML_TAG);
    }

    /**
     * Packs the bounds into four components: x is the west longitude, y the north latitude, z the
     * east longitude and w the south latitude.
     */
    private void addBoundsAttributes(final XmlSerializer serializer, final LatLngBounds region) throws IOException {
        serializer.attribute(NAMESPACE, "value.x", String.valueOf(region.getSouthWest().getLongitude()));
        serializer.attribute(NAMESPACE, "value.y", String.valueOf(region.getNorthEast().getLatitude()));
        serializer.attribute(NAMESPACE, "value.z", String.valueOf(region.getNorthEast().getLongitude()));
        serializer.attribute(NAMESPACE, "value.w", String.valueOf(region.getSouthWest().getLatitude()));
    }

    void setClippingRegion(final LatLngBounds clippingRegion) {
        this.clippingRegion = checkNotNull(clippingRegion, "clippingRegion cannot be null");
    }

    void setFollowCamera(final boolean followCamera) {
        this.followCamera = followCamera;
    }
}
