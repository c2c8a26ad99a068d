package com.weather.pangea.render;

import com.weather.pangea.internal.Preconditions;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

/**
 * Contains the vertex and fragment shader source needed to create a shader program.
 */
@Immutable
public class ShaderSource {

    private final String vertexSource;
    private final String fragmentSource;

    /**
     * Constructor.
     *
     * @param vertexSource the vertex shader source
     * @param fragmentSource the fragment shader source
     */
    public ShaderSource(String vertexSource, String fragmentSource) {
        // Both sources are required to be non-null, so equals, hashCode and toString use the
        // fields without null checks.
        this.vertexSource = Preconditions.checkNotNull(vertexSource, "vertexSource cannot be null");
        this.fragmentSource = Preconditions.checkNotNull(fragmentSource, "fragmentSource cannot be null");
    }

    /**
     * Gets the vertex shader source
     *
     * @return the vertex shader source
     */
    public String getVertexSource() {
        return vertexSource;
    }

    /**
     * Gets the fragment shader source
     *
     * @return the fragment shader source
     */
    public String getFragmentSource() {
        return fragmentSource;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        // Comparing getClass means a subclass instance never equals a ShaderSource, which keeps
        // equals symmetric.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ShaderSource that = (ShaderSource) o;

        // Two instances are equal only when both the vertex and the fragment strings match
        // exactly.
        if (!vertexSource.equals(that.vertexSource)) {
            return false;
        }
        return fragmentSource.equals(that.fragmentSource);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, combined with the usual multiplier of
        // 31, so equal objects get equal hashes.
        int result = vertexSource.hashCode();
        result = 31 * result + fragmentSource.hashCode();
        return result;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("ShaderSource{");
        sb.append("vertexSource='").append(vertexSource).append('\'');
        sb.append(", fragmentSource='").append(fragmentSource).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
