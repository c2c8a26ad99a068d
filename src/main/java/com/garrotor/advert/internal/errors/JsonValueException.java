package com.garrotor.advert.internal.errors;

/**
 * A JSON field holds a value of the wrong type.
 */
public class JsonValueException extends Exception {
    public JsonValueException(String field, Object value) {
        super("Invalid value for JSON field " + field + ": " + value);
    }
}
