package com.weather.pangea.animation;

/**
 * Tells the current time; the classes that need "now" ask it so that tests can hand them a fixed time.
 */
public class TimeProvider {

    public long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }
}
