package com.weather.pangea.dal;

import com.weather.pangea.model.tile.ProductIdentifier;
import com.weather.pangea.model.tile.ProductKey;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.ThreadSafe;

/**
 * Tile result combine strategy that will "combine" tiles togther by combing them in the
 * same order into one result that has the "newProductKey".  Very useful when you have a pure
 * data transformation that is in help to create one fake output with some data from a previous
 * input
 */
@ThreadSafe
class NewProductTileResultCombineStrategy<TileDataT> implements TileResultCombineStrategy<TileDataT> {

    private final int newProductType;
    private final Integer primaryProductType;

    /**
     * Construct a combine strategy that will create a "fake" product with the passed in
     * new product key and use the tiles grabbed from the product that is of the primary
     * type to create a new combined tile
     * @param newProductType The new type you want the created product to have
     * @param primaryProductType The type of the the product that should be used to
     * created the output tile
     */
    NewProductTileResultCombineStrategy(int newProductType, int primaryProductType) {
        this.newProductType = newProductType;
        this.primaryProductType = primaryProductType;
    }

    @Override
    public Collection<TileResult<TileDataT>> combineWithoutData(TileResult.Status status,
                            Map<Integer, TileResult<TileDataT>> tileResults) {
        // With no result for the primary type, nothing is produced, not even a NO_DATA result.
        TileDownloadParameters newTile = createNewParameters(tileResults);
        if (newTile == null) {
            return Collections.emptyList();
        }
        return Collections.singletonList(new TileResult<TileDataT>(newTile, status, null));
    }

    @Override
    public Collection<TileResult<TileDataT>> combineWithData(@Nullable TileDataT data,
                            Map<Integer, TileResult<TileDataT>> tileResults) {
        TileDownloadParameters newTile = createNewParameters(tileResults);
        if (newTile == null) {
            return Collections.emptyList();
        }
        // Null data gives a single NO_DATA result. Otherwise the result is COMPLETE.
        return Collections.singletonList(
                data == null ?
                        new TileResult<TileDataT>(newTile, TileResult.Status.NO_DATA, null) :
                        new TileResult<TileDataT>(newTile, TileResult.Status.COMPLETE, data));
    }

    @CheckForNull
    private TileDownloadParameters createNewParameters(Map<Integer, TileResult<TileDataT>> tileResults) {
        TileResult<TileDataT> primaryTileResult = tileResults.get(primaryProductType);
        if (primaryTileResult == null) {
            return null;
        }

        TileDownloadParameters tileToGetDataFor = primaryTileResult.getTileDownloaded();
        ProductDownloadUnit productDownloadUnit = tileToGetDataFor.getProductDownloadUnit();
        ProductIdentifier primaryProduct = productDownloadUnit.getProduct();
        ProductKey primaryProductKey = primaryProduct.getProductKey();
        // The key text is built from newProductType and the primary key's string form. The same
        // pair always yields the same text.
        ProductIdentifier newProduct = new ProductIdentifier
                (new ProductKey("Combined key for "+newProductType+ " from "+primaryProductKey),
                        primaryProduct.getExtraDimensions(),
                        newProductType);
        ProductDownloadUnit newProductDownloadUnit = new ProductDownloadUnit(newProduct,
                productDownloadUnit.getRequestTime());
        TileDownloadParametersBuilder newParams = new TileDownloadParametersBuilder();
        // Tile, request times, product info, weight and layer bounds are taken from the primary
        // tile, so the new result refers to the same tile.
        newParams.setProductDownloadUnit(newProductDownloadUnit)
                .setTileRequestTime(tileToGetDataFor.getTileRequestTime())
                .setTile(tileToGetDataFor.getTile())
                .setProductInfo(tileToGetDataFor.getProductInfo())
                .setWeight(tileToGetDataFor.getWeight())
                .setLayerBounds(tileToGetDataFor.getLayerBounds());
        return newParams.build();
    }
}
