package com.belronor.android.framework.app.settings.location;

import android.location.Address;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.belronor.mapsdk.utils.ObjUtils;
import com.belronor.mapsdk.utils.WLatLng;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A place the user keeps or the device is at: its weather service id, the name the user gave it, its city,
 * state, country, zip code and coordinates. A location found through the search that the user has not saved is
 * recent ({@link #RECENT_STATE_NOT_SAVED}) until it is saved ({@link #RECENT_STATE_SAVED}).
 */
public class WSILocation implements Parcelable {

    public static final int RECENT_STATE_NOT_SAVED = 101;
    public static final int RECENT_STATE_SAVED = 102;

    /**
     * Identifies a location: the device's location or a place by its weather service id. The alias is the name the
     * user gave the place; it is no part of the identity.
     */
    public static class LocationId {
        private final String mId;
        private final boolean mGPS;
        private String mAlias;

        LocationId(String id, boolean gps, String alias) {
            mId = id;
            mGPS = gps;
            mAlias = alias;
        }

        public String getId() {
            return mId;
        }

        public String getAlias() {
            return mAlias;
        }

        @Override
        public boolean equals(Object obj) {
            return obj instanceof LocationId && ((LocationId) obj).mGPS == mGPS
                    && ObjUtils.equals(((LocationId) obj).mId, mId);
        }

        @Override
        public int hashCode() {
            return ObjUtils.hashCode(mId) * 31 + (mGPS ? 1 : 0);
        }
    }

    private LocationId mLocationId;
    String mCity;
    String mStateName;
    String mStateAbbreviation;
    String mCountryName;
    String mZipCode;
    double mLatitude;
    double mLongitude;
    private boolean mDefaultLocation;
    private boolean mRecentLocation;
    private int mRecentLocationState;

    public WSILocation(String id, String city, String stateName, String stateAbbreviation, String countryName,
                       String zipCode, double latitude, double longitude) {
        mLocationId = new LocationId(id, false, null);
        mCity = city;
        mStateName = stateName;
        mStateAbbreviation = stateAbbreviation;
        mCountryName = countryName;
        mZipCode = zipCode;
        mLatitude = latitude;
        mLongitude = longitude;
    }

    public WSILocation(WSILocation other) {
        mLocationId = new LocationId(other.mLocationId.mId, other.mLocationId.mGPS, other.mLocationId.mAlias);
        mCity = other.mCity;
        mStateName = other.mStateName;
        mStateAbbreviation = other.mStateAbbreviation;
        mCountryName = other.mCountryName;
        mZipCode = other.mZipCode;
        mLatitude = other.mLatitude;
        mLongitude = other.mLongitude;
        mDefaultLocation = other.mDefaultLocation;
        mRecentLocation = other.mRecentLocation;
        mRecentLocationState = other.mRecentLocationState;
    }

    /**
     * @return the device's location at this place
     */
    WSILocation asGPSLocation() {
        WSILocation gps = new WSILocation(this);
        gps.mLocationId = new LocationId(mLocationId.mId, true, null);
        gps.mDefaultLocation = false;
        gps.mRecentLocation = false;
        return gps;
    }

    public LocationId getLocationId() {
        return mLocationId;
    }

    void setAliasText(String alias) {
        mLocationId.mAlias = TextUtils.isEmpty(alias) ? null : alias;
    }

    public boolean hasAlias() {
        return !TextUtils.isEmpty(mLocationId.mAlias);
    }

    public boolean isGPSLocation() {
        return mLocationId.mGPS;
    }

    public WLatLng getGeoPoint() {
        return new WLatLng(mLatitude, mLongitude);
    }

    /**
     * @return the alias, else the city with its state ("Burlington, VT") or country ("Paris, France")
     */
    public String getShortDescription() {
        if (hasAlias()) {
            return mLocationId.mAlias;
        }
        String region = !TextUtils.isEmpty(mStateAbbreviation) ? mStateAbbreviation : mCountryName;
        return TextUtils.isEmpty(region) ? String.valueOf(mCity) : mCity + ", " + region;
    }

    /**
     * @param withZipCode whether the zip code ends the description
     * @return the city, state and country ("Burlington, Vermont, United States")
     */
    public String getLongDescription(boolean withZipCode) {
        StringBuilder sb = new StringBuilder(String.valueOf(mCity));
        for (String part : new String[] { mStateName, mCountryName, withZipCode ? mZipCode : null }) {
            if (!TextUtils.isEmpty(part)) {
                sb.append(", ").append(part);
            }
        }
        return sb.toString();
    }

    /**
     * Fills what the weather service did not tell of the place from the device's geocoder.
     */
    public void improveLocationAddress(Address address) {
        if (address == null) {
            return;
        }
        if (TextUtils.isEmpty(mCity)) {
            mCity = address.getLocality();
        }
        if (TextUtils.isEmpty(mStateName)) {
            mStateName = address.getAdminArea();
        }
        if (TextUtils.isEmpty(mCountryName)) {
            mCountryName = address.getCountryName();
        }
        if (TextUtils.isEmpty(mZipCode)) {
            mZipCode = address.getPostalCode();
        }
    }

    /**
     * @return whether the geocoder's address names a city and a country
     */
    public static boolean isValid(Address address) {
        return address != null && !TextUtils.isEmpty(address.getLocality())
                && !TextUtils.isEmpty(address.getCountryName());
    }

    public boolean isDefaultLocation() {
        return mDefaultLocation;
    }

    public void setDefaultLocation(boolean defaultLocation) {
        mDefaultLocation = defaultLocation;
    }

    public boolean isRecentLocation() {
        return mRecentLocation;
    }

    public void setRecentLocation(boolean recentLocation) {
        mRecentLocation = recentLocation;
    }

    public int getRecentLocationState() {
        return mRecentLocationState;
    }

    public void setRecentLocationState(int recentLocationState) {
        mRecentLocationState = recentLocationState;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof WSILocation && ((WSILocation) obj).mLocationId.equals(mLocationId);
    }

    @Override
    public int hashCode() {
        return mLocationId.hashCode();
    }

    @Override
    public String toString() {
        return getLongDescription(true);
    }

    JSONObject toJson() throws JSONException {
        return new JSONObject().put("id", mLocationId.mId).put("gps", mLocationId.mGPS)
                .put("alias", mLocationId.mAlias).put("city", mCity).put("stateName", mStateName)
                .put("stateAbbr", mStateAbbreviation).put("country", mCountryName).put("zip", mZipCode)
                .put("lat", mLatitude).put("lon", mLongitude).put("default", mDefaultLocation)
                .put("recent", mRecentLocation).put("recentState", mRecentLocationState);
    }

    static WSILocation fromJson(JSONObject json) {
        WSILocation location = new WSILocation(json.optString("id", null), json.optString("city", null),
                json.optString("stateName", null), json.optString("stateAbbr", null), json.optString("country", null),
                json.optString("zip", null), json.optDouble("lat"), json.optDouble("lon"));
        location.mLocationId = new LocationId(location.mLocationId.mId, json.optBoolean("gps"),
                json.optString("alias", null));
        location.mDefaultLocation = json.optBoolean("default");
        location.mRecentLocation = json.optBoolean("recent");
        location.mRecentLocationState = json.optInt("recentState");
        return location;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        try {
            dest.writeString(toJson().toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static final Creator<WSILocation> CREATOR = new Creator<WSILocation>() {
        @Override
        public WSILocation createFromParcel(Parcel source) {
            try {
                return fromJson(new JSONObject(source.readString()));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public WSILocation[] newArray(int size) {
            return new WSILocation[size];
        }
    };
}
