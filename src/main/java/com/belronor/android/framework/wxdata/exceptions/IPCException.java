package com.belronor.android.framework.wxdata.exceptions;

/**
 * Thrown when a request delegated to another process fails; the cause is the error reported by that process.
 */
public class IPCException extends Exception {
    private static final long serialVersionUID = 1L;

    public IPCException(Throwable cause) {
        super(cause);
    }

    public IPCException(String message) {
        super(message);
    }
}
