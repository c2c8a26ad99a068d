package com.weather.pangea.graphics;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

/**
 * A rectangle in the map's projected coordinates (see {@link com.weather.pangea.map.PangeaCoordProvider}), where y
 * grows to the south: top is less than bottom.
 */
@Immutable
public class MapRect {
    private final float top;
    private final float right;
    private final float bottom;
    private final float left;

    public MapRect(float top, float right, float bottom, float left) {
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.left = left;
    }

    public float getTop() {
        return top;
    }

    public float getRight() {
        return right;
    }

    public float getBottom() {
        return bottom;
    }

    public float getLeft() {
        return left;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (!(o instanceof MapRect)) return false;
        MapRect that = (MapRect) o;
        return top == that.top && right == that.right && bottom == that.bottom && left == that.left;
    }

    @Override
    public int hashCode() {
        return 31 * (31 * (31 * Float.floatToIntBits(top) + Float.floatToIntBits(right))
                + Float.floatToIntBits(bottom)) + Float.floatToIntBits(left);
    }

    @Override
    public String toString() {
        return "MapRect{top=" + top + ", right=" + right + ", bottom=" + bottom + ", left=" + left + '}';
    }
}
