package com.weather.pangea.graphics;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

/**
 * A vertex made of a position followed by a texture coordinate, written in that order.
 */
@Immutable
public class VertexTextureCoord5F implements VertexData {
    private final Coord3F vertices;
    private final TexCoord2F textureCoords;

    /**
     * Creates a vertex from a position and a texture coordinate.
     */
    public VertexTextureCoord5F(Coord3F vertices, TexCoord2F textureCoords) {
        this.vertices = vertices;
        this.textureCoords = textureCoords;
    }

    /**
     * Creates a list of vertices that represent a rectangle covering the whole screen,
     * with texture coordinates spanning the whole texture.
     * @return a list of coordinates that cover the visible screen
     */
    public static List<VertexTextureCoord5F> createForFullScreen() {
        // Clip-space corners in the order top-left, top-right, bottom-right, bottom-left. t is 1
        // at the top, so the texture keeps OpenGL orientation.
        return Arrays.asList(
                new VertexTextureCoord5F(new Coord3F(-1, 1, 0), new TexCoord2F(0, 1)),
                new VertexTextureCoord5F(new Coord3F(1, 1, 0), new TexCoord2F(1, 1)),
                new VertexTextureCoord5F(new Coord3F(1, -1, 0), new TexCoord2F(1, 0)),
                new VertexTextureCoord5F(new Coord3F(-1, -1, 0), new TexCoord2F(0, 0)));
    }

    public Coord3F getVertices() {
        return vertices;
    }

    public TexCoord2F getTextureCoords() {
        return textureCoords;
    }

    @Override
    public int getSize() {
        // The size is the sum of both parts, e.g. 3 position values plus 2 texture values gives 5.
        return vertices.getSize() + textureCoords.getSize();
    }

    @Override
    public void put(ByteBuffer bytes) {
        // The position goes first. Shader attribute offsets must follow this order.
        vertices.put(bytes);
        textureCoords.put(bytes);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final VertexTextureCoord5F that = (VertexTextureCoord5F) o;

        // Equality compares both parts by value, consistent with hashCode.
        if (!vertices.equals(that.vertices)) return false;
        return textureCoords.equals(that.textureCoords);
    }

    @Override
    public int hashCode() {
        int result = vertices.hashCode();
        result = 31 * result + textureCoords.hashCode();
        return result;
    }
}
