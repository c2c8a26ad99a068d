package com.belronor.android.framework.wxdata.exceptions;

/**
 * Thrown when a data request fails for a reason other than the connection or the answer format.
 */
public class DataRequestException extends Exception {
    private static final long serialVersionUID = 1L;

    public DataRequestException(String message, Throwable cause) {
        super(message, cause);
    }
}
