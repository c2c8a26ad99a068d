package com.weather.pangea.dal.tessera;

import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.model.tile.ProductInfo;
import com.weather.pangea.model.tile.TimeRange;
import com.weather.pangea.util.ObjectUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

/**
 * {@link ProductInfo} implementation for Tessera.
 */
@Immutable
class TesseraProductInfo implements ProductInfo {
	private final TesseraProductMetaData metaData;

	@Nullable
	private final Long runTime;
	/**
	 * A sorted copy of the caller's map, so later changes to the caller's map are not seen here.
	 * The TreeMap also makes the valid times ascending.
	 */
	private final Map<Long, String> validTimeCypherMap;

	/**
	 * Derived from the map's keys, so this list is ascending and has no duplicates. equals and
	 * hashCode leave it out because it adds nothing beyond the map.
	 */
	private final List<Long> validTimes;

	/**
	 * @param metaData product specific meta data
	 * @param runTime latest model run, can be null to indicate this is not a model.
	 * @param validTimeCyphers map of timestamp to corresponding cypher.
	 */
	TesseraProductInfo(final TesseraProductMetaData metaData, @Nullable final Long runTime,
					   final Map<Long, String> validTimeCyphers) {
		Preconditions.checkNotNull(validTimeCyphers, "validTimeCypherMap cannot be null");
		this.metaData = Preconditions.checkNotNull(metaData, "metaData cannot be null");
		this.runTime = runTime;
		// TreeMap uses natural ordering, so a null timestamp key would fail here.
		this.validTimeCypherMap = Collections.unmodifiableMap(new TreeMap<>(validTimeCyphers));
		this.validTimes = Collections.unmodifiableList(new ArrayList<>(this.validTimeCypherMap.keySet()));
	}

	@Override
	@CheckForNull
	public Long getLatestRunTime(Map<String, String> params) {
		// The parameters are ignored; every caller gets the same run time, and it is null for a
		// non-model product.
		return runTime;
	}

	@Override
	public List<Long> getValidTimes(Map<String, String> filterParams) {
		return validTimes;
	}

	@Override
	public List<TimeRange> getValidRanges(Map<String, String> filterParams) {
		// Tessera products only expose discrete valid times, so this is always empty.
		return Collections.emptyList();
	}

	/**
	 * Returns the Tessera specific meta data.
	 *
	 * @return immutable meta data, will not be null
	 */
	@Override
	public TesseraProductMetaData getMetaData() {
		return metaData;
	}

	/**
	 * Returns the cypher needed to request a tile.
	 *
	 * @param runTime model run, this MUST be set if the product info is for a model.
	 *                It must also match the current product info run time.
	 * @param validTime the valid time of the tile.
	 *
	 * @return the cypher, will return null if any of the following is true
	 *         <ul>
	 *         <li>the run time does not match</li>
	 *         <li>the valid time is no longer available</li>
	 *         <li>the valid time was not originally available</li>
	 *         </ul>
	 */
	@CheckForNull
	public String getCypher(@Nullable final Long runTime, final long validTime) {
		// Check to ensure that the run time matches
		if (!ObjectUtils.equalsWithNull(runTime, this.runTime)) {
			// A null run time matches only a null stored run time. For a model, a request for an
			// older run gets null even if the valid time still exists.
			return null;
		}

		// Check if the valid time has changed or was not originally available
		return validTimeCypherMap.get(validTime);
	}

	@Override
	public boolean equals(@Nullable final Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		final TesseraProductInfo that = (TesseraProductInfo) o;

		if (!metaData.equals(that.metaData)) return false;
		if (runTime != null ? !runTime.equals(that.runTime) : that.runTime != null) return false;
		return validTimeCypherMap.equals(that.validTimeCypherMap);

	}

	@Override
	public int hashCode() {
		int result = metaData.hashCode();
		result = 31 * result + (runTime != null ? runTime.hashCode() : 0);
		result = 31 * result + validTimeCypherMap.hashCode();
		return result;
	}

	@Override
	public String toString() {
		return "TesseraProductInfo{" +
				"metaData=" + metaData +
				", runTime=" + runTime +
				", validTimeCypherMap=" + validTimeCypherMap +
				'}';
	}
}
