package com.belronor.android.framework.wxdata.locations;

import android.util.Log;

import com.belronor.android.framework.wxdata.exceptions.ConnectionException;
import com.belronor.android.framework.wxdata.exceptions.UnspecifiedAppServiceIdException;
import com.belronor.android.framework.wxdata.exceptions.WrongResourceTypeException;
import com.belronor.android.framework.wxdata.exceptions.XmlParseException;
import com.belronor.android.framework.wxdata.utils.ServiceUtils;
import com.belronor.android.framework.wxdata.utils.WxDataSettings;
import com.belronor.android.framework.wxdata.ws.WSIServerConnector;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Provides list locations by exist criteria
 */
public class LocationSearchProvider 
{
	public static final String A_NAME = "Name";
	public static final String A_COUNTRY_NAME = "CountryName";
	public static final String A_LATITUDE = "Latitude";
	public static final String A_LONGITUDE = "Longitude";
	public static final String A_STATE_ABBREVIATION = "StateAbbr";
	public static final String A_STATE_NAME = "StateName";
	public static final String A_ID = "Id";
	public static final String A_PREFERRED_ZIP_CODE = "PreferredZipCode"; 

	// Tags names
	public static final String E_CITY = "City";
	public static final String E_ERROR = "Error";

	/**
	 * Callers append paths with no leading slash, so the returned prefix must keep its trailing
	 * "/". A null or empty service id throws before any URL is built.
	 */
	private static String getLocationServiceUrlPrefix(WxDataSettings settings) throws UnspecifiedAppServiceIdException {
		String serviceId = settings.getServiceId();
		if (serviceId == null || "".equals(serviceId)) {
			throw new UnspecifiedAppServiceIdException();
		}

		// Build location service url
		// http://services.intellicast.com/200904-01/statServiceId/Locations/Cities/latitude/longitude
		return "http://services.intellicast.com/200904-01/" + serviceId + "/";
	}

	/**
	 * Returns list of locations by passed search string.
	 * Supported search criteria:
	 * - by location name (US only). e.g. "Burlington, VT".
	 * - by city name (international). e.g. "London".
	 * - by USA zip code. e.g. "05401"
	 * - by airport's code, e.g. "BOS"
	 * - by latitude/longitude coordinates. e.g. "44.5255, -73.215". Coordinates are parsed, every number
	 *   is passed to server as is.
	 * @param searchString
	 * @return list of found locations or null if nothing is found
	 * @throws UnspecifiedAppServiceIdException 
	 * @throws XmlParseException
	 * @throws WrongResourceTypeException if resource type is wrong. It's impossible in most cases.
	 * @throws ConnectionException if problem happen with connection to server.
	 */
	public static List<Location> searchLocation(String searchString, WxDataSettings settings) 
    		throws UnspecifiedAppServiceIdException, ConnectionException, XmlParseException, WrongResourceTypeException {
		// Null or empty input returns null before the service id is checked, so no
		// UnspecifiedAppServiceIdException is thrown for it. Whitespace-only input is not caught
		// here.
		if (searchString == null || "".equals(searchString)) {
			return null;
		}

		// Check service id
    	String urlRequestPrefix = getLocationServiceUrlPrefix(settings);

    	List<Location> result = null;
		// StringTokenizer skips empty tokens, so "a,,b" gives two tokens and "a," gives one. Only
		// exactly two tokens take the pair branch; three or more fall through and the whole string
		// is sent as one term.
		StringTokenizer st = new StringTokenizer(searchString, ",");
		if (st.countTokens() == 2) {
			// Search by latitude or longitude.
			String firstToken = st.nextToken().trim();
			String secondToken = st.nextToken().trim();
			try {
				// Parsing only decides the branch; the trimmed strings, not the parsed floats, go
				// into the URL. Both tokens must parse, otherwise the first is treated as city and
				// the second as state.
				Float.parseFloat(firstToken);
				Float.parseFloat(secondToken);
				// Tokens are numbers, that means, that they are lat/lon
				result = getLatitudeLongitudeLocation(urlRequestPrefix, firstToken, secondToken);
			} catch (NumberFormatException ex) {
				// A token is not number, search by city/state
				result = getCityStateLocation(urlRequestPrefix, firstToken, secondToken);
			}
		} else {
			// Get by city name, zip code or airport code.
			searchString = searchString.trim();
			// Airport lookup runs only when the city/zip request finds no City element. An
			// exception from the first request propagates without trying the airport path.
			result = getCityOrZipCodeLocation(urlRequestPrefix, searchString);
			if (result == null) {
				result = getAirportLocation(urlRequestPrefix, searchString);
			}			
		}

		// Null here means no City element was found by any request tried.
		return result;
    }

	
	/**
	 * Returns list of locations by passed USA zip code.
	 * @param zipCode 
	 * @return list of found locations or null
	 * @throws UnspecifiedAppServiceIdException 
	 * @throws XmlParseException
	 * @throws WrongResourceTypeException if resource type is wrong. It's impossible in most cases.
	 * @throws ConnectionException if problem happen with connection to server.
	 */
    public static List<Location> searchLocationByZipCode(String zipCode, WxDataSettings settings)
        	throws UnspecifiedAppServiceIdException, ConnectionException, XmlParseException, WrongResourceTypeException {
    	// Only the city/zip endpoint is queried, with no airport fallback. The service id is
    	// checked only for a non-empty zip code.
    	return (zipCode == null || "".equals(zipCode)) 
    			? null : getCityOrZipCodeLocation(getLocationServiceUrlPrefix(settings), zipCode);
    }
	
	/**
	 * Returns list of locations by passed city and state. State is USA only.
	 * @param city city's name, may not be null or empty
	 * @param state USA state name, can't be null or empty
	 * @return list of found locations or null
	 * @throws ConnectionException if problem happen with connection to server.
	 * @throws UnspecifiedAppServiceIdException
	 * @throws XmlParseException
	 * @throws WrongResourceTypeException if resource type is wrong. It's impossible in most cases.
	 */
	public static List<Location> searchLocationByCityState(String city, String state, WxDataSettings settings) 
			throws UnspecifiedAppServiceIdException, ConnectionException, XmlParseException, WrongResourceTypeException {
		// Null is returned for any null or empty argument without checking the service id.
		return (city == null || "".equals(city) || state == null || "".equals(state))
				? null : getCityStateLocation(getLocationServiceUrlPrefix(settings), city, state);
    }

	/**
	 * Returns list of locations by passed coordinates.
	 * @param latitude latitude
	 * @param longitude longitude 
	 * @return list of found locations or null
	 * @throws UnspecifiedAppServiceIdException 
	 * @throws XmlParseException
	 * @throws WrongResourceTypeException if resource type is wrong. It's impossible in most cases.
	 * @throws ConnectionException if problem happen with connection to server.
	 */
	public static List<Location> searchLocationByCoordinates(double latitude, double longitude, WxDataSettings settings) 
    		throws UnspecifiedAppServiceIdException, ConnectionException, XmlParseException, WrongResourceTypeException {
        // String.valueOf uses E notation for magnitudes below 0.001, e.g. 0.0005 becomes "5.0E-4",
        // and that text is what goes into the URL.
        return getLatitudeLongitudeLocation(getLocationServiceUrlPrefix(settings), String.valueOf(latitude), String.valueOf(longitude));
	}

	/**
	 * Get list of locations by specified url and parse them with {@link LocationXmlParseHandler}. After 5
	 * unsuccessful attempts throws an exception
	 *
	 * @param url url that is going to be parsed
	 * @return list of locations
	 * @throws ConnectionException after 5 failed attempts to get information from sever
	 * @throws XmlParseException after 5 failed attempts to get information from sever
	 * @throws WrongResourceTypeException if resource type is wrong. It's impossible in most cases.
	 */
	private static List<Location> getLocations(String url) throws ConnectionException, XmlParseException, WrongResourceTypeException {
		// One handler is created per call and used for every attempt.
		LocationXmlParseHandler xmlParser = new LocationXmlParseHandler();
		int failedAttempts = 0;
		// The loop ends only by break on success or by rethrow in processException. With the "> 5"
		// check the sixth failure is thrown, so up to six requests are made, with no delay between
		// them. WrongResourceTypeException is not caught and ends the loop at once.
		while (true) {
			try {
				WSIServerConnector.getConnector().loadAndParseXml(url, xmlParser, false);
				break;
			} catch (ConnectionException ce) {
				failedAttempts++;
				processException(ce, failedAttempts);
			} catch (XmlParseException xpe) {
				failedAttempts++;
				processException(xpe, failedAttempts);
			}
		}
		return xmlParser.getResult();
	}

	/**
	 * The type parameter lets the caught exception be rethrown with its own checked type, so
	 * getLocations declares only the exceptions it already has.
	 */
	private static <E extends Exception> void processException(E exception, int failedAttempts) throws E {
		if (failedAttempts > 5) {
			throw exception;
		} else {
			Log.d(LocationSearchProvider.class.getSimpleName(), "Failed to get locations from the server. Retrying...");
		}
	}

	
	/**
	 * Returns location by USA city name passed.
	 * @param urlRequestPrefix service url prefix
	 * @param city city name
	 * @param state US state name
	 * @return list of found locations or null
	 * @throws ConnectionException if problem happen with connection to server.
	 * @throws WrongResourceTypeException if resource type is wrong. It's impossible in most cases.
	 */
    private static List<Location> getCityStateLocation(String urlRequestPrefix,
			String city,
			String state) throws ConnectionException, XmlParseException, WrongResourceTypeException{
    	// Path order is state, then city. Each part is encoded separately so that the "/"
    	// separators stay literal.
    	return getLocations(urlRequestPrefix
    			+ "Locations/Cities/US/" + ServiceUtils.encodeForUrl(state) + "/" + ServiceUtils.encodeForUrl(city));
	
	}

    /**
	 * Returns location by latitude/longitude passed.
	 * @param urlRequestPrefix service url prefix
	 * @param latitude latitude
	 * @param longitude longitude
	 * @return list of found locations or null
	 * @throws ConnectionException if problem happen with connection to server.
	 * @throws WrongResourceTypeException if resource type is wrong. It's impossible in most cases.
	 */
	private static List<Location> getLatitudeLongitudeLocation(
			String urlRequestPrefix,
			String latitude,
			String longitude) throws ConnectionException, XmlParseException, WrongResourceTypeException {
		return getLocations(urlRequestPrefix
    			+ "Locations/Cities/" + ServiceUtils.encodeForUrl(latitude) + "/" + ServiceUtils.encodeForUrl(longitude));
	}

    /**
	 * Returns location by city name or USA zip code passed.
	 * @param urlRequestPrefix service url prefix
	 * @param zipCode city name or US zip code
	 * @return list of found locations or null
	 * @throws ConnectionException if problem happen with connection to server.
	 * @throws WrongResourceTypeException if resource type is wrong. It's impossible in most cases.
	 */
	private static List<Location> getCityOrZipCodeLocation(
			String urlRequestPrefix,
			String zipCode) throws ConnectionException, XmlParseException, WrongResourceTypeException {
    	// The same path is used for city names and zip codes; the parameter name covers both.
    	return getLocations(urlRequestPrefix + "Locations/Cities/" + ServiceUtils.encodeForUrl(zipCode));
	}

    /**
	 * Returns list of locations by airport code passed.
	 * @param urlRequestPrefix service url prefix
	 * @param airportCode airport code
	 * @return list of found locations or null
	 * @throws ConnectionException if problem happen with connection to server.
	 * @throws WrongResourceTypeException if resource type is wrong. It's impossible in most cases.
	 */
	private static List<Location> getAirportLocation(
			String urlRequestPrefix,
			String airportCode) throws ConnectionException, XmlParseException, WrongResourceTypeException {
		return getLocations(urlRequestPrefix
    			+ "Locations/Cities/Airport/" + ServiceUtils.encodeForUrl(airportCode));
    }

	/**
	 * The result stays null until the first City element, so null means no cities were found. An
	 * Error element is only logged and never throws, so a reply with only an error also yields
	 * null.
	 */
	static class LocationXmlParseHandler extends DefaultHandler {
    
	    private boolean isInErrorMessage;
	    private List<Location> result;
	    private StringBuffer errorMessage;

		@Override
		public void startDocument() throws SAXException {
			super.startDocument();
		}

	    /////////////////////////////////////////////////////////////////
	    // * DefaultHandler implementation
	    /////////////////////////////////////////////////////////////////

		@Override
	    public void startElement(String uri,
	                String localName,
	                String qName,
	                Attributes attributes) throws SAXException {
	        super.startElement(uri, localName, qName, attributes);
	        
	        // Matching is on localName, which SAX fills only when the parser is namespace-aware.
	        if (E_CITY.equals(localName)) {
	        	// Found a location, fill it with attributes and add to list
	        	if (result == null) {
	        		result = new ArrayList<Location>();
	        	}
	            // Missing attributes become "" and unparsable coordinates become 0.
	            Location location = new Location(
	            		getAttributeValue(A_ID, attributes),
	            		getAttributeValue(A_NAME, attributes),
	                    getAttributeValueAsDouble(A_LATITUDE, attributes),
	                    getAttributeValueAsDouble(A_LONGITUDE, attributes),
	                    getAttributeValue(A_STATE_NAME, attributes),
	                    getAttributeValue(A_STATE_ABBREVIATION, attributes),
	                    getAttributeValue(A_COUNTRY_NAME, attributes),
	                    getAttributeValue(A_PREFERRED_ZIP_CODE, attributes));
	            
	            result.add(location);
	        } 
	        else if (E_ERROR.equals(localName)) {
	        	// Start parsing an error message
	        	isInErrorMessage = true;
	        	// A fresh buffer for each Error element, because characters() may deliver its text
	        	// in several chunks.
	        	errorMessage = new StringBuffer();
	        }
	    }
	    
	    @Override
	    public void endElement(String uri,
	                String localName,
	                String name) throws SAXException {
	        // errorMessage was created when this Error element started.
	        if (E_ERROR.equals(localName)) {
	        	// Stop parsing an error message
	        	isInErrorMessage = false;
	        	Log.e(LocationSearchProvider.class.getSimpleName(), "Error Message: " + errorMessage.toString());
	        }
	        super.endElement(uri, localName, name);
	    }
	    
	    @Override
	    public void characters(char[] ch, int start, int length)
	                throws SAXException {
	        if (isInErrorMessage) {
	        	// Appends text to error message being read.
	        	errorMessage.append(new String(ch, start, length));
	        }
	        super.characters(ch, start, length);
	    }

	    /////////////////////////////////////////////////////////////////
	    // * Private methods
	    /////////////////////////////////////////////////////////////////

	    /**
	     * Gets element's attribute stored in current xml.
	     * @param attribute attribute's name
	     * @return attribute's value. If no attribute exist, empty string is returned
	     */
	    private String getAttributeValue(String attribute, Attributes attrs) {
	        // The empty namespace URI matches attributes written without a prefix.
	        String res = attrs.getValue("", attribute);
	        return res != null ? res : "";
	    }
	    
	    /**
	     * Returns specified number attribute's value as double. If value read is not number,
	     * zero is returned. This method should be used only in case when you are absolutely
	     * sure this attribute should contain number.
	     * @param attribute 
	     * @return double value
	     */
	    private double getAttributeValueAsDouble(String attribute, Attributes attrs) {
	        // A missing attribute gives "", which fails to parse and leaves 0, so a city can end
	        // up at 0, 0.
	        double value = 0;
	        try {
	            value = Double.parseDouble(getAttributeValue(attribute, attrs));
	        } catch (NumberFormatException ex) {
	        	Log.e(LocationSearchProvider.class.getSimpleName(), ex.toString());
	        }
	        return value;
	    }
	    
	    /**
	     * Null when no City element was parsed.
	     */
	    public List<Location> getResult() {
	        return result;
	    }
	}
}
