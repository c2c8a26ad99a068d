/*
 * Pairs each image format with its OpenGL format constant and its channels per pixel; the RG and
 * float variants use OpenGL ES 3.0 constants.
 */
package com.weather.pangea.graphics;

import android.opengl.GLES20;
import android.opengl.GLES30;

public enum ImageFormat {
    RGB(GLES20.GL_RGB, 3),
    RGBA(GLES20.GL_RGBA, 4),
    RG(GLES30.GL_RG, 2),
    RGBA_HALF_FLOAT(GLES30.GL_RGBA16F, 4),
    RG_FLOAT(GLES30.GL_RG32F, 2);

    private final int code;
    /**
     * Counts channels per pixel, not bytes; RGBA and RGBA_HALF_FLOAT both give 4.
     */
    private final int dataPerPixels;

    ImageFormat(int code, int dataPerPixels) {
        this.code = code;
        this.dataPerPixels = dataPerPixels;
    }

    int getCode() {
        return code;
    }

    int getDataPerPixels(){
        return this.dataPerPixels;
    }
}
