package com.weather.pangea.model.feature;

import com.weather.pangea.internal.Preconditions;

import java.util.Collections;
import java.util.Map;

import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * The id, properties and valid time that every feature builder sets.
 */
@NotThreadSafe
abstract class AbstractFeatureBuilder<BuilderT extends AbstractFeatureBuilder<BuilderT>> {
    @Nullable
    String id;
    @Nullable
    Long validTime;
    Map<String, Object> properties = Collections.emptyMap();

    public BuilderT setId(@Nullable String id) {
        this.id = id;
        return getThis();
    }

    public BuilderT setValidTime(@Nullable Long validTime) {
        this.validTime = validTime;
        return getThis();
    }

    public BuilderT setProperties(Map<String, Object> properties) {
        this.properties = Preconditions.checkNotNull(properties, "properties cannot be null");
        return getThis();
    }

    abstract BuilderT getThis();

    public abstract Feature build();
}
