package com.belronor.android.framework.wxdata.exceptions;

/**
 * Thrown when a request delegated to another process fails; the cause is the error reported by that process.
 */
public class IPCException extends DataRequestException {
    private static final long serialVersionUID = 1L;

    public IPCException(Throwable cause) {
        super(String.valueOf(cause), cause);
    }

    public IPCException(String message) {
        super(message, null);
    }
}
