package com.weather.pangea.layer.tile.radar;

import com.weather.pangea.dal.DataProvider;
import com.weather.pangea.dal.TileDownloadCalculator;
import com.weather.pangea.dal.TileReceiver;
import com.weather.pangea.event.AnimationPlayStateChangedEvent;
import com.weather.pangea.geom.LatLngBounds;
import com.weather.pangea.geom.ScreenBounds;
import com.weather.pangea.graphics.NativeBuffer;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.layer.tile.AbstractTileRequester;
import com.weather.pangea.layer.tile.TileManager;
import com.weather.pangea.layer.tile.internal.ProductTypeGroup;
import com.weather.pangea.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.NavigableSet;
import java.util.TreeSet;

import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Requests tiles for advection rendering. While animation plays it asks for every valid time;
 * otherwise it asks only for the current time, the next one, and the newest and oldest frames.
 */
@NotThreadSafe
public class AdvectionTileRequester extends AbstractTileRequester {
    private final EventBus eventBus;
    private boolean isAnimating;

    public AdvectionTileRequester(final String loggerTag, final TileManager tileManager,
                           final DataProvider<NativeBuffer> dataProvider,
                           final TileDownloadCalculator tileCalculator,
                           final ProductTypeGroup primaryProductGroup,
                           final Collection<ProductTypeGroup> allProductGroups,
                           final TileReceiver<NativeBuffer, String> tileReceiver,
                           final EventBus eventBus, final LatLngBounds worldBounds) {
        super(loggerTag, tileManager, dataProvider, tileCalculator,
              primaryProductGroup, allProductGroups, tileReceiver, worldBounds);
        this.eventBus = Preconditions.checkNotNull(eventBus, "eventBus cannot be null");
    }

    @Override
    public void register() {
        super.register();
        // The subscription is sticky, so the last play-state event arrives as soon as this
        // registers and isAnimating is set right away.
        eventBus.register(this);
    }

    @Override
    public void unregister() {
        // Undoes register() in reverse order, so no play-state event is handled after the base
        // class has unregistered.
        eventBus.unregister(this);
        super.unregister();
    }

    @Override
    public void updateScreenBounds(final ScreenBounds screenBounds) {
        super.updateScreenBounds(screenBounds);
        // Marks data stale so new bounds always lead to a new request, not only when the base
        // class finds something changed.
        markStale();
        requestNewDataIfStale();
    }

    @Override
    protected List<Long> getDownloadTimes() {
        if (isAnimating) {
            return getAnimatingTimes();
        } else {
            return getNonAnimatingTimes();
        }
    }

    @Override
    public void updateCurrentTime(final long exactTime, @Nullable final Long nextTime) {
        // An unchanged time returns early and causes no refresh or request.
        if (!isNewTime(exactTime, nextTime)) {
            return;
        }
        super.updateCurrentTime(exactTime, nextTime);
        // Only refresh the requested data when there's no next frame (animation stopped).
        if (this.nextTime == null) {
            markStale();
            requestNewDataIfStale();
        }
    }

    @Override
    protected List<Long> getTimesForRequest(final long requestedTime) {
        // Advection requests require the time and the times around it.
        final List<Long> timesToLoad = new ArrayList<>(2);
        final Long exactTime = primaryProductGroup.getTileDisplayTime(requestedTime);
        if (exactTime == null) {
            // No display time was found for the requested time
            return timesToLoad;
        }
        timesToLoad.add(exactTime);

        // Shows which side of the exact time we're looking for a neighbor for.
        final int timeBiasCompare = exactTime.compareTo(requestedTime);
        // The neighbor is taken on the side of the requested time away from the exact time.
        // Example: requested 10 and exact 12 adds the time before 10. If exact equals requested,
        // only the exact time is loaded.
        if (timeBiasCompare > 0) {
            final Long timeBefore = primaryProductGroup.getTimeBefore(requestedTime);
            if (timeBefore != null) {
                timesToLoad.add(timeBefore);
            }
        } else if (timeBiasCompare < 0) {
            final Long nextTime = primaryProductGroup.getTimeAfter(requestedTime);
            if (nextTime != null) {
                timesToLoad.add(nextTime);
            }
        }
        return timesToLoad;
    }

    @Override
    public void onProductInfoUpdated() {
        super.onProductInfoUpdated();
        markStale();
    }

    @Subscribe(sticky = true)
    public void onAnimationPlayStateChanged(final AnimationPlayStateChangedEvent event) {
        // Switches which list getDownloadTimes() builds on the next request.
        isAnimating = event.isPlaying();
        markStale();
        requestNewDataIfStale();
    }

    private List<Long> getAnimatingTimes() {
        final List<Long> allValidTimes = primaryProductGroup.getAllValidTimes();
        final List<Long> result = new ArrayList<>(allValidTimes.size());

        // Request both ends of the list first.
        if (allValidTimes.size() > 1) {
            // With [1, 2, 3, 4, 5] the order is 5, 1, then binaryShuffle of [2, 3, 4]. A list of
            // zero or one time is copied as is.
            result.add(allValidTimes.get(allValidTimes.size() - 1));
            result.add(allValidTimes.get(0));
            // Shuffle the rest of the times.
            result.addAll(CollectionUtils.binaryShuffle(allValidTimes.subList(1, allValidTimes.size() - 1)));
        } else {
            result.addAll(allValidTimes);
        }
        return result;
    }

    @SuppressWarnings("ConstantConditions")
    private List<Long> getNonAnimatingTimes() {
        // Request the current time next to the current frame, and then preload the "wings"
        // of the animation (oldest and newest) for immediate animating response.
        final Collection<Long> result = new LinkedHashSet<>(4); // It has at most 4 times in it.
        // The TreeSet sorts and removes duplicates. It must hold at least one time, because
        // first() and last() throw on an empty set.
        final NavigableSet<Long> allValidTimes = new TreeSet<>(
                primaryProductGroup.getAllValidTimes()
        );
        // The LinkedHashSet keeps insertion order and drops repeats, such as a current time that
        // is also the newest frame.
        result.add(currentTime);
        // The time nearest after (and not equal to) the current time.
        final Long nearestAfterTime = allValidTimes.higher(currentTime);
        if (nearestAfterTime != null) {
            result.add(nearestAfterTime);
        }
        // The latest and oldest frames of data. Doesn't have to be in order.
        result.add(allValidTimes.last());
        result.add(allValidTimes.first());
        return new ArrayList<>(result);
    }
}
