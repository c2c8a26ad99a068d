package com.weather.pangea.util;

import android.content.Context;
import android.support.annotation.RawRes;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

import javax.annotation.concurrent.ThreadSafe;

/**
 * Helpers for reading streams and resources.
 */
@ThreadSafe
public final class IoUtils {
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final int BUFFER_SIZE = 8192;

    private IoUtils() {
        // no instances
    }

    /**
     * Reads a raw resource as UTF-8 text.
     *
     * @throws android.content.res.Resources.NotFoundException if the resource does not exist
     * @throws IOException if the resource cannot be read
     */
    public static String loadRawFile(Context context, @RawRes int resourceId) throws IOException {
        try (InputStream stream = context.getResources().openRawResource(resourceId)) {
            return new String(readFully(stream), UTF_8);
        }
    }

    private static byte[] readFully(InputStream stream) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[BUFFER_SIZE];
        int read;
        while ((read = stream.read(buffer)) != -1) {
            output.write(buffer, 0, read);
        }
        return output.toByteArray();
    }
}
