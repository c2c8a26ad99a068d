package com.garrotor.advert;

/**
 * Why an ad request failed.
 */
public class AdError {
    private final Throwable cause;

    public AdError(Throwable cause) {
        this.cause = cause;
    }

    public Throwable getCause() {
        return cause;
    }

    @Override
    public String toString() {
        return "AdError: " + cause;
    }
}
