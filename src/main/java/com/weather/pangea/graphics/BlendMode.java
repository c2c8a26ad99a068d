/*
 * Maps each blend mode to an integer code obtained from native code. The enum's static initializer
 * loads the native library, and the lookup table is built lazily in a nested holder class the
 * first time getModeCode reads it.
 */
package com.weather.pangea.graphics;

import android.support.annotation.VisibleForTesting;

import java.util.EnumMap;
import java.util.Map;

public enum BlendMode {
    NONE, ALPHA_BLEND, ONE_ONE;

    static {
        // Must run before any native getter below is called.
        LibraryLoader.loadLibrary();
    }

    int getModeCode() {
        return StaticData.codeMap.get(this);
    }

    @VisibleForTesting
    static native int getNoneCode();

    @VisibleForTesting
    static native int getAlphaBlendCode();

    @VisibleForTesting
    static native int getOneOneCode();

    private static final class StaticData {
        static final Map<BlendMode, Integer> codeMap = new EnumMap<>(BlendMode.class);

        static {
            codeMap.put(BlendMode.NONE, BlendMode.getNoneCode());
            codeMap.put(BlendMode.ALPHA_BLEND, BlendMode.getAlphaBlendCode());
            codeMap.put(BlendMode.ONE_ONE, BlendMode.getOneOneCode());
        }
    }

}
