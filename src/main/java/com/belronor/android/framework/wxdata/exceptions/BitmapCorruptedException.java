package com.belronor.android.framework.wxdata.exceptions;

/**
 * Thrown when the downloaded image data can not be decoded into a bitmap.
 */
public class BitmapCorruptedException extends Exception {
    private static final long serialVersionUID = 1L;

    public BitmapCorruptedException(String message) {
        super(message);
    }
}
