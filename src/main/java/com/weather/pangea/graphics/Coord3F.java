/*
 * Immutable three-float vertex position, stored as x, y, z in the inherited array.
 */
package com.weather.pangea.graphics;

import javax.annotation.concurrent.Immutable;

@Immutable
public class Coord3F extends FloatVertexData {
    /**
     * Byte size: three floats of four bytes each, matching getSize().
     */
    public static final int SIZE = 12;

    public Coord3F(float x, float y, float z) {
        super(x, y, z);
    }

    public float getX() {
        return vertexData[0];
    }

    public float getY() {
        return vertexData[1];
    }

    public float getZ() {
        return vertexData[2];
    }
}
