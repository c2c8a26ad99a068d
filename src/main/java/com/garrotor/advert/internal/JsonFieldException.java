package com.garrotor.advert.internal;

/**
 * A required JSON field is missing.
 */
public class JsonFieldException extends Exception {
    public JsonFieldException(String field) {
        super("Missing JSON field: " + field);
    }
}
