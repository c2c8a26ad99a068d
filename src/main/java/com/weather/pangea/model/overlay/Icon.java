package com.weather.pangea.model.overlay;

import android.graphics.Bitmap;

import com.weather.pangea.internal.Preconditions;

import javax.annotation.concurrent.Immutable;

/**
 * The image of a marker. A renderer adds each icon's image to the map once, however many markers use it.
 */
@Immutable
public class Icon {
    private final Bitmap bitmap;

    public Icon(Bitmap bitmap) {
        this.bitmap = Preconditions.checkNotNull(bitmap, "bitmap cannot be null");
    }

    public Bitmap render() {
        return bitmap;
    }
}
