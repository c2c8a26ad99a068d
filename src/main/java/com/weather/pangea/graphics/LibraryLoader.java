package com.weather.pangea.graphics;

/**
 * Loads the native graphics library ({@code libpangea}) behind the {@code native} methods of this package, once.
 * <p>
 * The library is a renderer and is not part of this source tree. Under Robolectric the tests stand in for it (see
 * {@code NativeGraphicsStandIn} in the tests): the package's classes are instrumented, loading is skipped and the
 * {@code native} methods hold the handles and the data they are given.
 */
public final class LibraryLoader {
    private static final String LIBRARY_NAME = "pangea";
    private static boolean loaded;

    private LibraryLoader() {
    }

    public static synchronized void loadLibrary() {
        if (!loaded) {
            System.loadLibrary(LIBRARY_NAME);
            loaded = true;
        }
    }
}
