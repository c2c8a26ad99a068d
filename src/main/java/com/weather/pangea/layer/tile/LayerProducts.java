/*
 * Holds the observed and future product identifiers and the product type groups taken from a tile
 * layer builder, and answers type lookups and time queries for the layer. Time questions go to the
 * primary group, while product info updates go to the primary group and every support group. The
 * primary product is resolved by type once, when the object is constructed.
 */
package com.weather.pangea.layer.tile;

import android.support.annotation.RestrictTo;

import com.weather.pangea.layer.tile.internal.ProductTypeGroup;
import com.weather.pangea.model.tile.ProductIdentifier;
import com.weather.pangea.model.tile.ProductInfo;
import com.weather.pangea.model.tile.ProductKey;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.annotation.CheckForNull;

/**
 * This class contains the products and product groups used by a tile layer
 *
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class LayerProducts {
    /**
     * A type is searched here before futureProducts, so an observed product wins when both lists
     * hold that type.
     */
    private final Collection<ProductIdentifier> observedProducts;
    private final Collection<ProductIdentifier> futureProducts;
    private final ProductTypeGroup primaryProductGroup;
    private final Collection<ProductTypeGroup> supportProductGroups;
    /**
     * Observed products followed by future products, built once in the constructor; a product
     * present in both source collections appears twice.
     */
    private final Collection<ProductIdentifier> allProducts;
    /**
     * Resolved by type at construction; null when neither list has a product of the primary type.
     */
    private final ProductIdentifier primaryProduct;

    LayerProducts(final TileLayerBuilder<?, ?> tileLayerBuilder) {
        observedProducts = tileLayerBuilder.getObservedProducts();
        futureProducts = tileLayerBuilder.getFutureProducts();
        primaryProductGroup = tileLayerBuilder.getPrimaryProductTypeGroup();
        supportProductGroups = tileLayerBuilder.getSupportProductGroups();
        // Sized to hold both lists exactly, so the two adds below do not need to grow it.
        allProducts = new ArrayList<>(observedProducts.size() + futureProducts.size());
        allProducts.addAll(observedProducts);
        allProducts.addAll(futureProducts);
        // Runs last because the lookup reads observedProducts and futureProducts, which must
        // already be assigned.
        primaryProduct = findIdentifierForType(tileLayerBuilder.getPrimaryProductType());
    }

    @CheckForNull
    public final ProductIdentifier findIdentifierForType(final int key) {
        ProductIdentifier identifier = findIdentifierForType(observedProducts, key);
        return identifier != null ? identifier : findIdentifierForType(futureProducts, key);
    }

    @CheckForNull
    private ProductIdentifier findIdentifierForType(final Iterable<ProductIdentifier> productCollection, final int key) {
        for (ProductIdentifier id : productCollection) {
            if (id.getType() == key) {
                return id;
            }
        }

        return null;
    }

    @CheckForNull
    public Long getDisplayTime(final long displayTime) {
        return primaryProductGroup.getTileDisplayTime(displayTime);
    }

    @CheckForNull
    public Long getTimeBefore(final long timeMs) {
        return primaryProductGroup.getTimeBefore(timeMs);
    }

    /**
     * @return An unmodifiable collection of all products that are part of this tile
     */
    public Collection<ProductIdentifier> getProducts() {
        // A read-only view over allProducts, not a copy.
        return Collections.unmodifiableCollection(allProducts);
    }

    ProductTypeGroup getPrimaryProductGroup() {
        return primaryProductGroup;
    }

    Collection<ProductTypeGroup> getSupportProductGroups() {
        return supportProductGroups;
    }

    public void updateProductInfo(final ProductKey primaryProductKey, final ProductInfo productInfo) {
        // The same key and info go to the primary group first, then to each support group in
        // iteration order.
        primaryProductGroup.updateProductInfo(primaryProductKey, productInfo);
        for (final ProductTypeGroup group : supportProductGroups) {
            group.updateProductInfo(primaryProductKey, productInfo);
        }
    }

    public List<Long> getAllTimes() {
        return primaryProductGroup.getAllValidTimes();
    }

    public List<Long> getObservedTimes() {
        return primaryProductGroup.getObservedValidTimes();
    }

    public List<Long> getFutureTimes() {
        return primaryProductGroup.getFutureValidTimes();
    }

    @CheckForNull
    public Long getRunTime() {
        return primaryProductGroup.getLatestRunTime();
    }

    public boolean isPrimaryProduct(final ProductKey key) {
        return key.equals(primaryProduct.getProductKey());
    }

    public int getPrimaryType() {
        return primaryProduct.getType();
    }
}
