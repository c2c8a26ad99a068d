package com.weather.pangea.layer.tile.internal;

import android.support.annotation.RestrictTo;

import com.weather.pangea.internal.Preconditions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.ThreadSafe;

/** Utility operations on lists of product times */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
@ThreadSafe
public final class ProductTimeUtils {
   private ProductTimeUtils() {}

   /**
    * Get the closest valid time to the given {@code time}.
    *
    * @return null if no valid time exists. If there is a time that is equally close to before or after,
    *    return the earlier one
    */
   @CheckForNull
   public static ProductTime getClosestValidElement(List<ProductTime> productTimes, long time) {
      // Ties go to the earlier time. Example: times 100 and 200 with time 150 are both 50 away, so
      // 100 is returned.
      CloseTimes closeTimes = findClosestValidElements(productTimes, time);
      ProductTime beforeOrOn = closeTimes.beforeOrOn;
      ProductTime afterOrOn = closeTimes.afterOrOn;
      if ((beforeOrOn != null) && (afterOrOn != null)) {
         long beforeDist = time - beforeOrOn.getValidTime();
         long afterDist = afterOrOn.getValidTime() - time;
         return (afterDist >= beforeDist) ? beforeOrOn : afterOrOn;
      }
      return (beforeOrOn != null) ? beforeOrOn : afterOrOn;
   }

   /**
    * Get the closest time to the given {@code time}, that is not greater than the given {@code time}.
    *
    * @return null if no earlier valid time exists
    */
   @CheckForNull
   public static ProductTime getClosestBeforeValidElement(List<ProductTime> productTimes, long time) {
      return findClosestValidElements(productTimes, time).beforeOrOn;
   }

   /**
    * Get the closest time to the given {@code time}, that is not prior to the given {@code time}.
    *
    * @return null if no later valid time exists
    */
   @CheckForNull
   public static ProductTime getClosestAfterValidElement(List<ProductTime> productTimes, long time) {
      return findClosestValidElements(productTimes, time).afterOrOn;
   }

   private static CloseTimes findClosestValidElements(List<ProductTime> productTimes, long time) {
      Preconditions.checkNotNull(productTimes, "values cannot be null");
      if (productTimes.isEmpty()) {
         return new CloseTimes(null, null);
      }
      // binarySearch requires the list to be in ascending order by compareTo. On an unsorted list
      // the result is undefined.
      int nearestIndex = Collections.binarySearch(productTimes, time);
      // Check for exact match
      if (nearestIndex >= 0) {
         // Check we can use the match
         ProductTime element = productTimes.get(nearestIndex);
         // When the exact match is ignored, its index is treated as the insertion point. The
         // forward walk starts on that ignored element and steps past it.
         if (!element.isIgnored()) {
            return new CloseTimes(element, element);
         }
      }
      else {
         // binarySearch returns -(insertion point) - 1 when not found. Example: -3 gives insertion
         // point 2, so index 1 is before and index 2 is after.
         nearestIndex = -(nearestIndex + 1);
      }
      ProductTime elementAtIndex = getNonIgnoredTime(productTimes, nearestIndex - 1, time, -1);
      ProductTime elementAfterIndex = getNonIgnoredTime(productTimes, nearestIndex, time, +1);
      return new CloseTimes(elementAtIndex, elementAfterIndex);
   }

   /**
    * Walks one step at a time, skipping ignored times. The walk stops at the first index that is
    * out of range or not valid for the time, even if a later element would be valid.
    */
   private static @CheckForNull ProductTime getNonIgnoredTime(List<ProductTime> productTimes, int startIndex, long time, int increment) {
      int index = startIndex;
      while (true) {
         ProductTime productTime = getTimeAtIndex(productTimes, index, time);
         if ((productTime == null) || !productTime.isIgnored()) {
            return productTime;
         }
         index += increment;
      }
   }

   private static @CheckForNull ProductTime getTimeAtIndex(List<ProductTime> productTimes, int index, long time) {
      ProductTime element = null;
      if ((index >= 0) && (index < productTimes.size())) {
         element = productTimes.get(index);
         // An element whose backward and forward window does not cover the time counts as absent.
         element = element.isValidFor(time) ? element : null;
      }
      return element;
   }

   /**
    * Get the element for the given {@code time}.
    *
    * @return a {@code ProductTime} that is valid at the given {@code time},
    * or null if that time is not a valid element (although it may be between valid elements)
    */
   @CheckForNull
   public static ProductTime getExactValidElement(List<ProductTime> productTimes, long time) {
      Preconditions.checkNotNull(productTimes, "values cannot be null");
      int nearestIndex = Collections.binarySearch(productTimes, time);
      // Unlike the closest lookups, this applies neither the ignored check nor the validity-window
      // check. A time inside any range entry counts as an exact match.
      return (nearestIndex >= 0) ? productTimes.get(nearestIndex) : null;
   }

   /**
    * Get the valid times from a list of ProductTime instances.
    *
    * @return the valid times of the product times without a time range
    */
   static List<Long> convertProductTimesToValidTimes(Collection<ProductTime> productTimes) {
      List<Long> times = new ArrayList<>(productTimes.size());
      for (ProductTime productTime : productTimes) {
         // Entries with a time range are left out, so the result can be shorter than the input.
         if (productTime.getValidTimeRange() == null) {
            times.add(productTime.getValidTime());
         }
      }
      return times;
   }

   private static class CloseTimes {
      final @Nullable ProductTime beforeOrOn;
      final @Nullable ProductTime afterOrOn;

      CloseTimes(@Nullable ProductTime beforeOrOn, @Nullable ProductTime afterOrOn) {
         this.beforeOrOn = beforeOrOn;
         this.afterOrOn = afterOrOn;
      }
   }
}
