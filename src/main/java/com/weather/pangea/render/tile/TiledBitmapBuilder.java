package com.weather.pangea.render.tile;

import android.graphics.Bitmap;
import android.support.annotation.ColorInt;

import com.weather.pangea.internal.Preconditions;

import java.nio.IntBuffer;
import java.util.Arrays;

import javax.annotation.concurrent.NotThreadSafe;

/**
 * Builder for creating a bitmap from other bitmaps/byte buffers.
 */
@NotThreadSafe
class TiledBitmapBuilder {

    /**
     * All of the pixel data of the output image.
     */
    private final int[] pixelValues;
    /**
     * The width of the image
     */
    private final int imageWidth;
    /**
     * The height of the image
     */
    private final int imageHeight;
    /**
     * Did something change since the last time the image was built?
     */
    private boolean dirty;

    /**
     * Does the final image need to be flipped vertically?
     */
    private final boolean flipVertical;

    /**
     * Creates the builder with the given width and height. The width times the height must not exceed the maximum value of an integer
     * ({@value Integer#MAX_VALUE}).
     * @param imageWidth The width of the image to build
     * @param imageHeight The height of the image to build
     * @param initialColor The initial color or the image
     * @param flipVertical true if the image is to be flipped vertically
     */
    TiledBitmapBuilder(final int imageWidth, final int imageHeight, final @ColorInt int initialColor, boolean flipVertical) {
        Preconditions.checkArgument(imageWidth > 0, "imageWidth must be greater than zero.");
        Preconditions.checkArgument(imageHeight > 0, "imageHeight must be greater than zero.");
        // Division avoids int overflow in the check itself. Example: height 50000 allows a width
        // of at most 42949, since 42949 × 50000 = 2,147,450,000.
        Preconditions.checkArgument(imageWidth <= (Integer.MAX_VALUE / imageHeight), "Image size is too big for integers: Limit the level of detail or limit the geographic area being represented by setting clipping bounds.");
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.flipVertical = flipVertical;
        this.pixelValues = new int[this.imageWidth * this.imageHeight];
        // Areas never covered by addPixels keep this color.
        Arrays.fill(this.pixelValues, initialColor);
    }

    /**
     * Adds image data to the output image at tileX and tileY with width and height. {@code source} must be "drained" otherwise it can't be
     * guaranteed that the source will be read correctly.
     * @param tileX The X coordinate of where the source data should start being added to the image
     * @param tileY The Y coordinate of where the source data should start being added to the image
     * @param width The width of the source image
     * @param height The height of the source image
     * @param source The source of the color data.
     */
    void addPixels(final int tileX, final int tileY, final int width, final int height, final IntBuffer source) {
        // tileX must be in [0, imageWidth).
        Preconditions.checkArgument(tileX > -1 && tileX < this.imageWidth, "Data must start within width");
        Preconditions.checkArgument((tileX + width) <= this.imageWidth, "Data is too wide to add to image");

        // Example of the flipped start row: image height 512, tile height 256 and tileY 0 give y =
        // 256, the lower half.
        final int y = this.flipVertical ? this.imageHeight - tileY - height : tileY;
        Preconditions.checkArgument(y > -1 && y < this.imageHeight, "Data must start within height");
        final int maxHeight = y + height;
        Preconditions.checkArgument(maxHeight <= this.imageHeight, "Data is too tall to add to image");
        // Set before copying, so a copy that throws still leaves the builder dirty.
        this.dirty = true;

        if (this.flipVertical) {
            // When flipped, rows are filled bottom-up, so the first source row lands on the last
            // row of the block.
            for (int i = maxHeight - 1; i >= y; i--) {
                final int index = (this.imageWidth * i) + tileX;
                // Copies width ints and advances the buffer. The source must hold width × height
                // ints from its current position, or the copy throws BufferUnderflowException.
                source.get(this.pixelValues, index, width);
            }
        } else {
            for (int i = y; i < maxHeight; i++) {
                final int index = (this.imageWidth * i) + tileX;
                source.get(this.pixelValues, index, width);
            }
        }
    }

    /**
     * Builds a bitmap and then marks the builder as non-dirty.
     * @return A bitmap created from {@link #pixelValues}
     */
    Bitmap build() {
        // Cleared before building; a later addPixels sets it again.
        this.dirty = false;
        return Bitmap.createBitmap(this.pixelValues, this.imageWidth, this.imageHeight, Bitmap.Config.ARGB_8888);
    }

    /**
     * @return true iff something changed since {@link #build()} was called.
     */
    boolean isDirty() {
        return this.dirty;
    }
}
