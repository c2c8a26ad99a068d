package com.weather.pangea.layer.tile.internal;

import com.weather.pangea.dal.TileDownloadCalculator;
import com.weather.pangea.geom.ScreenBounds;
import com.weather.pangea.model.tile.ProductInfo;
import com.weather.pangea.model.tile.ProductKey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * This class manages an observed and future product times manager.
 * <p>
 * The observed times manager holds times of products with past valid times.  The future times manager holds times of products at least partially in the future
 */
@NotThreadSafe
class CombinedTimesManager {
   /**
    * Either manager is null when its settings were null, and every method here handles both being
    * null.
    */
   private final @Nullable ProductTimesManager observedTimesManager;
   private final @Nullable ProductTimesManager futureTimesManager;

   CombinedTimesManager(@Nullable ProductSettings observedProductSettings, @Nullable ProductSettings futureProductSettings) {
      this.observedTimesManager = (observedProductSettings == null) ? null : new ProductTimesManager(observedProductSettings);
      this.futureTimesManager = (futureProductSettings == null) ? null : new ProductTimesManager(futureProductSettings);
   }

   /**
    * Get the valid times for the future times manager
    */
   List<Long> getFutureValidTimes() {
      return ProductTimeUtils.convertProductTimesToValidTimes(getFutureTimes());
   }

   private List<ProductTime> getFutureTimes() {
      return (futureTimesManager == null) ? Collections.<ProductTime>emptyList() : futureTimesManager.getTimes();
   }

   /**
    * Get the valid times for the observed times manager
    */
   List<Long> getObservedValidTimes() {
      return ProductTimeUtils.convertProductTimesToValidTimes(getObservedTimes());
   }

   private List<ProductTime> getObservedTimes() {
      return (observedTimesManager == null) ? Collections.<ProductTime>emptyList() : observedTimesManager.getTimes();
   }

   /**
    * Get the target LOD for observed times manager (if stored) or future times manager (if not observed)
    */
   int getTargetLevelOfDetail(TileDownloadCalculator tileDownloadCalculator, ScreenBounds viewBounds) {
      // The observed manager is preferred. The method returns -1 only when neither manager exists.
      if (observedTimesManager != null) {
         return observedTimesManager.getTargetLevelOfDetail(tileDownloadCalculator, viewBounds);
      }
      if (futureTimesManager != null) {
         return futureTimesManager.getTargetLevelOfDetail(tileDownloadCalculator, viewBounds);
      }
      return -1;
   }

   /**
    * Get the run time from the future times manager (if any)
    */
   @CheckForNull Long determineLatestRunTime() {
      return (futureTimesManager == null) ? null : futureTimesManager.getRunTime();
   }

   /**
    * Update product info and associated run times for both times managers
    */
   boolean isUpdated(ProductKey key, ProductInfo productInfo) {
      // Short-circuits. When the observed manager reports a change, the future manager's
      // updateProductInfo is not called in that pass.
      return ((observedTimesManager != null) && observedTimesManager.updateProductInfo(key, productInfo)) ||
             ((futureTimesManager != null) && futureTimesManager.updateProductInfo(key, productInfo));
   }

   /**
    * Ask if observed or future times manager can represent a time.
    *
    * @return whether the observed or future times manager can represent the given time
    */
   boolean canTimeRepresent(long time, long runTime) {
      // Times up to the latest observed valid time go to the observed manager. Later times, or all
      // times when there is no observed manager, go to the future manager.
      if ((observedTimesManager != null) && (time <= observedTimesManager.getLatestValidTime())) {
         return observedTimesManager.canTimeRepresent(time, runTime);
      }
      if (futureTimesManager != null) {
         return futureTimesManager.canTimeRepresent(time, runTime);
      }
      return false;
   }

   /**
    * Update valid times in both times managers
    */
   List<ProductTime> updateValidTimes() {
      // The current time is taken before any filtering. Observed filtering runs first because the
      // future call needs to know whether any observed times remain.
      Long currentTime = getCurrentTime();
      updateProductTimes(observedTimesManager, currentTime, false);
      List<ProductTime> observedTimes = getObservedTimes();
      updateProductTimes(futureTimesManager, currentTime, !observedTimes.isEmpty());
      List<ProductTime> futureTimes = getFutureTimes();
      // Observed times come first, then future times. No sort is applied.
      List<ProductTime> allProductTimes = new ArrayList<>(observedTimes.size() + futureTimes.size());
      allProductTimes.addAll(observedTimes);
      allProductTimes.addAll(futureTimes);
      return allProductTimes;
   }

   /**
    * Example: observed [100, 200] and future [300] give 200. Observed empty gives 300. Both empty
    * gives null.
    */
   private @CheckForNull Long getCurrentTime() {
      // The latest observed time, or else the earliest future time
      if (observedTimesManager != null) {
         List<Long> observedTimes = observedTimesManager.getAllValidTimes();
         if (!observedTimes.isEmpty()) {
            return observedTimes.get(observedTimes.size() - 1);
         }
      }
      if (futureTimesManager != null) {
         List<Long> futureTimes = futureTimesManager.getAllValidTimes();
         if (!futureTimes.isEmpty()) {
            return futureTimes.get(0);
         }
      }
      return null;
   }

   private void updateProductTimes(@Nullable ProductTimesManager manager, @Nullable Long currentTime, boolean hasObservedOverlap) {
      if (manager == null) {
         return;
      }
      // Null means neither manager had any valid time. Each manager then converts its product
      // times to time ranges instead of filtering.
      if (currentTime == null) {
         manager.updateProductTimeToTimeRanges();
      }
      else {
         manager.filterTimes(currentTime, hasObservedOverlap);
      }
   }
}
