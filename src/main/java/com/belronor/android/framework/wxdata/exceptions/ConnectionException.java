package com.belronor.android.framework.wxdata.exceptions;

/**
 * Thrown when the server can not be reached or its answer can not be read.
 */
public class ConnectionException extends Exception {
    private static final long serialVersionUID = 1L;

    public ConnectionException(String message) {
        super(message);
    }

    public ConnectionException(String message, Throwable cause) {
        super(message, cause);
    }
}
