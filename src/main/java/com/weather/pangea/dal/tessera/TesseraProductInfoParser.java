/*
 * Turns one capabilities JSON document into a ProductInfo for each requested product. The data URL
 * template and the cache modifier list are read once from the top-level object and shared by every
 * product. For each identifier, parse finds the layer whose "n" equals the product key. It reads
 * time-to-cypher pairs either from the layer's own "v" array or, when the layer has an "m" array,
 * from its latest model run. It then builds meta data from the layer unless the caller supplied
 * some. Every helper is stateless, and any JSONException or malformed timestamp is reported as a
 * ValidationException.
 */
package com.weather.pangea.dal.tessera;

import com.weather.pangea.dal.ProductInfoParser;
import com.weather.pangea.dal.ValidationException;
import com.weather.pangea.model.tile.ProductIdentifier;
import com.weather.pangea.model.tile.ProductInfo;
import com.weather.pangea.model.tile.ProductMetaData;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.concurrent.ThreadSafe;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses Tessera capabilities JSON into product info.
 */
@ThreadSafe
public class TesseraProductInfoParser implements ProductInfoParser {
    /**
     * Keys of the capabilities JSON; most are one letter, so these names are the only record of
     * what each field holds.
     */
    private static final String VALID_TIMES_KEY = "v";
    private static final String TIME_KEY = "t";
    private static final String BACKWARD_VALIDITY_KEY = "backward";
    private static final String FORWARD_VALIDITY_KEY = "forward";
    private static final String LOD_MIN_KEY = "min";
    private static final String LOD_MAX_KEY = "max";
    /**
     * Tried in this order by getExtension, so a layer that has both "e" and "ext" uses "e".
     */
    private static final List<String> EXTENSION_KEYS = Collections.unmodifiableList(
            Arrays.asList("e", "ext")
    );
    private static final String LAYER_NAME_KEY = "n";
    private static final String LAYERS_KEY = "layers";
    private static final String CYPHER_KEY = "c";
    private static final String MODEL_KEY = "m";

    /**
     * Every occurrence of this token in the shared data URL is replaced with the layer's name,
     * giving each product its own template.
     */
    private static final String LAYER_NAME_TOKEN = "{n}";

    /**
     * Parse the given Tessera capabilities JSON. Each requested product is looked up by name in the
     * <code>"layers"</code> array; its valid times and cyphers are read either directly from the layer or, for
     * models, from the latest model run.
     * The <code>json</code> parameter is assumed to be the entire capabilities document.
     *
     * @param json     the entire tile layer json file
     * @param filtered filters for the product info extracted from the tile layer file
     *
     * @return a map from {@link ProductIdentifier} to {@link ProductInfo} for each identifier that was present in the
     *         given JSON
     *
     * @throws ValidationException if the JSON is not a valid Tessera capabilities or if there is an unexpected
     *                             exception parsing
     */
    @Override
    public Map<ProductIdentifier, ProductInfo> parse(final String json,
                                                     final Map<ProductIdentifier, ProductMetaData> filtered) throws ValidationException {
        // The catch below wraps any JSONException in a ValidationException, so callers see a
        // single checked exception type.
        try {
            final Map<ProductIdentifier, ProductInfo> result = new HashMap<>(filtered.size());
            final JSONObject jsonObject = new JSONObject(json);

            // Read once, outside the loop; a document with neither "href" nor "uri" fails the
            // whole parse, even when every product has meta data supplied.
            final String dataUrl = getDataUrl(jsonObject);
            final List<String> cacheModifiers = getCacheModifies(jsonObject);
            // A missing "layers" key throws a JSONException here, which becomes a
            // ValidationException.
            final JSONArray layers = jsonObject.getJSONArray(LAYERS_KEY);

            for (final Map.Entry<ProductIdentifier, ProductMetaData> entry : filtered.entrySet()) {
                // Find the layer for the product
                final String productKey = entry.getKey().getProductKey().toString();
                // Linear scan of all layers for each product, so the cost grows with products
                // times layers.
                final JSONObject layer = findLayer(productKey, layers);
                if (layer == null) {
                    // One missing layer aborts the whole call; no partial map is returned for the
                    // products already found.
                    throw new ValidationException("Layer " + productKey + " not found in the results");
                }

                final Map<Long, String> validTimes;
                final Long runTime;

                // The presence of an "m" array is the only test for whether a layer is a model.
                final JSONArray modelRuns = layer.optJSONArray(MODEL_KEY);
                if (modelRuns == null) {
                    // The layer is NOT a model
                    runTime = null;
                    // Non-models get a null run time, so TesseraProductInfo.getCypher matches them
                    // only when it is given a null run time.
                    validTimes = getValidTimeMap(layer.getJSONArray(VALID_TIMES_KEY));
                } else {
                    // The layer is a model
                    final JSONObject latestModelRun = getLatestModelRun(modelRuns);
                    // An empty "m" array, or one in which every time is the empty string, yields
                    // no run, so the product gets no valid times and a null run time.
                    if (latestModelRun == null) {
                        validTimes = Collections.emptyMap();
                        runTime = null;
                    } else {
                        // Only the latest run is kept; valid times from older runs are dropped.
                        runTime = parseTime(latestModelRun.getString(TIME_KEY));
                        validTimes = getValidTimeMap(latestModelRun.getJSONArray(VALID_TIMES_KEY));
                    }
                }

                // Allow for override
                ProductMetaData productMetaData = entry.getValue();
                // A null value in the filtered map means the meta data is built from the layer. A
                // non-null value is used as given, and it must be a TesseraProductMetaData because
                // of the cast below.
                if (productMetaData == null) {
                    productMetaData = getMetaData(dataUrl, cacheModifiers, layer);
                }

                result.put(entry.getKey(),
                        new TesseraProductInfo((TesseraProductMetaData) productMetaData, runTime, validTimes));
            }

            return result;
        } catch (final JSONException e) {
            throw new ValidationException("Unable to parse Tessera product info", e);
        }
    }

    /**
     * Converts the formatter's ParseException into a ValidationException, so the JSON helpers need
     * to declare only that one extra exception.
     */
    private long parseTime(String timestamp) throws ValidationException {
        try {
            return TesseraDateFormatter.parse(timestamp);
        } catch (ParseException e) {
            throw new ValidationException("Malformed timestamp", e);
        }
    }

    /**
     * Picks the run whose "t" string sorts last under String.compareTo, that is, character by
     * character rather than by parsed time. On a tie, the earlier entry is kept.
     */
    @CheckForNull
    private JSONObject getLatestModelRun(final JSONArray modelRuns) throws JSONException {
        // Starting from the empty string lets any non-empty time win the first comparison, while
        // an entry whose time is also empty is never selected.
        String latest = "";
        JSONObject latestObject = null;

        final int length = modelRuns.length();
        for (int i = 0; i < length; i++) {
            final JSONObject jsonModelRun = modelRuns.getJSONObject(i);
            final String time = jsonModelRun.getString(TIME_KEY);

            if (latest.compareTo(time) < 0) {
                latest = time;
                latestObject = jsonModelRun;
            }
        }

        return latestObject;
    }

    /**
     * Builds a timestamp-to-cypher map; if two entries share a timestamp, the later entry's cypher
     * replaces the earlier one. Order is not kept here; TesseraProductInfo sorts the keys.
     */
    private Map<Long, String> getValidTimeMap(final JSONArray validTimes) throws JSONException, ValidationException {
        final int length = validTimes.length();
        final Map<Long, String> result = new HashMap<>(length);

        for (int i = 0; i < length; i++) {
            final JSONObject jsonValidTime = validTimes.getJSONObject(i);
            long timestamp = parseTime(jsonValidTime.getString(TIME_KEY));
            final String cypher = jsonValidTime.getString(CYPHER_KEY);
            result.put(timestamp, cypher);
        }

        return result;
    }

    /**
     * Level-of-detail defaults: min is 0 and max falls back to min, so a layer with neither key
     * gets a single level, 0. Forward validity defaults to -1 and backward validity to 0.
     */
    private ProductMetaData getMetaData(final String dataUrl, final List<String> cacheModifiers,
                                        final JSONObject layer) throws JSONException, ValidationException {
        final int minimumLevelOfDetail = layer.optInt(LOD_MIN_KEY, 0);
        final int maximumLevelOfDetail = layer.optInt(LOD_MAX_KEY, minimumLevelOfDetail);
        // Equal values are allowed; only a min above the max is rejected, before any meta data is
        // built.
        if (minimumLevelOfDetail > maximumLevelOfDetail) {
            throw new ValidationException("Minimum LOD is less than maximum LOD");
        }

        final String extension = getExtension(layer);

        final String name = layer.getString(LAYER_NAME_KEY);
        final long validForward = layer.optLong(FORWARD_VALIDITY_KEY, -1);
        final long validBackward = layer.optLong(BACKWARD_VALIDITY_KEY, 0);

        final String productSpecificUrl = dataUrl.replace(LAYER_NAME_TOKEN, name);

        return new TesseraProductMetaData(productSpecificUrl, validForward, validBackward, minimumLevelOfDetail,
                maximumLevelOfDetail, cacheModifiers, extension);
    }

    /**
     * optString with a null default returns null only when the key is absent, so the first key
     * that is present wins, even if its value is empty.
     */
    private String getExtension(final JSONObject layer) throws ValidationException {
        for (final String key : EXTENSION_KEYS) {
            final String extension = layer.optString(key, null);
            if (extension != null) {
                return extension;
            }
        }
        throw new ValidationException("Layer did not contain an extension");
    }

    /**
     * The "s" array is optional; without it the list is empty. Each element is read with
     * getString, so an element that is not a string throws a JSONException.
     */
    private List<String> getCacheModifies(final JSONObject jsonObject) throws JSONException {
        final JSONArray jsonModifiers = jsonObject.optJSONArray("s");
        if (jsonModifiers == null) {
            return Collections.emptyList();
        }

        final int length = jsonModifiers.length();
        final List<String> cacheModifiers = new ArrayList<>(length);
        for (int i = 0; i < length; i++) {
            cacheModifiers.add(jsonModifiers.getString(i));
        }

        return cacheModifiers;
    }

    /**
     * "href" is preferred; "uri" is consulted only when "href" is absent.
     */
    private String getDataUrl(final JSONObject jsonObject) throws ValidationException {
        String url = jsonObject.optString("href", null);
        if (url == null) {
            url = jsonObject.optString("uri", null);
        }

        if (url == null) {
            throw new ValidationException("The capabilities file did not contain a href or a uri");
        }

        return url;
    }

    /**
     * Returns the first layer whose name matches exactly. A layer without an "n" key throws a
     * JSONException rather than being skipped.
     */
    @CheckForNull
    private JSONObject findLayer(final String productKey, final JSONArray layers) throws JSONException {
        final int length = layers.length();

        for (int i = 0; i < length; i++) {
            final JSONObject layer = layers.getJSONObject(i);
            final String layerName = layer.getString(LAYER_NAME_KEY);
            if (productKey.equals(layerName)) {
                return layer;
            }
        }

        return null;
    }
}
