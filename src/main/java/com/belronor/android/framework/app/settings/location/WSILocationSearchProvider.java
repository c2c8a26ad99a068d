package com.belronor.android.framework.app.settings.location;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.wxdata.exceptions.ConnectionException;
import com.belronor.android.framework.wxdata.exceptions.UnspecifiedAppServiceIdException;
import com.belronor.android.framework.wxdata.exceptions.WrongResourceTypeException;
import com.belronor.android.framework.wxdata.exceptions.XmlParseException;
import com.belronor.android.framework.wxdata.locations.Location;
import com.belronor.android.framework.wxdata.locations.LocationSearchProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds locations at the weather service's location search.
 */
public class WSILocationSearchProvider {

    private final WSIApp mApp;

    public WSILocationSearchProvider(WSIApp app) {
        mApp = app;
    }

    /**
     * @param query a city ("London"), a city and state ("Burlington, VT"), a zip code, an airport code or
     *              "latitude, longitude"
     * @return the locations found, null if none
     */
    public List<WSILocation> searchLocation(String query, WSIApp app)
            throws ConnectionException, XmlParseException {
        try {
            return toWSILocations(LocationSearchProvider.searchLocation(query, app));
        } catch (UnspecifiedAppServiceIdException e) {
            throw new ConnectionException("No location service id", e);
        } catch (WrongResourceTypeException e) {
            throw new XmlParseException("Not a location list", e);
        }
    }

    /**
     * @return the locations at the point, null if none
     */
    public List<WSILocation> searchLocationByCoordinates(double latitude, double longitude)
            throws ConnectionException, XmlParseException {
        try {
            return toWSILocations(LocationSearchProvider.searchLocationByCoordinates(latitude, longitude,
                    mApp));
        } catch (UnspecifiedAppServiceIdException e) {
            throw new ConnectionException("No location service id", e);
        } catch (WrongResourceTypeException e) {
            throw new XmlParseException("Not a location list", e);
        }
    }

    private static List<WSILocation> toWSILocations(List<Location> locations) {
        if (locations == null) {
            return null;
        }
        List<WSILocation> result = new ArrayList<WSILocation>(locations.size());
        for (Location l : locations) {
            result.add(new WSILocation(l.getId(), l.getCity(), l.getStateName(), l.getStateAbbreviation(),
                    l.getCountryName(), l.getZipCode(), l.getLatitude(), l.getLongitude()));
        }
        return result;
    }
}
