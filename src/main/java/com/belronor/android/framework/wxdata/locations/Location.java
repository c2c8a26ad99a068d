package com.belronor.android.framework.wxdata.locations;

import java.io.Serializable;

/**
 * A city known to the location service. Two locations are equal when their
 * service ids are equal.
 */
public class Location implements Serializable {

	private static final long serialVersionUID = 4312815465227465611L;

	private final String id;
	private final String city;
	private final double latitude;
	private final double longitude;
	private final String stateName;
	private final String stateAbbreviation;
	private final String countryName;
	private final String zipCode;

	public Location(String id, String city, double latitude, double longitude,
			String stateName, String stateAbbreviation, String countryName, String zipCode) {
		this.id = id;
		this.city = city;
		this.latitude = latitude;
		this.longitude = longitude;
		this.stateName = stateName;
		this.stateAbbreviation = stateAbbreviation;
		this.countryName = countryName;
		this.zipCode = zipCode;
	}

	public String getId() {
		return id;
	}

	public String getCity() {
		return city;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getStateName() {
		return stateName;
	}

	public String getStateAbbreviation() {
		return stateAbbreviation;
	}

	public String getCountryName() {
		return countryName;
	}

	public String getZipCode() {
		return zipCode;
	}

	/**
	 * @return the city with the state abbreviation (US) or the country, e.g. "Burlington, VT"
	 */
	public String getShortDescription() {
		return join(city, isEmpty(stateAbbreviation) ? countryName : stateAbbreviation);
	}

	/**
	 * @return the city with the state and the country, e.g. "Burlington, Vermont, United States"
	 */
	@Override
	public String toString() {
		return join(join(city, stateName), countryName);
	}

	@Override
	public boolean equals(Object o) {
		return (o instanceof Location) && (id != null) && id.equals(((Location) o).id);
	}

	@Override
	public int hashCode() {
		return id != null ? id.hashCode() : 0;
	}

	private static String join(String first, String second) {
		return isEmpty(second) ? first : first + ", " + second;
	}

	private static boolean isEmpty(String s) {
		return s == null || "".equals(s);
	}
}
