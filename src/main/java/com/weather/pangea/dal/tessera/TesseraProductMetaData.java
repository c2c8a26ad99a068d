package com.weather.pangea.dal.tessera;

import com.weather.pangea.geom.LatLngBounds;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.model.tile.ProductMetaData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

/**
 * Basic {@link ProductMetaData} implementation for Tessera.
 */
@Immutable
class TesseraProductMetaData implements ProductMetaData {
	// Refresh every minute.
	private static final long REFRESH_RATE = TimeUnit.MINUTES.toMillis(1);
	// Tiles are 256 x 256.
	private static final int TILE_SIZE = 256;

	/**
	 * Still holds tokens such as {s}, {c}, {x} and {e}; they are filled in by
	 * TesseraTemplatedUrlBuilder.
	 */
	private final String dataUrl;
	private final long validForward;
	private final long validBackward;
	private final int minimumLevelOfDetail;
	private final int maximumLevelOfDetail;
	private final List<String> cacheModifiers;
	private final String extension;

	/**
	 * Every level from min to max inclusive, in ascending order. For example, min 2 and max 5 give
	 * [2, 3, 4, 5]. equals and hashCode leave it out because it is derived from those two fields.
	 */
	private final List<Integer> pyramid;

	/**
	 * Creates immutable meta data for a Tessera product.
	 *
	 * @param dataUrl               the template for building tile URLs, will not be null
	 * @param validForward          the forward time range for this product in milliseconds
	 * @param validBackward         the backward time range for this product in milliseconds
	 * @param minimumLevelOfDetail  the minimum level of detail available
	 * @param maximumLevelOfDetail  the maximum level of detail available
	 * @param cacheModifiers        list of modifiers needed for building tile URLs, defaults to "0"
	 * 								if list is empty, otherwise will not be null
	 * @param extension extension to use for replacing "{e}" in dataUrl, will not be null
	 */
	TesseraProductMetaData(final String dataUrl, final long validForward, final long validBackward,
						   final int minimumLevelOfDetail, final int maximumLevelOfDetail,
						   final List<String> cacheModifiers, final String extension) {
		Preconditions.checkNotNull(cacheModifiers, "cacheModifiers cannot be null");

		this.dataUrl = Preconditions.checkNotNull(dataUrl, "dataUrl cannot be null");
		this.validForward = validForward;
		this.validBackward = validBackward;
		this.minimumLevelOfDetail = minimumLevelOfDetail;
		this.maximumLevelOfDetail = maximumLevelOfDetail;
		// A read-only copy, so a caller cannot change the modifiers after construction.
		this.cacheModifiers = Collections.unmodifiableList(new ArrayList<>(cacheModifiers));
		this.extension = Preconditions.checkNotNull(extension, "extension cannot be null");

		// The fields are already assigned when this throws, but the object is never returned. The
		// loop below depends on this check, because with min greater than max the pyramid would be
		// empty.
		Preconditions.checkArgument(minimumLevelOfDetail <= maximumLevelOfDetail,
				"maximumLevelOfDetail cannot be less than minimumLevelOfDetail");

		final List<Integer> pyramid = new ArrayList<>(maximumLevelOfDetail - minimumLevelOfDetail);
		for (int i = minimumLevelOfDetail; i <= maximumLevelOfDetail; i++) {
			pyramid.add(i);
		}
		this.pyramid = Collections.unmodifiableList(pyramid);
	}

	@Override
	public String getDataUrl() {
		return dataUrl;
	}

	@Override
	public long getValidBackward() {
		return validBackward;
	}

	@Override
	public long getValidForward() {
		return validForward;
	}

	@Override
	public long getRefreshTimeMs() {
		// The same for every product, so it is kept out of equals and hashCode.
		return REFRESH_RATE;
	}

	@Override
	public int getMinimumLevelOfDetail() {
		return minimumLevelOfDetail;
	}

	@Override
	public int getMaximumLevelOfDetail() {
		return maximumLevelOfDetail;
	}

	@Override
	public List<Integer> getPyramid() {
		return this.pyramid;
	}

	@Override
	public LatLngBounds getCoverageBounds() {
		// Coverage is always the whole world, so no coverage request is needed and getCoverageUrl
		// returns null.
		return LatLngBounds.WORLD;
	}

	@Override
	public int getTileHeight() {
		return TILE_SIZE;
	}

	@Override
	public int getTileWidth() {
		return TILE_SIZE;
	}

	/**
	 * Returns the cache modifiers that should be used with {@link #getDataUrl()}.
	 *
	 * @return immutable list of cache modifiers, will not be null
	 */
	List<String> getCacheModifiers() {
		return cacheModifiers;
	}

	/**
	 * Returns the extension that should be used for uniformly replacing {@code {e}} in {@link #getDataUrl()} because
	 * each layer may have a different one.
	 *
	 * @return extension value, will not be null
	 */
	String getExtension() {
		return extension;
	}

	@Override
	public boolean equals(@Nullable final Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		final TesseraProductMetaData that = (TesseraProductMetaData) o;

		if (validForward != that.validForward) return false;
		if (validBackward != that.validBackward) return false;
		if (minimumLevelOfDetail != that.minimumLevelOfDetail) return false;
		if (maximumLevelOfDetail != that.maximumLevelOfDetail) return false;
		if (!dataUrl.equals(that.dataUrl)) return false;
		if (!cacheModifiers.equals(that.cacheModifiers)) return false;
		return extension.equals(that.extension);

	}

	@Override
	public int hashCode() {
		int result = dataUrl.hashCode();
		result = 31 * result + (int) (validForward ^ (validForward >>> 32));
		result = 31 * result + (int) (validBackward ^ (validBackward >>> 32));
		result = 31 * result + minimumLevelOfDetail;
		result = 31 * result + maximumLevelOfDetail;
		result = 31 * result + cacheModifiers.hashCode();
		result = 31 * result + extension.hashCode();
		return result;
	}

	@Override
	public String toString() {
		return "TesseraProductMetaData{" +
				"dataUrl='" + dataUrl + '\'' +
				", validForward=" + validForward +
				", validBackward=" + validBackward +
				", minimumLevelOfDetail=" + minimumLevelOfDetail +
				", maximumLevelOfDetail=" + maximumLevelOfDetail +
				", cacheModifiers=" + cacheModifiers +
				", extension='" + extension + '\'' +
				'}';
	}

	@Override
	@CheckForNull
	public String getCoverageUrl() {
		return null;
	}

	@Override
	@CheckForNull
	public String getDetailsUrl() {
		return null;
	}
}
