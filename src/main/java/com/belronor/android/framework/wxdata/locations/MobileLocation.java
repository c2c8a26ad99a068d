package com.belronor.android.framework.wxdata.locations;

/**
 * Represents mobile location.
 */
public class MobileLocation extends Location {

	/**
	 * Kept fixed so that instances written earlier still deserialize while the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = -903125538648463307L;

	/**
	 * The time of last fix known for this location
	 */
	private long fixTime;
	
	public MobileLocation(String id, String city, double latitude, double longitude,
			String stateName, String stateAbbreviation, String countryName, String zipCode, long fixTime) {
		super(id, city, latitude, longitude, stateName, stateAbbreviation, countryName, zipCode);
		this.fixTime = fixTime;
	}
	
	/**
	 * A null location throws NullPointerException on its first getter call.
	 */
	public MobileLocation(Location location, long fixTime) throws NullPointerException {
		this(location.getId(), location.getCity(), location.getLatitude(), location.getLongitude(),
				location.getStateName(), location.getStateAbbreviation(), location.getCountryName(),
				location.getZipCode(), fixTime);
	}
	
	/**
	 * Returns fix time according the latitude & longitude stored
	 * @return fix time
	 */
	public long getFixTime() {
		return fixTime;
	}
	
	public void setFixTime(long fixTime) {
		this.fixTime = fixTime;
	}
}
