package com.weather.pangea.model.feature;

import com.weather.pangea.geom.LatLng;
import com.weather.pangea.geom.LatLngBounds;
import com.weather.pangea.layer.Layer;
import com.weather.pangea.util.ObjectUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * A geographic feature: a geometry with an optional id, valid time and properties, such as a storm report or a
 * warning polygon. The layer that shows a feature sets itself and the value its {@code FeatureComputer} works out
 * for it. Two features are equal when they are of one kind with the same id, valid time and geometry.
 */
@NotThreadSafe
public abstract class Feature {
    private static final double FULL_CIRCLE = 360.0;

    @Nullable
    private final String id;
    @Nullable
    private final Long validTime;
    private final Map<String, Object> properties;
    @Nullable
    private Object computed;
    @Nullable
    private Layer layer;

    protected Feature(@Nullable String id, Map<String, Object> properties, @Nullable Long validTime) {
        this.id = id;
        this.validTime = validTime;
        this.properties = new HashMap<>(properties);
    }

    @CheckForNull
    public String getId() {
        return id;
    }

    @CheckForNull
    public Long getValidTime() {
        return validTime;
    }

    public Map<String, Object> getProperties() {
        return Collections.unmodifiableMap(properties);
    }

    /**
     * Adds properties, e.g. the details fetched for the feature, replacing those of the same name.
     */
    public void addProperties(Map<String, Object> newProperties) {
        properties.putAll(newProperties);
    }

    @CheckForNull
    public Object getComputed() {
        return computed;
    }

    public void setComputed(@Nullable Object computed) {
        this.computed = computed;
    }

    @CheckForNull
    public Layer getLayer() {
        return layer;
    }

    public void setLayer(@Nullable Layer layer) {
        this.layer = layer;
    }

    /**
     * @return the bounds of the geometry; a geometry made continuous across the date line gives bounds that cross it
     */
    public abstract LatLngBounds getBounds();

    public boolean intersects(LatLngBounds bounds) {
        return getBounds().intersects(bounds);
    }

    protected abstract Object getGeometry();

    protected static LatLngBounds getBounds(List<LatLng> points) {
        double south = Double.MAX_VALUE;
        double north = -Double.MAX_VALUE;
        double west = Double.MAX_VALUE;
        double east = -Double.MAX_VALUE;
        for (LatLng point : points) {
            south = Math.min(south, point.getLatitude());
            north = Math.max(north, point.getLatitude());
            west = Math.min(west, point.getLongitude());
            east = Math.max(east, point.getLongitude());
        }
        if (east - west >= FULL_CIRCLE) {
            return new LatLngBounds(new LatLng(south, -FULL_CIRCLE / 2), new LatLng(north, FULL_CIRCLE / 2));
        }
        return new LatLngBounds(LatLng.makeValid(south, west), LatLng.makeValid(north, east));
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Feature that = (Feature) o;
        return ObjectUtils.equalsWithNull(id, that.id) && ObjectUtils.equalsWithNull(validTime, that.validTime)
                && getGeometry().equals(that.getGeometry());
    }

    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (validTime != null ? validTime.hashCode() : 0);
        return 31 * result + getGeometry().hashCode();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{id=" + id + ", validTime=" + validTime + ", geometry=" + getGeometry() + '}';
    }
}
