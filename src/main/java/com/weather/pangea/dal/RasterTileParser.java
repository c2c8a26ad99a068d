package com.weather.pangea.dal;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.weather.pangea.graphics.NativeBuffer;
import com.weather.pangea.internal.Preconditions;

import java.util.Collections;
import java.util.List;

import javax.annotation.concurrent.ThreadSafe;

/**
 * Decodes an image tile (PNG, JPEG, ...) into a {@link NativeBuffer} of its pixels, four bytes (RGBA) a pixel,
 * row by row from the top.
 */
@ThreadSafe
public class RasterTileParser implements TileParser<NativeBuffer> {

    @Override
    public List<NativeBuffer> parse(byte[] data, List<TileDownloadParameters> downloads) throws ValidationException {
        Preconditions.checkArgument(downloads.size() == 1, "Must have exactly one downloaded tile");

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (bitmap == null) {
            throw new ValidationException("Unable to decode the tile image");
        }
        if (bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
            Bitmap converted = bitmap.copy(Bitmap.Config.ARGB_8888, false);
            bitmap.recycle();
            bitmap = converted;
        }

        NativeBuffer buffer = NativeBuffer.allocate(bitmap.getWidth() * bitmap.getHeight() * 4);
        bitmap.copyPixelsToBuffer(buffer.getBuffer());
        bitmap.recycle();
        return Collections.singletonList(buffer);
    }
}
