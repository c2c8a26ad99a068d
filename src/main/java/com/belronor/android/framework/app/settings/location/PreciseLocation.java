package com.belronor.android.framework.app.settings.location;

import android.location.Address;

/**
 * A location pinpointed on the map: the place the weather service or the geocoder knows there, at the exact
 * coordinates the user chose.
 */
public class PreciseLocation extends WSILocation {

    private String mAddress;

    public PreciseLocation(Address address) {
        super(null, address.getLocality(), address.getAdminArea(), null, address.getCountryName(),
                address.getPostalCode(), address.getLatitude(), address.getLongitude());
        mAddress = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : null;
    }

    /**
     * @param location the place at the coordinates, null if none is known
     */
    public PreciseLocation(WSILocation location, double latitude, double longitude) {
        super(location != null ? location : new WSILocation(null, null, null, null, null, null, latitude, longitude));
        mLatitude = latitude;
        mLongitude = longitude;
        if (location instanceof PreciseLocation) {
            mAddress = ((PreciseLocation) location).mAddress;
        }
    }

    public void setAlias(String alias) {
        setAliasText(alias);
    }

    /**
     * @return the street address the geocoder gave, null if none
     */
    public String getAddress() {
        return mAddress;
    }
}
