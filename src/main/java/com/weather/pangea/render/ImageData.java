package com.weather.pangea.render;

import android.graphics.Bitmap;

import com.weather.pangea.internal.Preconditions;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.annotation.concurrent.Immutable;

/**
 * The pixels of an image, four bytes (RGBA) a pixel row by row from the top, in a direct buffer of native order as
 * the graphics take them.
 */
@Immutable
public class ImageData {
    private final ByteBuffer data;

    public ImageData(Bitmap bitmap) {
        Preconditions.checkNotNull(bitmap, "bitmap cannot be null");
        Bitmap rgba = bitmap.getConfig() == Bitmap.Config.ARGB_8888 ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, false);
        data = ByteBuffer.allocateDirect(rgba.getWidth() * rgba.getHeight() * 4).order(ByteOrder.nativeOrder());
        rgba.copyPixelsToBuffer(data);
        data.rewind();
    }

    public ByteBuffer getData() {
        return data;
    }
}
