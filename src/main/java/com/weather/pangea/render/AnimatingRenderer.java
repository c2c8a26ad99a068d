package com.weather.pangea.render;

import javax.annotation.concurrent.NotThreadSafe;

/**
 * A {@link Renderer} that handles rendering based on time.
 *
 * Typically used in weather animated scenarios.
 *
 */
@NotThreadSafe
public interface AnimatingRenderer extends Renderer {

    /**
     * Returns the currently set time. It is ambiguous if the method returns the
     * heartBeatTime or exactTime when they are different, prefer
     * {@link #getDisplayTime()}.
     *
     * @return The currently set time.
     */
    long getCurrentTime();

    /**
     * Gets the time that should be displayed (i.e. the heartBeatTime, or the
     * exactTime if it currently exists).
     *
     * @return the time that should be displayed
     */
    long getDisplayTime();

    /**
     * Removes the specified current time.
     *
     * @param currentTime the time to remove
     */
    void removeTime(long currentTime);

    /**
     * Set the times for the renderer to target.
     *
     * @param currentTime the agreed upon time to target
     * @param exactTime   the exactTime
     */
    void setCurrentTime(long currentTime, long exactTime);
}
