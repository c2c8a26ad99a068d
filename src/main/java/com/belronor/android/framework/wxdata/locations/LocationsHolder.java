package com.belronor.android.framework.wxdata.locations;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds all locations selected. Also holds mobile locations if any.
 * The id "_" denotes the mobile location.
 */
public class LocationsHolder {
	
	/**
	 * These keys are the stored JSON format; renaming them makes earlier saved data unreadable.
	 */
	private static final String LOCATIONS_KEY = "la";
	private static final String HOME_LOCATION_KEY = "dli";
	
	/**
	 * Holds all except mobile locations
	 */
	private final LinkedHashMap<String, Location> locations;
	
	/**
	 * The mobile location (if any)
	 */
	private MobileLocation mobileLocation;
	
	/**
	 * Id of location selected as default
	 */
	private String homeLocationId;
	
	/**
	 * Used by deserialization; a null map becomes empty. The home id is then validated.
	 */
	private LocationsHolder(LinkedHashMap<String, Location> locations, String homeLocationId, MobileLocation mobileLocation) {
		this.locations = locations != null ? locations : new LinkedHashMap<String, Location>();
		this.mobileLocation = mobileLocation;
		this.homeLocationId = homeLocationId;
		
		checkCorrectHomeLocation();
	}

	/**
	 * Construct a locations holder which only contains specified location
	 * @param location location to be contained in this locations holder
	 */
	public LocationsHolder(Location location) {
		// The map must exist before addLocation. A null location leaves the holder empty and home
		// null; otherwise home becomes that location's id.
		this.locations = new LinkedHashMap<String, Location>();
		addLocation(location);
		checkCorrectHomeLocation();
	}
	
	/**
	 * A home of "_" is kept even when no mobile location is set. Otherwise an empty map gives
	 * null, and an id not in the map moves home to the first location in insertion order, e.g. ids
	 * A, B with home C gives A.
	 */
	private void checkCorrectHomeLocation() {
		if (!"_".equals(homeLocationId)) {
			if ((locations == null) || locations.isEmpty()) {
				homeLocationId = null;
			} else {
				if (!locations.containsKey(homeLocationId)) {
					homeLocationId = locations.keySet().iterator().next();
				}
			}
		}
	}

	/**
	 * Returns all locations held by the adapter as {@link List}.
	 * @return all locations held by the adapter as {@link List}.
	 */
	public List<Location> getLocationsAsList() {
		// The mobile location comes first, then stationary locations in insertion order.
		return mobileLocation != null ? getLocationsStartingWith(mobileLocation) : new ArrayList<Location>(locations.values());
	}
	
	/**
	 * Gets all locations that will be shown by the adapter, useful for management part.
	 * @param addMobileLocation if true, will insert null at the beginning of the
	 * list with not stationary locations.
	 * @return the list
	 */
	public List<Location> getLocationsForManagement(boolean addMobileLocation) {
		// With true, index 0 holds null as a placeholder for the mobile entry.
		return addMobileLocation ? getLocationsStartingWith(null) : new ArrayList<Location>(locations.values());
	}
	
	/**
	 * Gets all locations starting with given element
	 * @param extraLocation insert this element at the beginning of the list
	 * @return the list
	 */
	private List<Location> getLocationsStartingWith(Location extraLocation) {
		ArrayList<Location> res = new ArrayList<Location>(this.locations.size() + 1);
		res.add(extraLocation);
		res.addAll(this.locations.values());
		return res;
	}
	
	/**
	 * Returns location with specified id or null if not found
	 * @param locationId id of location we are interested
	 * @return location or null
	 */
	public Location getLocation(String locationId) {
		return "_".equals(locationId) ? mobileLocation : locations.get(locationId);
	}
	
	/**
	 * Returns home location. If home location is mobile and mobile location is not set,
	 * null is returned.
	 * @return home location, null if locations is empty.
	 */
	public Location getHomeLocation() {
		// Null when home is "_" and no mobile location is set.
		return "_".equals(homeLocationId) ? mobileLocation : locations.get(homeLocationId);
	}
	
	/**
	 * @return id of selected default location
	 * @see #setHomeLocation
	 */
	public String getHomeLocationId() {
		return homeLocationId;				
	}
	
	/**
	 * Return mobile location
	 */
	public MobileLocation getMobileLocation() {
		return mobileLocation;
	}
	
	/**
	 * Marks the given location as default. Note the location must exists in this locations holder.
	 * @param homeLocation the location 
	 * @return true if location is set as default. May return false on wrong ids set.
	 */
	public synchronized boolean setHomeLocation(Location homeLocation) {
		boolean isSet = false;
		if (homeLocation != null && containsLocationId(homeLocation.getId())) {
			homeLocationId = homeLocation.getId();
			isSet = true;
		}
		
		return isSet;
	}

	/**
	 * Marks mobile location as default
	 */	
	public synchronized void setMobileLocationAsHome() {
		// Accepted even when no mobile location is set; getHomeLocation then returns null.
		homeLocationId = "_";
	}
	
	/**
	 * Returns true if given location is set as default. Default location should exist in
	 * this locations holder but may not be empty
	 * @param location
	 * @see #setHomeLocation
	 */
	public boolean isHomeLocation(Location location) {
		return  location != null && location.equals(getHomeLocation());
	}

	/**
	 * Returns true if mobile location is set as default.
	 * @return true if mobile location is default location
	 * @see #setMobileLocationAsHome
	 */
	public boolean isMobileLocationHome() {
		return "_".equals(homeLocationId); 
	}
	
	/**
	 * Adds location to this holder
	 * @param location
	 */
	public synchronized void addLocation(Location location) {
        if (location != null) {
            // Keyed by id, so a duplicate id replaces the old entry and keeps its original
            // position. Home is not rechecked here, so adding to an empty holder leaves home null.
            locations.put(location.getId(), location);
       }
	}
	
	/**
	 * Sets mobile location. If the location is already set, it will be replaced.
	 * @param location mobile location to be set
	 */
	public synchronized void setMobileLocation(MobileLocation location) {
		// The home id is left unchanged; passing null clears the mobile location.
		mobileLocation = location;
	}
	
	/**
	 * @return true if mobile location is set
	 */
	public boolean isMobileLocationSet() {
		return mobileLocation != null;
	}
	
	/**
	 * Deletes location from the holder. If it is selected as default location, automatically
	 * marks the first remaining location as default.
	 * @param location location to be deleted
	 * @return true if the location was actually deleted
	 */
	public synchronized boolean deleteLocation(Location location) {
		boolean wasDeleted = false;
		if (location != null) {
			// Removal is by id, so any location with the same id is removed. The mobile location
			// is never touched here.
			Location admLocation = locations.remove(location.getId());
			if (admLocation != null) {
				wasDeleted = true;
		        // Select new default location if needed
		        checkCorrectHomeLocation();
			}		
		}

		return wasDeleted;
	}

    /**
     * Checks locations holder for containing stationary location with passed id.
     * @param id id of desired location
     * @return true if location with the id passed is stored in holder. If false
     * is returned, it may not always mean, that there is no such locations in
     * locations holder, error may happen.
     */
    public boolean containsStationaryLocationId(String id) {
    	return locations.containsKey(id);
    }

	/**
	 * Checks if location holder contains location with given id
	 * @param id location id
	 * @return true if location holder contains location with given id
	 */
	public boolean containsLocationId(String id) {
		return (mobileLocation != null && mobileLocation.getId().equals(id)) ? 
				true : containsStationaryLocationId(id);
	}

	/**
	 * Checks if this location holder contains given location
	 * @param location location to check
	 * @return true if locations holder contains given location
	 */
	public boolean contains(Location location) {
		return (mobileLocation != null && mobileLocation.equals(location)) ? true : locations.containsValue(location);
	}

	/**
	 * Serializes locations so that it could be stored, e.g., in {@link SharedPreferences}
	 * @return JSONObject containing serialized locations
	 * @throws JSONException 
	 */
	public synchronized JSONObject serializeLocations() throws JSONException {
		JSONObject jo;
		if (locations == null) {
			jo  = null;
		} else {
			JSONArray jaLocations = new JSONArray();
			for (Location l : locations.values()) {
				// Only stationary locations are written; the mobile location is serialized on its
				// own.
				jaLocations.put(serializeLocation(l));
			}
			jo = new JSONObject();
			jo.put(LOCATIONS_KEY, jaLocations);
			// org.json drops a key whose value is null, so a null home id is simply absent in the
			// output.
			jo.put(HOME_LOCATION_KEY, homeLocationId);
		}

		return jo;
	}
	
	/**
	 * Serializes location
	 * @param l location to be serialized
	 * @return JSONArray will the serialized location
	 */
	private JSONArray serializeLocation(Location l) throws JSONException {
		// Field order is the storage format and must match the indices read back in
		// deserializeLocation and deserializeMobileLocation.
		return new JSONArray().
				put(l.getId()).
				put(l.getCity()).
				put(l.getLatitude()).
				put(l.getLongitude()).
				put(l.getStateName()).
				put(l.getStateAbbreviation()).
				put(l.getCountryName()).
				put(l.getZipCode());
	}
	
	/**
	 * Deserializes the location
	 * @param ja JSONArray holding location data
	 * @return the location
	 */
	private static Location deserializeLocation(JSONArray ja) throws JSONException {
		return new Location(
				ja.getString(0),
				ja.getString(1),
				ja.getDouble(2),
				ja.getDouble(3),
				ja.getString(4),
				ja.getString(5),
				ja.getString(6),
				ja.getString(7));
	}
	
	/**
	 * Serializes mobile location
	 * @param ml mobile location to be serialized
	 * @return serialized location JSONArray
	 */
	private JSONArray serializeMobileLocation(MobileLocation ml) throws JSONException {
		// The fix time is appended at index 8 after the eight common fields.
		return serializeLocation(ml).put(ml.getFixTime());
	}

	/**
	 * Deserializes mobile location
	 * @param ja serialized mobile location
	 * @return deserialized mobile location
	 */
	private static MobileLocation deserializeMobileLocation(JSONArray ja) throws JSONException {
		return new MobileLocation(
				ja.getString(0),
				ja.getString(1),
				ja.getDouble(2),
				ja.getDouble(3),
				ja.getString(4),
				ja.getString(5),
				ja.getString(6),
				ja.getString(7),
				ja.getLong(8));
	}
	
	/**
	 * Deserializes locations
	 * @param jo JSONObject holding locations data 
	 * @return new locations holder
	 */
	public static LocationsHolder deserializeLocations(JSONObject jo, JSONArray serializedMobileLocation) throws JSONException {
		// A missing "la" key throws JSONException. Later entries with a duplicate id replace
		// earlier ones.
		JSONArray jaLocations = jo.getJSONArray(LOCATIONS_KEY);
		LinkedHashMap<String, Location> newLocations = new LinkedHashMap<String, Location>();
		for (int i = 0; i < jaLocations.length(); ++i) {
			Location location = deserializeLocation(jaLocations.getJSONArray(i));
			newLocations.put(location.getId(), location);
		}

		MobileLocation mobileLocation = serializedMobileLocation != null ? deserializeMobileLocation(serializedMobileLocation) : null;
		// A missing home key gives null, which the constructor turns into the first location.
		return new LocationsHolder(newLocations, jo.has(HOME_LOCATION_KEY) ? jo.getString(HOME_LOCATION_KEY) : null, mobileLocation);
	}

	/**
	 * Serializes mobile location
	 * @return serialized mobile location JSONArray or null if mobile location is not set
	 */
	public JSONArray serializeMobileLocation() throws JSONException {
		return mobileLocation != null ? serializeMobileLocation(mobileLocation) : null;
	}
}
