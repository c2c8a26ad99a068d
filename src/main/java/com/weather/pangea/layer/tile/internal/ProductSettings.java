/*
 * Holds the settings used to build valid times for one tile product: its identifier, a valid-times
 * filter, optional backward and forward validity overrides, and a flag to ignore past times, all
 * fixed at construction. The two window getters resolve each value by preferring its override and
 * falling back to the product metadata when the override is null. equals and hashCode both cover
 * all five fields, so settings built from the same values compare equal and hash alike.
 */
package com.weather.pangea.layer.tile.internal;

import android.support.annotation.RestrictTo;

import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.layer.ValidTimesFilterer;
import com.weather.pangea.model.tile.ProductIdentifier;
import com.weather.pangea.model.tile.ProductMetaData;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

/**
 * Immutable class storing information to create valid times for a tile product
 *
 */
@Immutable
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class ProductSettings {

   private final ProductIdentifier product;
   private final ValidTimesFilterer filter;
   /**
    * A null override means the metadata value is used instead.
    */
   private final @Nullable Long validBackwardOverride;
   private final @Nullable Long validForwardOverride;
   private final boolean ignorePastTimes;

   public ProductSettings(final ProductIdentifier product, final ValidTimesFilterer filter, final @Nullable Long validBackwardOverride,
      final @Nullable Long validForwardOverride, final boolean ignorePastTimes) {
      // Product and filter are required and fail fast on null, while either override may be null.
      this.product = Preconditions.checkNotNull(product, "product cannot be null");
      this.filter = Preconditions.checkNotNull(filter, "filter cannot be null");
      this.validBackwardOverride = validBackwardOverride;
      this.validForwardOverride = validForwardOverride;
      this.ignorePastTimes = ignorePastTimes;
   }

   public ProductIdentifier getProduct() {
      return product;
   }

   public ValidTimesFilterer getFilter() {
      return filter;
   }

   public boolean isIgnorePastTimes() {
      return ignorePastTimes;
   }

   public @CheckForNull Long getValidBackwardOverride() {
      return validBackwardOverride;
   }

   /**
    * An override of zero is a real value, not a missing one: with metadata giving 3600000, a null
    * override returns 3600000 but an override of 0 returns 0.
    */
   public long getValidBackward(ProductMetaData productMetaData) {
      return (validBackwardOverride == null) ? productMetaData.getValidBackward() : validBackwardOverride;
   }

   public @CheckForNull Long getValidForwardOverride() {
      return validForwardOverride;
   }

   public long getValidForward(ProductMetaData productMetaData) {
      return (validForwardOverride == null) ? productMetaData.getValidForward() : validForwardOverride;
   }

   @Override
   public boolean equals(final @Nullable Object o) {
      if (this == o) {
         return true;
      }
      if ((o == null) || (getClass() != o.getClass())) {
         return false;
      }

      final ProductSettings that = (ProductSettings)o;

      if (ignorePastTimes != that.ignorePastTimes) {
         return false;
      }
      if (!product.equals(that.product)) {
         return false;
      }
      if (!filter.equals(that.filter)) {
         return false;
      }
      // Compares overrides null-safely: two nulls are equal, and null against any value is not.
      if (validBackwardOverride != null ? !validBackwardOverride.equals(that.validBackwardOverride) : that.validBackwardOverride != null) {
         return false;
      }
      return validForwardOverride != null ? validForwardOverride.equals(that.validForwardOverride) : that.validForwardOverride == null;

   }

   @Override
   public int hashCode() {
      // Combines the same fields that equals checks, with null overrides contributing 0, so equal
      // settings always produce equal hashes.
      int result = product.hashCode();
      result = 31 * result + filter.hashCode();
      result = 31 * result + (validBackwardOverride != null ? validBackwardOverride.hashCode() : 0);
      result = 31 * result + (validForwardOverride != null ? validForwardOverride.hashCode() : 0);
      result = 31 * result + (ignorePastTimes ? 1 : 0);
      return result;
   }

   @Override
   public String toString() {
      return "ProductSettings{" +
         "product=" + product +
         ", filter=" + filter +
         ", validBackwardOverride=" + validBackwardOverride +
         ", validForwardOverride=" + validForwardOverride +
         ", ignorePastTimes=" + ignorePastTimes +
         '}';
   }
}
