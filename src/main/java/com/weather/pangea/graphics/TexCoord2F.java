package com.weather.pangea.graphics;

import javax.annotation.concurrent.Immutable;

/**
 *  2D texture coordinate vertex data immutable for use by Mesh and Shader to ensure
 *  that Meshes and Shaders can render triangles as expected.
 */
@Immutable
public class TexCoord2F extends FloatVertexData {
    /**
     * Creates a texture coordinate, following OpenGL texture coordinates.
     *
     * s refers to the horizontal texture dimension, in a right-handed system. Therefore
     * pointing the x axis facing to the right of the image, as normal, results in increasing
     * values in s resulting in moving right as expected, regardless of up or down orientation.
     * Similarly t refers to the vertical texture coordinate, and therefore can be thought of
     * mapping to positive y in a normal OpenGL right handed system.
     *
     * @param s the horizontal texture coordinate such that 0 is the left most edge of
     * the texture and 1 is the right-most edge of the texture.
     * @param t the vertical texture coordinate such that 0 is the bottom most edge of the texture
     * and 1 is the top-most edge of the texture. If the texture follows pixel orientation, then
     * 0 is actually the top-most edge and 1 is the bottom most edge.
     */
    public TexCoord2F(float s, float t) {
        // s is stored at index 0 and t at index 1, and getS and getT read those slots.
        super(s, t);
    }

    /**
     * Defines the horizontal texture coordinate, in right handed OpenGL coordinates.
     * Range should be [0, 1].
     */
    public float getS() {
        // The range is not enforced; values outside [0, 1] are kept as given.
        return vertexData[0];
    }

    /**
     * Defines the vertical texture coordinate, following OpenGL right handed coordinates.
     * Range should be [0, 1].
     */
    public float getT() {
        return vertexData[1];
    }
}
