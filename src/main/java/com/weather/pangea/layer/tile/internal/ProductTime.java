package com.weather.pangea.layer.tile.internal;

import android.support.annotation.RestrictTo;

import com.weather.pangea.dal.ProductDownloadUnit;
import com.weather.pangea.dal.RequestTime;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.model.tile.ProductIdentifier;
import com.weather.pangea.model.tile.ProductInfo;
import com.weather.pangea.model.tile.TimeRange;
import com.weather.pangea.util.ObjectUtils;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

/**
 * Immutable class storing the valid time for product(s).  Includes methods for creating a download unit
 *
 */
@Immutable
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class ProductTime implements Comparable<Long> {
   /**
    * Comparable to a Long rather than to another ProductTime, so Collections.binarySearch can
    * search a list by a raw time. This ordering is not consistent with equals.
    */
   private final ProductIdentifier productIdentifier;
   private final ProductInfo productInfo;
   private final long validTime;
   private final @Nullable TimeRange validTimeRange;
   private final long validForward;
   private final long validBackward;
   private final boolean ignorePastTimes;

   ProductTime(ProductIdentifier productIdentifier, ProductInfo productInfo, long validTime, @Nullable TimeRange validTimeRange,
      long validBackward, long validForward, boolean ignorePastTimes) {
      this.productIdentifier = Preconditions.checkNotNull(productIdentifier, "productIdentifier cannot be null");
      this.productInfo = Preconditions.checkNotNull(productInfo, "productInfo cannot be null");
      this.validTime = validTime;
      this.validTimeRange = validTimeRange;
      this.validForward = validForward;
      this.validBackward = validBackward;
      this.ignorePastTimes = ignorePastTimes;
   }

   /**
    * Get the valid time for this product.
    *
    * @return the valid time
    */
   public long getValidTime() {
      return validTime;
   }

   /**
    * Get the valid time range for this product, if any.
    */
   public @CheckForNull TimeRange getValidTimeRange() {
      return validTimeRange;
   }

   /**
    * Indicates if time is within valid times range, taking into account valid forward and backward.
    *
    * @return true if valid at given time
    */
   public boolean isValidFor(long currentTime) {
      long validStart;
      long validEnd;
      if (validTimeRange == null) {
         validStart = validTime;
         validEnd = validTime;
      }
      else {
         validStart = validTimeRange.getStart();
         validEnd = validTimeRange.getEnd();
      }
      // A value of -1 means unbounded on that side. Example: time 1000, backward 300 and forward
      // 200 give 700..1200. Backward -1 instead gives anything up to 1200.
      long validStartWithOffset = validBackward == -1L ? Long.MIN_VALUE : (validStart - validBackward);
      long validEndWithOffset = validForward == -1L ? Long.MAX_VALUE : (validEnd + validForward);
      return (currentTime >= validStartWithOffset && currentTime <= validEndWithOffset);
   }

   /**
    * Ask if this time should be ignored, because past times are ignored and it is in the past.
    *
    * @return true if time should be ignored
    */
   public boolean isIgnored() {
      return ignorePastTimes && isInPast();
   }

   private boolean isInPast() {
      // A range counts as past only once its end has passed. This reads the wall clock, so
      // isIgnored can change from one call to the next.
      return System.currentTimeMillis() > ((validTimeRange != null) ? validTimeRange.getEnd() : validTime);
   }

   /**
    * Get a download unit from the product and request time for this product time
    *
    * @return a download unit (always a single product)
    */
   public ProductDownloadUnit createDownloadUnit() {
      RequestTime requestTime = getRequestTime();
      return new ProductDownloadUnit(productIdentifier, requestTime);
   }

   public RequestTime getRequestTime() {
      // The run time is read from productInfo on every call, so the request follows the latest run
      // for this product's extra dimensions.
      Long runTime = productInfo.getLatestRunTime(productIdentifier.getExtraDimensions());
      return (validTimeRange == null) ? new RequestTime(validTime, runTime) : new RequestTime(validTimeRange, runTime);
   }

   @Override
   public int compareTo(Long aValue) {
      // A range compares as 0 for any time inside start..end inclusive. Example: range 100..200
      // gives 0 for 150, -1 for 250, and 1 for 50.
      if (validTimeRange != null) {
         if (validTimeRange.getStart() > aValue) {
            return 1;
         }
         if (validTimeRange.getEnd() < aValue) {
            return -1;
         }
         return 0;
      }
      //This product time is before the time we are searching for, so return a negative integer.
      if (validTime < aValue) {
         return -1;
      }
      // aValue is unboxed, so a null argument throws NullPointerException.
      return ((validTime == aValue) ? 0 : 1);
   }

   @Override
   public boolean equals(@Nullable Object o) {
      if (this == o) {
         return true;
      }
      if ((o == null) || (getClass() != o.getClass())) {
         return false;
      }
      ProductTime that = (ProductTime)o;
      if (validTime != that.validTime) {
         return false;
      }
      if (validBackward != that.validBackward) {
         return false;
      }
      if (validForward != that.validForward) {
         return false;
      }
      if (ignorePastTimes != that.ignorePastTimes) {
         return false;
      }
      if (!productIdentifier.equals(that.productIdentifier)) {
         return false;
      }
      // productInfo is part of equality, so the same time with different product info is a
      // different ProductTime.
      if (!productInfo.equals(that.productInfo)) {
         return false;
      }
      return ObjectUtils.equalsWithNull(validTimeRange, that.validTimeRange);
   }

   @Override
   public int hashCode() {
      int result = productIdentifier.hashCode();
      result = 31 * result + productInfo.hashCode();
      result = 31 * result + (int)(validTime ^ (validTime >>> 32));
      result = 31 * result + (validTimeRange != null ? validTimeRange.hashCode() : 0);
      result = 31 * result + (int)(validBackward ^ (validBackward >>> 32));
      result = 31 * result + (int)(validForward ^ (validForward >>> 32));
      result = 31 * result + (ignorePastTimes ? 1 : 0);
      return result;
   }

   @Override
   public String toString() {
      return "ProductTime{" +
         "productIdentifier=" + productIdentifier +
         ", productInfo=" + productInfo +
         ", validTime=" + validTime +
         ", validTimeRange=" + validTimeRange +
         ", validBackward=" + validBackward +
         ", validForward=" + validForward +
         '}';
   }
}
