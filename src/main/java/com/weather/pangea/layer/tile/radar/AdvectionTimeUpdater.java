package com.weather.pangea.layer.tile.radar;

import com.weather.pangea.geom.ScreenBounds;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.layer.tile.TileTimeFinder;
import com.weather.pangea.layer.tile.internal.ProductTypeGroup;
import com.weather.pangea.util.ObjectUtils;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

import org.jetbrains.annotations.Contract;

/**
 * Holds the possible times and logic to display the data for advection rendering.
 */
@NotThreadSafe
class AdvectionTimeUpdater {
    /**
     * Shared "no data" value. Assigning it forces the next updateTime() to look up loaded tiles
     * again.
     */
    private static final AdvectionTime NO_DATA_TIME = new AdvectionTime(-1, -1, -1);
    private final ProductTypeGroup productTypeGroup;
    private final TileTimeFinder timeFinder;
    @Nullable
    private ScreenBounds screenBounds;
    /**
     * Every -1 field blocks updateTime() from returning anything until it is set.
     */
    private long exactTime = -1L;
    private AdvectionTime currentTime = NO_DATA_TIME;
    private int motionLod = -1;
    private int dataLod = -1;
    private long displayTime = -1;
    private boolean refreshAfterDataChanges;

    AdvectionTimeUpdater(final TileTimeFinder timeFinder, final ProductTypeGroup productTypeGroup) {
        this.timeFinder = Preconditions.checkNotNull(timeFinder, "timeFinder cannot be null");
        this.productTypeGroup = Preconditions.checkNotNull(productTypeGroup,
                                                           "productTypeGroup cannot be null");
    }

    /**
     * Set an immutable instance of ScreenBounds on this AdvectionTimeUpdater, used for
     * looking up loaded tile times.
     *
     * @param newScreenBounds an immutable snapshot of the camera bounds
     */
    @CheckForNull
    AdvectionTime updateScreenBounds(final ScreenBounds newScreenBounds,
                                     final int dataLod, final int motionLod) {
        this.screenBounds = Preconditions.checkNotNull(newScreenBounds,
                                                       "screenBounds cannot be null");

        this.dataLod = dataLod;
        this.motionLod = motionLod;
        // New bounds can change which tiles are loaded, so the previous pick is dropped.
        currentTime = NO_DATA_TIME;
        return updateTime();
    }

    void setRefreshAfterDataChanges(final boolean refresh) {
        refreshAfterDataChanges = refresh;
    }

    /**
     * @return the lod of the motion data, or -1 if not set
     */
    int getMotionLod() {
        return motionLod;
    }

    @CheckForNull
    AdvectionTime setMotionLod(final int newMotionLod) {
        this.motionLod = newMotionLod;
        currentTime = NO_DATA_TIME;
        return updateTime();
    }

    int getDataLod() {
        return this.dataLod;
    }

    @CheckForNull
    AdvectionTime setDataLod(final int newDataLod) {
        this.dataLod = newDataLod;
        currentTime = NO_DATA_TIME;
        return updateTime();
    }

    @CheckForNull
    AdvectionTime updateTime(final long displayTime, final long newExactTime) {
        // This must run before the fields are overwritten, because it compares against the old
        // values.
        final boolean dataToRetrieveChanged = doesTimeRequiresRefresh(displayTime, newExactTime);
        this.displayTime = displayTime;
        this.exactTime = newExactTime;
        if (dataToRetrieveChanged) {
            currentTime = NO_DATA_TIME;
        }
        return updateTime();
    }

    /**
     * Update the {@code AdvectionTimeUpdater} with the latest {@code newerTime}.
     *
     * @param newerTime the time of the changed data
     * @return the updated (best) {@code AdvectionTime}, or {@code null} if no better time was found
     */
    @CheckForNull
    AdvectionTime onDataChange(final long newerTime) {
        // The current time is only invalidated if (a) it's empty (b) the new time is closer.
        if (!refreshAfterDataChanges) {
            // Default behaviour - only update if there's no current time assigned.
            if (currentTime.hasSomethingToShow()) {
                // Without refresh mode, an assigned time is kept even if closer data arrives.
                return null;
            }
        } else if (!currentTime.isTimeCloser(newerTime)) {
            // In refresh mode, the lookup is redone only when the new data time is closer than the
            // assigned neighbors.
            return null;
        }
        currentTime = NO_DATA_TIME; // Refresh new data.
        return updateTime();
    }

    public void invalidate() {
        currentTime = NO_DATA_TIME;
    }

    @CheckForNull
    AdvectionTime updateTime() {
        if (!shouldShowSomething(screenBounds)) {
            return null;
        }

        if (currentTime.hasSomethingToShow()) {
            // Keeps the assigned neighbors and only updates the exact time, so no tile lookup is
            // needed.
            if (currentTime.getExactTime() != exactTime) {
                currentTime = new AdvectionTime(currentTime.getBeforeTime(),
                                                exactTime,
                                                currentTime.getNextTime());
            }
            return currentTime;
        } else {
            // Find the closest two tiles to the given time.
            // Ex. If we want time 10 and have tiles for [6, 9, 14, 15], we find [9, 14]
            // The lookup uses the larger of the data LOD and the motion LOD.
            final int lookupLod = Math.max(dataLod, motionLod);
            final Long timeBefore =
                    timeFinder.findLoadedTimeAtOrBefore(screenBounds.getBounds(), lookupLod,
                                                        exactTime);
            final Long timeAfter =
                    timeFinder.findLoadedTimeAtOrAfter(screenBounds.getBounds(), lookupLod,
                                                       exactTime);

            // currentTime is NO_DATA_TIME here, so the caller gets the sentinel, not null.
            if (timeBefore == null && timeAfter == null) {
                // Nothing was found, return the current time assigned to us.
                return currentTime;
            }

            if (timeBefore != null && timeAfter != null) {
                // Use the time before, unless it's exactly the time we want; otherwise
                // the time after is kept as the next time.
                currentTime = new AdvectionTime(timeBefore, exactTime,
                                                timeBefore.equals(exactTime) ? -1 : timeAfter);
            } else {
                // At this point, either but not both are null. Use the other.
                final Long nearestTime = ObjectUtils.findFirstNonNull(timeBefore, timeAfter);
                // A single-sided match is used only if the product group says it can stand for the
                // exact time. Otherwise currentTime stays NO_DATA_TIME.
                if (productTypeGroup.canTimeRepresent(nearestTime, exactTime)) {
                    currentTime = new AdvectionTime(nearestTime, exactTime, -1);
                }
            }
        }
        return currentTime; // In case of no matches being found, we'll retain current none.
    }

    @Contract("!null -> true")
    private boolean shouldShowSomething(@Nullable final ScreenBounds screenBounds) {
        return motionLod != -1 && dataLod != -1 && displayTime != -1 && exactTime != -1 &&
               screenBounds != null;
    }

    private boolean doesTimeRequiresRefresh(final long newDisplayTime, final long newExactTime) {
        // If the display time changes (animation playing)
        if (newDisplayTime != displayTime) {
            return true;
        }
        // If the exact time bias changes:
        return timeCompare(displayTime, exactTime) != timeCompare(newDisplayTime, newExactTime);
    }

    private int timeCompare(final long left, final long right) {
        // Returns the sign without subtracting, so large values cannot overflow.
        return left == right ? 0 : left < right ? -1 : 1;
    }
}
