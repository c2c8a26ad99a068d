package com.weather.pangea.layer.overlay;

import com.weather.pangea.model.feature.Feature;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

/**
 * Decides whether a feature shows at a time: a feature with a valid time shows from its valid time less the valid
 * backwards span to its valid time plus the valid forwards span; a span not given has no limit.
 */
@Immutable
class FeatureValidator {
    @Nullable
    private final Long validBackwards;
    @Nullable
    private final Long validForwards;

    FeatureValidator(@Nullable Long validBackwards, @Nullable Long validForwards) {
        this.validBackwards = validBackwards;
        this.validForwards = validForwards;
    }

    boolean isValid(Feature feature, long time) {
        Long validTime = feature.getValidTime();
        if (validTime == null) {
            return true;
        }
        return (validBackwards == null || time >= validTime - validBackwards)
                && (validForwards == null || time <= validTime + validForwards);
    }
}
