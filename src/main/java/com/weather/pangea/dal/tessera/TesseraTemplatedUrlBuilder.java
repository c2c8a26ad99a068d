/*
 * Fills one product's tile URL template for a single tile and time. The caller sets a tile and a
 * request time, which are held as mutable fields, and then calls build. build looks up the cypher
 * for the run time and valid time in the product info, chooses a cache modifier from the tile and
 * valid time, and replaces each placeholder in the template. State carries over between build
 * calls, so a later request that has no run time keeps the run time set earlier.
 */
package com.weather.pangea.dal.tessera;

import com.weather.pangea.dal.RequestTime;
import com.weather.pangea.dal.TemplatedUrlBuilder;
import com.weather.pangea.geom.Tile;
import com.weather.pangea.internal.LogUtil;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.model.tile.ProductInfo;

import java.util.List;

import javax.annotation.concurrent.NotThreadSafe;

/**
 * TemplatedUrlBuilder for Tessera.
 */
@NotThreadSafe
class TesseraTemplatedUrlBuilder implements TemplatedUrlBuilder {
	/**
	 * Log tag for the warnings this builder emits.
	 */
	private static final String TAG = "TesseraTempUrlBuild";

	private final String urlTemplate;
	private final TesseraProductMetaData metaData;

	private final TesseraProductInfo tesseraProductInfo;

	/**
	 * Null until setTile; build refuses to run without it.
	 */
	private Tile tile;

	/**
	 * These flags tell "never set" apart from a time of 0, because the long fields cannot be null.
	 */
	private boolean validTimeSet;
	private boolean runTimeSet;
	private long validTime;
	private long runTime;

	/**
	 * @param parsedProductInfo the product information extracted from the capabilities and may include a run time and
	 *                          validity times
	 * @param urlTemplate the data URL for each tile to be downloaded
	 */
	TesseraTemplatedUrlBuilder(final TesseraProductInfo parsedProductInfo, final String urlTemplate) {
		// The template is passed separately from the product info; TesseraUrlBuilder passes the
		// meta data's data URL.
		this.tesseraProductInfo = Preconditions.checkNotNull(parsedProductInfo, "productInfo cannot be null");
		this.urlTemplate = Preconditions.checkNotNull(urlTemplate, "urlTemplate cannot be null");
		this.metaData = parsedProductInfo.getMetaData();
	}

	private void setValidTime(final long validTime) {
		this.validTime = validTime;
		this.validTimeSet = true;
	}

	private void setRunTime(final long runTime) {
		this.runTime = runTime;
		this.runTimeSet = true;
	}

	@Override
	public TemplatedUrlBuilder setTile(final Tile tile) {
		this.tile = tile;
		return this;
	}

	@Override
	public TemplatedUrlBuilder addTemplatedDataUrl(final ProductInfo productInfo) {
		// Logs a warning and changes nothing, so the template stays the one given to the
		// constructor.
		LogUtil.w(TAG, "addTemplatedDataUrl() is not supported for Tessera");
		return this;
	}

	@Override
	public TemplatedUrlBuilder setRequestTime(final RequestTime requestTime) {
		// The valid time is always replaced, but the run time is updated only when the request
		// carries one.
		setValidTime(requestTime.getTime());

		if (requestTime.getRunTime() != null) {
			setRunTime(requestTime.getRunTime());
		}

		return this;
	}

	@Override
	public TemplatedUrlBuilder setId(String id) {
		LogUtil.w(TAG, "setId() is not supported for Tessera");
		return this;
	}

	/**
	 * Accepted for the interface but not used, so nothing from it appears in the URL.
	 */
	@Override
	public TemplatedUrlBuilder setParameter(final String name, final String value) {
		// Parameters are ignored for Tessera.
		return this;
	}

	@Override
	public String build() {
		// The run time is optional, but the tile and the valid time must both be set or build
		// throws.
		Preconditions.checkState(tile != null, "Cannot build a URL with tile not being set");
		Preconditions.checkState(validTimeSet, "Cannot build a URL with validTime not being set");

		final String cacheModifier = getCacheModifier();

		// Passing null when no run time was set lets a non-model product, whose run time is null,
		// find its cypher.
		String cypher = tesseraProductInfo.getCypher(runTimeSet ? runTime : null, validTime);
		if (cypher == null) {
			cypher = "unknown";
			LogUtil.w(TAG, "Requested time is not longer valid and request will fail.");
		}

		// Placeholders are replaced in sequence. {m} becomes "0" when there is no run time, and
		// {y} counts rows from the opposite edge: if tilesPerDimension is 4, row 0 becomes 3.
		return urlTemplate
				.replace("{s}", cacheModifier)
				.replace("{l}", "en-US")
				.replace("{c}", cypher)
				.replace("{m}", runTimeSet ? TesseraDateFormatter.format(runTime) : "0")
				.replace("{v}", TesseraDateFormatter.format(validTime))
				.replace("{i}", "1")
				.replace("{z}", String.valueOf(tile.getZoom()))
				.replace("{x}", String.valueOf(tile.getX()))
				.replace("{y}", String.valueOf(Tile.tilesPerDimension(tile.getZoom()) - tile.getY() - 1))
				.replace("{e}", metaData.getExtension());
	}

	/**
	 * Picks a cache modifier in a stable way, so the same tile and valid time always give the same
	 * entry. With no modifiers, "0" is used.
	 */
	private String getCacheModifier() {
		final List<String> cacheModifiers = metaData.getCacheModifiers();
		if (cacheModifiers.isEmpty()) {
			return "0";
		}

		// "mod s" result using tile and valid time.
		final int validTimeHash = (int) (validTime ^ (validTime >>> 32));
		final int tileHash = tile.hashCode();
		// For example, with 3 modifiers and a combined hash of 10, the index is 10 % 3 = 1.
		final int modifierIndex = Math.abs(tileHash * 31 + validTimeHash) % cacheModifiers.size();
		return cacheModifiers.get(modifierIndex);
	}

}
