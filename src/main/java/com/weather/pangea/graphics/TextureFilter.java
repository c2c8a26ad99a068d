package com.weather.pangea.graphics;

import java.util.EnumMap;
import java.util.Map;

/**
 * Texture filtering modes, mapped to the codes used by the native MapsGraphics engine.
 */
public enum TextureFilter {
    LINEAR, NEAREST;

    static {
        LibraryLoader.loadLibrary();
    }

    /**
     * Returns the native code of this texture filter.
     */
    int getCode() {
        // The map lives in a nested holder, so the native getters run only on first use, after the
        // enum's static block has loaded the library.
        return StaticData.codeMap.get(this);
    }

    /** Returns the value of MapsGraphics::TextureFilter::LINEAR */
    static native int getLinearCode();

    /** Returns the value of MapsGraphics::TextureFilter::NEAREST */
    static native int getNearestCode();

    /**
     * Static scoped references of the mapping of java values to C++ values of this enum.
     */
    private static final class StaticData {
        static final Map<TextureFilter, Integer> codeMap = new EnumMap<>(TextureFilter.class);

        static {
            // Each code is fetched once and kept for the life of the class.
            codeMap.put(LINEAR, getLinearCode());
            codeMap.put(NEAREST, getNearestCode());
        }
    }
}
