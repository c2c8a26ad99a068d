package com.weather.pangea.dal;

import com.weather.pangea.graphics.NativeBuffer;
import com.weather.pangea.internal.LogUtil;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.concurrent.NotThreadSafe;

/**
 * Used to create a {@link TileResultCombiner}.
 */
@NotThreadSafe
public class TileResultCombinerBuilder {
    private static final String TAG = "TileResultCombinerBuild";

    private final List<Integer> allProducts = new ArrayList<>();
    private final List<Integer> optionalProducts = new ArrayList<>();

    private Integer primaryProductType;
    private Integer replacementType;

    private DataCombiner dataCombiner;
    private TileCombineResultOrganizer resultOrganizer;
    private TileResultCombineStrategy<NativeBuffer> resultCombineStrategy;

    /**
     * Adds the required products ({@code productTypes}) for combining.
     * @param productTypes the types of the products.
     * @return this
     */
    public TileResultCombinerBuilder addRequiredProducts(int... productTypes) {
        CollectionUtils.addIntsToList(allProducts, productTypes);
        return this;
    }

    /**
     * Adds the optional products ({@code productTypes}) for combining.
     * @param productTypes the types of the products.
     * @return this
     */
    public TileResultCombinerBuilder addOptionalProducts(int... productTypes) {
        // Optional types also go into the full product list so that the organizer groups them. The
        // separate list only relaxes the NO_DATA and UNAVAILABLE handling for them.
        CollectionUtils.addIntsToList(allProducts, productTypes);
        CollectionUtils.addIntsToList(optionalProducts, productTypes);
        return this;
    }

    /**
     * Specifies the primary product type that will be used.
     * @param productType the product type to be used
     * @return this
     */
    public TileResultCombinerBuilder setPrimaryProductType(int productType) {
        primaryProductType = productType;
        return this;
    }

    /**
     * Specifies that this product type should be used in place of the primary product type
     * @param productType the replacement product type
     * @return this
     */
    public TileResultCombinerBuilder setReplacementType(int productType) {
        this.replacementType = productType;
        return this;
    }

    /**
     * Sets the data combiner that will be used in the combining of the data.
     * @param dataCombiner the data combiner that will be used in the combining of the data.
     * @return this
     */
    public TileResultCombinerBuilder setDataCombiner(DataCombiner dataCombiner) {
        this.dataCombiner = Preconditions.checkNotNull(dataCombiner, "dataCombiner cannot be null");
        return this;
    }

    TileResultCombinerBuilder setResultOrganizer(TileCombineResultOrganizer resultOrganizer) {
        this.resultOrganizer = Preconditions.checkNotNull(resultOrganizer, "resultOrganizer cannot be null");
        return this;
    }

    /**
     * Sets the result combine strategy used to communicate data or no data after the combining call.
     * @param resultCombineStrategy the result combine strategy used to communicate data or no data after the combining call.
     * @return this
     */
    public TileResultCombinerBuilder setResultCombineStrategy(TileResultCombineStrategy<NativeBuffer> resultCombineStrategy) {
        this.resultCombineStrategy = Preconditions.checkNotNull(resultCombineStrategy, "resultCombineStrategy cannot be null");
        return this;
    }

    DataCombiner getDataCombiner() {
        return dataCombiner;
    }

    TileCombineResultOrganizer getResultOrganizer() {
        return resultOrganizer;
    }

    TileResultCombineStrategy<NativeBuffer> getResultCombineStrategy() {
        return resultCombineStrategy;
    }

    /**
     * Creates a new {@link TileResultCombiner} with the information set in this builder.
     * @return a new {@link TileResultCombiner} with the information set in this builder
     */
    public TileResultCombiner build() {
        // Only these two are mandatory. The strategy and the organizer get defaults below.
        Preconditions.checkState(dataCombiner != null, "must specify a dataCombiner");
        Preconditions.checkState(primaryProductType != null, "must specify a primary product type");

        // Setting a replacement type switches the default strategy from keeping the primary
        // product to producing the replacement type.
        boolean keepPrimaryProduct = (replacementType == null);

        // An explicitly set strategy wins. In that case neither primaryProductType nor
        // replacementType affects it.
        if (resultCombineStrategy == null) {
            resultCombineStrategy = keepPrimaryProduct
                ? new KeepProductsTileResultCombineStrategy(primaryProductType)
                : new NewProductTileResultCombineStrategy<>(replacementType, primaryProductType);
        }

        // An explicitly set organizer is used as given. The product lists and the primary-type
        // check are then ignored.
        if (resultOrganizer == null) {
            // With no products the organizer never finds a combining type, so combineResults
            // returns its input unchanged.
            if (allProducts.isEmpty()) {
                LogUtil.d(TAG, "Creating a TileResultCombiner with no products will no products will do nothing");
            } else {
                // The primary type must be one of the required or optional types, otherwise build
                // fails.
                Preconditions.checkState(allProducts.contains(primaryProductType),
                                     "primaryProduct, %s, is not in products, %s", primaryProductType, allProducts);
            }
            resultOrganizer = new TileCombineResultOrganizer(allProducts, optionalProducts);
        }

        return new TileResultCombiner(this);
    }
}
