package com.weather.pangea.layer;

import java.io.IOException;

/**
 * Thrown when a layer cannot be set up, e.g. when its shaders or images cannot be loaded.
 */
public class InitializationException extends Exception {

    public InitializationException(String message) {
        super(message);
    }

    public InitializationException(String message, IOException cause) {
        super(message, cause);
    }
}
