/*
 * Pairs each element type with its byte width and OpenGL type constant.
 */
package com.weather.pangea.graphics;

import android.opengl.GLES20;

public enum DataType {
    BYTE(Byte.BYTES, GLES20.GL_UNSIGNED_BYTE),
    SHORT(Short.BYTES, GLES20.GL_UNSIGNED_SHORT),
    INT(Integer.BYTES, GLES20.GL_UNSIGNED_INT),
    /**
     * Given as a raw constant rather than a GLES20 field; two bytes per element, like SHORT.
     */
    HALF_FLOAT(Short.BYTES, 36193),
    FLOAT(Float.BYTES, GLES20.GL_FLOAT);

    private final int size;

    private final int code;

    DataType(int size, int code) {
        this.size = size;
        this.code = code;
    }

    int getSize() {
        return size;
    }

    int getCode() {
        return code;
    }
}
