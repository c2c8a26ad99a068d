package com.weather.pangea.graphics;

import java.util.EnumMap;
import java.util.Map;

/**
 * Types of uniform data a shader can declare.
 *
 * UniformTypes convert their values to the appropriate values in the native
 * side of the JNI layer.
 */
public enum UniformType {
    ONE_INTEGER, ONE_FLOAT, FOUR_FLOAT_VECTOR;

    static {
        LibraryLoader.loadLibrary();
    }

    /**
     * Returns the native id of this uniform type.
     */
    int getUniformId() {
        // The holder class delays the native lookups until the library is loaded. The unboxing
        // relies on every constant having an entry.
        return StaticData.uniformIdMap.get(this);
    }

    /// @return The constant for a uniform with one integer.
    static native int getOneIntegerUniformType();
    /// @return The constant for a uniform with one float.
    static native int getOneFloatUniformType();
    /// @return The constant for a uniform with a vector of four floats.
    static native int getFourFloatVectorUniformType();

    /**
     * A private subclass uses the UniformType enum as a key for
     * the mapped values.
     */
    private static final class StaticData {
        static final Map<UniformType, Integer> uniformIdMap = new EnumMap<>(UniformType.class);

        static {
            // Every constant needs an entry here; a missing one makes getUniformId unbox null and
            // throw NullPointerException.
            uniformIdMap.put(ONE_INTEGER, getOneIntegerUniformType());
            uniformIdMap.put(ONE_FLOAT, getOneFloatUniformType());
            uniformIdMap.put(FOUR_FLOAT_VECTOR, getFourFloatVectorUniformType());
        }
    }
}
