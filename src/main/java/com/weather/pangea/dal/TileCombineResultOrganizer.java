package com.weather.pangea.dal;

import android.annotation.SuppressLint;

import com.weather.pangea.graphics.NativeBuffer;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;
import javax.annotation.concurrent.ThreadSafe;

/**
 * Takes a collection of {@link TileResult}s and organizes them into a {@link OrganizedResults}.
 * The OrganizedResults is used to figure out if there needs to be any combining of data.
 */
@ThreadSafe
class TileCombineResultOrganizer {

    /**
     * Both arrays are kept sorted so that membership can be tested with binary search. Every
     * lookup in organize depends on that order.
     */
    private final int[] typesToBeCombined;
    private final int[] optionalTypes;

    /**
     * Creates a new {@link TileCombineResultOrganizer}.
     * @param typesToBeCombinedList the types that should be grouped together and combined
     * @param optionalTypes a list of product types that are optional, they may not all be present during downloading and combining
     */
    TileCombineResultOrganizer(List<Integer> typesToBeCombinedList, List<Integer> optionalTypes) {
        Preconditions.checkNotNull(typesToBeCombinedList, "typesToBeCombined cannot be null");
        Preconditions.checkNotNull(optionalTypes, "optionalTypes cannot be null");
        this.typesToBeCombined = CollectionUtils.toIntArray(typesToBeCombinedList);
        this.optionalTypes = CollectionUtils.toIntArray(optionalTypes);
        // Sorting has to happen before any call to organize. Arrays.binarySearch on an unsorted
        // array can miss a type that is present, which would send a combining result down the
        // non-combining path.
        Arrays.sort(this.typesToBeCombined);
        Arrays.sort(this.optionalTypes);
    }

    /**
     * Organizes a collection of results into an {@link TileCombineResultOrganizer.OrganizedResults}.
     * @param resultsToOrganize the results to be used to create an {@link TileCombineResultOrganizer.OrganizedResults}
     * @return an organized version of the {@code resultsToOrganize}.
     */
    OrganizedResults organize(Collection<TileResult<NativeBuffer>> resultsToOrganize) {
        Preconditions.checkNotNull(resultsToOrganize, "resultsToOrganize cannot be null");

        // The sizes are only capacity hints. A result set larger than the type count still fits.
        final OrganizedResultBuilder builder = new OrganizedResultBuilder(typesToBeCombined.length, resultsToOrganize.size());

        for (TileResult<NativeBuffer> result : resultsToOrganize) {
            final int productType = result.getTileDownloaded().getProductDownloadUnit().getProduct().getType();
            // A non-negative index means the type is one of the types to combine. Duplicates in
            // the array do not change that.
            if (Arrays.binarySearch(typesToBeCombined, productType) >= 0) {
                // Each status sets at most one flag. Statuses not listed here set none, but the
                // result is still collected below.
                switch (result.getStatus()) {
                case FAILED:
                    builder.markErrorFound();
                    break;
                case NO_DATA:
                    // A missing optional type is tolerated. Only a NO_DATA result whose type is
                    // absent from optionalTypes marks the group as missing data.
                    if (Arrays.binarySearch(optionalTypes, productType) < 0) {
                        builder.markRequiredTypeWithNoData();
                    }
                    break;
                case UNAVAILABLE:
                    // Same rule as NO_DATA: an unavailable optional type sets no flag.
                    if (Arrays.binarySearch(optionalTypes, productType) < 0) {
                        builder.markRequiredTypeUnavailable();
                    }
                    break;
                case FILTERED:
                    builder.markHasFiltered();
                    break;
                default:
                    break;
                }
                // Every combining result goes into both places. The list keeps all of them, while
                // the map keeps one per type. When two results share a type, the later one in
                // iteration order replaces the earlier one in the map.
                builder.addCombiningResult(result);
                builder.addResultToProcess(result, productType);
            } else {
                // Results of types outside the group pass through untouched, and the combiner
                // never destroys their data.
                builder.addNonCombiningResult(result);
            }
        }
        return builder.build();
    }

    /**
     * Used to collect the information needed to build a {@link TileCombineResultOrganizer.OrganizedResults}.
     */
    @NotThreadSafe
    static final class OrganizedResultBuilder {
        /**
         * This is the length of the sorted type array, counting any duplicates. It is compared
         * with the map size to detect absent types.
         */
        final int typesToCombineSize;
        final Collection<TileResult<NativeBuffer>> resultsNotNeedingToBeCombined;
        final Collection<TileResult<NativeBuffer>> resultsToCombine;
        /**
         * Keyed by product type, so it holds at most one result per type.
         */
        final Map<Integer, TileResult<NativeBuffer>> resultsToCombineMap;
        // These correspond to the fields in OrganizedResults
        boolean requiredTypeUnavailable;
        boolean foundError;
        boolean requiredTypeMissingData;
        boolean hasFiltered;

        /**
         * Creates a new {@link TileCombineResultOrganizer.OrganizedResultBuilder}.
         * @param typesToCombineSize the length of the typesToBeCombined array
         * @param collectionSize the size of the collection that will be used in the call to
         * {@link #addNonCombiningResult(TileResult)}
         */
        @SuppressLint("UseSparseArrays")
        OrganizedResultBuilder(int typesToCombineSize, int collectionSize) {
            this.typesToCombineSize = typesToCombineSize;
            resultsNotNeedingToBeCombined = new ArrayList<>(collectionSize);
            resultsToCombine = new ArrayList<>(typesToCombineSize);
            resultsToCombineMap = new HashMap<>(typesToCombineSize);
        }

        /**
         * Have found a tile that failed downloading.
         */
        void markErrorFound() {
            foundError = true;
        }

        /**
         * Have found a tile that needs to be combined and has no data.
         */
        void markRequiredTypeWithNoData() {
            requiredTypeMissingData = true;
        }

        /**
         * Have found a tile that needs to be combined and was filtered.
         */
        void markHasFiltered() {
            hasFiltered = true;
        }

        /**
         * Have found a tile of a required type that is unavailable.
         */
        void markRequiredTypeUnavailable() {
            requiredTypeUnavailable = true;
        }

        /**
         * Add a result that does not need to be recombined and does not indicate that it need to be combined. The result may still be
         * included in the {@link OrganizedResults} somehow.
         * @param result the result in question
         */
        void addNonCombiningResult(TileResult<NativeBuffer> result) {
            resultsNotNeedingToBeCombined.add(result);
        }

        /**
         * Add a result that indicates that it needs to be combined at some point. The result may still be included in the
         * {@link OrganizedResults} but it may also be combined in.
         * @param result the result in question
         */
        void addCombiningResult(TileResult<NativeBuffer> result) {
            resultsToCombine.add(result);
        }

        /**
         * Add a result that needs to be passed to the data combiner (at some point).
         * @param result the result in question
         * @param productType the type of product
         */
        void addResultToProcess(TileResult<NativeBuffer> result, int productType) {
            resultsToCombineMap.put(productType, result);
        }

        /**
         * Creates a new {@link OrganizedResults} from this builder class.
         * @return a new {@link OrganizedResults} from this builder class.
         */
        OrganizedResults build() {
            return new OrganizedResults(this);
        }
    }

    /**
     * Stores the organized {@link TileResult}s.
     */
    @Immutable
    static final class OrganizedResults {

        private final Collection<TileResult<NativeBuffer>> resultsNotToCombine;
        private final Collection<TileResult<NativeBuffer>> resultsToCombine;
        private final Map<Integer, TileResult<NativeBuffer>> typeToResultsMap;

        // True if any of the required tiles that needed to be combined was unavailable.
        private final boolean resultUnavailable;
        // True if any of the required tiles that needed to be combined gave "no data".
        private final boolean resultNoData;
        // True if any of the tiles that needed to be combined failed.
        private final boolean resultFailure;
        // True if any of the tiles that needed to be combined was filtered or if there was a missing type.
        private final boolean resultFiltered;

        /**
         * Creates a new {@link OrganizedResults} from the information in the {@link OrganizedResultBuilder}.
         * @param builder all the information in the builder is read and then the fields are set.
         */
        OrganizedResults(OrganizedResultBuilder builder) {
            // These are read-only views over the builder's collections, not copies, so the builder
            // must not change after build. organize uses a fresh builder for each call.
            resultsNotToCombine = Collections.unmodifiableCollection(builder.resultsNotNeedingToBeCombined);
            resultsToCombine = Collections.unmodifiableCollection(builder.resultsToCombine);
            typeToResultsMap = Collections.unmodifiableMap(builder.resultsToCombineMap);
            resultFailure = builder.foundError;
            resultNoData = builder.requiredTypeMissingData;
            resultUnavailable = builder.requiredTypeUnavailable;
            // A type counts as missing when the group was only partly seen. For example, with
            // types {1, 2, 3} and results only for 1 and 3, the map has 2 entries against 3 types,
            // so the group is treated as filtered. Optional types count here too, so an absent
            // optional type also marks the group as filtered. An empty map means no combining type
            // arrived at all, and that is not treated as missing.
            final boolean typesAreMissing = !typeToResultsMap.isEmpty() && typeToResultsMap.size() != builder.typesToCombineSize;
            resultFiltered = builder.hasFiltered || typesAreMissing;
        }

        /**
         * @return a collection of {@link TileResult} that should not be combined together with any others
         */
        public Collection<TileResult<NativeBuffer>> getResultsNotToCombine() {
            return resultsNotToCombine;
        }

        /**
         * @return collection of {@link TileResult}s that needed to to combined at some point
         */
        public Collection<TileResult<NativeBuffer>> getResultsToCombine() {
            return resultsToCombine;
        }

        /**
         * Returns a map of a product type ({@link com.weather.pangea.model.tile.ProductIdentifier#getType()}) to a {@link TileResult}
         * that should have its data be used in combining.
         * @return a map of a product type to a {@link TileResult}
         */
        public Map<Integer, TileResult<NativeBuffer>> getTypeToResultsMap() {
            return typeToResultsMap;
        }

        /**
         * @return true if there were one or more failures in {@link #getResultsToCombine()}.
         */
        public boolean isResultFailure() {
            return resultFailure;
        }

        /**
         * @return true if there were no data results of a required type in {@link #getResultsToCombine()}.
         */
        public boolean isResultNoData() {
            return resultNoData;
        }

        /**
         * @return true if there were unavailable results of a required type in {@link #getResultsToCombine()}.
         */
        public boolean isResultUnavailable() {
            return resultUnavailable;
        }

        /**
         * @return true if there were filtered results in {@link #getResultsToCombine()} or not all types were present in
         * {@link #getTypeToResultsMap()}.
         */
        public boolean isResultFiltered() {
            return resultFiltered;
        }

        /**
         * @return true if combining is needed
         */
        public boolean isCombiningNeeded() {
            // Combining is needed as soon as at least one result of a combining type is present,
            // whatever its status.
            return !typeToResultsMap.isEmpty();
        }
    }
}
