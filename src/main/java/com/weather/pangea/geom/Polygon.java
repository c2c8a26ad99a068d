package com.weather.pangea.geom;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

import static com.weather.pangea.internal.Preconditions.checkArgument;
import static com.weather.pangea.internal.Preconditions.checkNotNull;

/**
 * A polygon made of closed rings: the first is the outline, any others are holes in it.
 */
@Immutable
public class Polygon {
    private final List<Polyline> rings;

    public Polygon(List<Polyline> rings) {
        checkNotNull(rings, "rings cannot be null");
        checkArgument(!rings.isEmpty(), "a polygon needs an outline");
        for (Polyline ring : rings) {
            checkArgument(ring.isClosed(), "polygon rings must be closed");
        }
        this.rings = Collections.unmodifiableList(new ArrayList<>(rings));
    }

    public List<Polyline> getRings() {
        return rings;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return rings.equals(((Polygon) o).rings);
    }

    @Override
    public int hashCode() {
        return rings.hashCode();
    }

    @Override
    public String toString() {
        return "Polygon{rings=" + rings + '}';
    }
}
