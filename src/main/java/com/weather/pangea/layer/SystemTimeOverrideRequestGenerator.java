package com.weather.pangea.layer;

import android.support.annotation.RestrictTo;

import com.weather.pangea.animation.TimeProvider;
import com.weather.pangea.dal.ProductDownloadUnit;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.layer.tile.internal.ProductTime;
import com.weather.pangea.layer.tile.internal.ProductTypeGroup;
import com.weather.pangea.model.tile.RequestGenerator;

import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.concurrent.Immutable;

/**
 * Internal. Contains methods that will reset the referenceValidTimes supplied by the layer to be
 * the system time. This is an internal, and should not be used.
 */
@Immutable
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class SystemTimeOverrideRequestGenerator implements RequestGenerator {

    /**
     * Receives every call, with only the reference time replaced.
     */
    private final RequestGenerator delegate;
    private final TimeProvider timeProvider;

    /**
     * Internal. Constructor. This is an internal, and should not be used.
     * @param delegate a delegate
     */
    public SystemTimeOverrideRequestGenerator(RequestGenerator delegate) {
        // Only this public constructor checks for null.
        this.delegate = Preconditions.checkNotNull(delegate, "delegate cannot be null");
        // The clock is read on every call, not captured here.
        this.timeProvider = new TimeProvider();
    }

    /**
     * Internal. Constructor. This is an internal, and should not be used.
     * @param delegate a delegate
     * @param timeProvider a timeProvider
     */
    SystemTimeOverrideRequestGenerator(RequestGenerator delegate, TimeProvider timeProvider) {
        // No null checks on either argument.
        this.delegate = delegate;
        this.timeProvider = timeProvider;
    }

    /**
     * Internal. Will return a product time sourced from the delegate with the system time as the reference time.
     * This is an internal, and should not be used.
     * @param referenceValidTime
     *             ignored; the system time is used instead
     * @param productTypeGroup group of products used to get a product time
     * @return a product time
     */
    @CheckForNull
    @Override
    public ProductTime getProductTimeFor(long referenceValidTime, ProductTypeGroup productTypeGroup) {
        // referenceValidTime is discarded. Each call reads the clock again, so this method and
        // generateRequests may use different reference times.
        return delegate.getProductTimeFor(timeProvider.getCurrentTimeMillis(), productTypeGroup);
    }

    /**
     * Internal. Will return a list of ProductDownloadUnits sourced from the delegate with the system time as the
     * reference time. This is an internal, and should not be used.
     * @param referenceValidTime
     *             ignored; the system time is used instead
     * @param group
     *             group of products to generate requests for
     * @return a list of ProductDownloadUnits
     */
    @Override
    public List<ProductDownloadUnit> generateRequests(long referenceValidTime, ProductTypeGroup group) {
        // Same substitution as getProductTimeFor; the caller's reference time never reaches the
        // delegate.
        return delegate.generateRequests(timeProvider.getCurrentTimeMillis(), group);
    }
}
