package com.belronor.android.framework.wxdata.weather.wo;

import android.util.Log;

import com.belronor.android.framework.wxdata.utils.Statics;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Orders alerts by severity then start time. Equality uses the six text and date fields that are
 * also written to JSON.
 */
public class WeatherAlert implements Comparable<WeatherAlert>, Serializable {
    /**
     * Changing this value makes instances serialized under the old value fail to deserialize.
     */
    private static final long serialVersionUID = 6807685544087592445L;
    
    /** The weather alert type classification: statement, advisory, watch, or warning. */
    private final AlertType type;
    
    /** The report's catgorization as a string such as 'Severe Thunderstorm Watch', etc. */
    private final String strType;
    
    /** The time the alert is effective. */
    private final Date startTime;
    
    /** The time the alert expires. */
    private final Date endTime;
    
    /** The weather alert headline. */
    private final String headline;
    
    /** The text bulletin. */
    private final String bulletin;
    
    /** The geographic title describing the area to which the alert applies. */
    private final String geographicName;
    
    /** The name of the county to which the alert applies. */
    private final String countyName;
    
    /**
     * Creates a new WeatherAlert.
     * @param type the classification of the alert as a statement, advisory, watch, or warning.
     * @param headline assumed to be a headline summary.
     */
    public WeatherAlert(final AlertType type, final String strType, final Date startTime, final Date endTime, final String headline,
            final String bulletin, final String geographicName, final String countyName) {
        // Null falls back to ADVISORY, the same default as AlertType.getTypeFromString.
        this.type = (type == null) ? AlertType.ADVISORY : type;
        this.strType = (strType == null) ? "" : strType;
        // A null time becomes the construction time, so a missing end time makes the alert appear
        // to end when it was created.
        this.startTime = (startTime == null) ? new Date() : startTime;
        this.endTime = (endTime == null) ? new Date() : endTime;
        this.headline = (headline == null) ? "" : headline;
        this.bulletin = (bulletin == null) ? "" : bulletin;
        this.geographicName = (geographicName == null) ? "" : geographicName;
        this.countyName = (countyName == null) ? "" : countyName;
    }

    /**
     * @return the classification of the alert as a statement, advisory, watch, or warning.
     */
    public AlertType getType() {
        return type;
    }

    /**
     * @return the report's catgorization as a string such as 'Severe Thunderstorm Watch', etc.
     */
    public String getStrType() {
        return strType;
    }

    /**
     * @return the time the alert is effective.
     */
    public Date getStartTime() {
        return startTime;
    }

    /**
     * @return the time the alert expires.
     */
    public Date getEndTime() {
        return endTime;
    }

    /**
     * @return the weather alert headline.
     */
    public String getHeadline() {
        return headline;
    }

    /**
     * @return the text bulletin.
     */
    public String getBulletin() {
        return bulletin;
    }

    /**
     * @return the geographic title describing the area to which the alert applies.
     */
    public String getGeographicName() {
        return geographicName;
    }

    /**
     * @return the name of the county to which the alert applies.
     */
    public String getCountyName() {
        return countyName;
    }

    /**
     * Orders alerts by descending severity, then by ascending start time.
     * A {@code null} alert is ordered after this one.
     *
     * @param another
     *            the alert to compare this alert with.
     * @return a negative value if this alert sorts first, zero if equal in order,
     *         a positive value otherwise.
     */
    @Override
    public int compareTo(final WeatherAlert another) {
        // A null argument returns -1, so nulls sort after every alert.
        if (another == null)
            return -1;
        
        // The type is never null after construction, so getSeverity can be called directly.
        if (this.type.getSeverity() == another.type.getSeverity()) {
            if (this.startTime != null) {
                    // A null start time ranks after any non-null one within the same severity.
                    if (another.startTime != null)
                        return this.startTime.compareTo(another.startTime);
                    else
                        return -1;
            } else {
                if (another.startTime == null)
                    return 0;
                else
                    return 1;
            }
        } else {
            // Higher severity sorts first: a WARNING (3) comes before a STATEMENT (0).
            return (this.type.getSeverity() > another.type.getSeverity()) ? -1 : 1;
        }
    }

    /**
     * Returns an integer hash code for this weather alert object.
     * 
     * @return this alert object's hash value.
     */
    @Override
    public int hashCode() {
        // Uses the same six fields as equals, so equal alerts hash alike. With field hashes a and
        // b the first two steps give (31 + a) * 31 + b.
        final int prime = 31;
        int result = 1;
        result = prime * result
                + ((countyName == null) ? 0 : countyName.hashCode());
        result = prime * result + ((endTime == null) ? 0 : endTime.hashCode());
        result = prime * result
                + ((geographicName == null) ? 0 : geographicName.hashCode());
        result = prime * result
                + ((headline == null) ? 0 : headline.hashCode());
        result = prime * result
                + ((startTime == null) ? 0 : startTime.hashCode());
        result = prime * result + ((strType == null) ? 0 : strType.hashCode());
        return result;
    }

    /**
     * Compares this object and another object for equality.
     * 
     * @param obj
     *            the other object to compare this weather alert with.
     * @return {@code true} if the objects are the same object; if it is both an
     *         Alert object and if they are identical.
     */
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Uses getClass, not instanceof, so a subclass instance never equals a WeatherAlert.
        if (getClass() != obj.getClass()) {
            return false;
        }
        
        final WeatherAlert other = (WeatherAlert) obj;
        
        // Type and bulletin are not compared, so alerts differing only in those are equal.
        // compareTo uses type, so it can return nonzero for equal alerts.
        if (countyName == null) {
            if (other.countyName != null) {
                return false;
            }
        } else if (!countyName.equals(other.countyName)) {
            return false;
        }
        if (endTime == null) {
            if (other.endTime != null) {
                return false;
            }
        } else if (!endTime.equals(other.endTime)) {
            return false;
        }
        if (geographicName == null) {
            if (other.geographicName != null) {
                return false;
            }
        } else if (!geographicName.equals(other.geographicName)) {
            return false;
        }
        if (headline == null) {
            if (other.headline != null) {
                return false;
            }
        } else if (!headline.equals(other.headline)) {
            return false;
        }
        if (startTime == null) {
            if (other.startTime != null) {
                return false;
            }
        } else if (!startTime.equals(other.startTime)) {
            return false;
        }
        if (strType == null) {
            if (other.strType != null) {
                return false;
            }
        } else if (!strType.equals(other.strType)) {
            return false;
        }
        return true;
    }
    
    /**
     * Serializes a WeatherAlert into a JSON Array object.
     * @see WeatherAlert#deserializeFromJSON(JSONArray)
     * @return a json array containing the text values stored in this weather alert object.
     * @throws JSONException 
     */
    public JSONArray serializeToJSON() throws JSONException {
        // Positions 0-5 must stay in step with deserializeFromJSON. Type and bulletin are not
        // written.
        final JSONArray ja = new JSONArray()
            .put(getStrType())
            .put(getDateAsString(getStartTime()))
            .put(getDateAsString(getEndTime()))
            .put(getHeadline())
            .put(getGeographicName())
            .put(getCountyName());
        
        return ja;
    }
    
    /**
     * Deserializes a WeatherAlert object from the given json array.
     * @param ja must have come from calling {@link WeatherAlert#serializeToJSON()}.
     * @throws JSONException
     */
    public static WeatherAlert deserializeFromJSON(final JSONArray ja) throws JSONException {
        // Type is passed as null and becomes ADVISORY, and bulletin becomes "", so a round trip
        // loses both. getString throws JSONException if an index is missing.
        final WeatherAlert alert = new WeatherAlert(null,
                    ja.getString(0),
                    getDateFromString(ja.getString(1)),
                    getDateFromString(ja.getString(2)),
                    ja.getString(3),
                    null,
                    ja.getString(4),
                    ja.getString(5));
        return alert;
    }
    
    /**
     * A null date is written as "", which getDateFromString reads back as null.
     */
    private static String getDateAsString(final Date date) {
        if (date != null) {
            return Statics.JSON_DATE_FORMATTER.format(date);
        }
        return "";
    }
    
    private static Date getDateFromString(final String strDate) {
        // Null or empty text skips parsing and yields null, which the constructor replaces with
        // the current time.
        if ((strDate != null) && !"".equals(strDate)) {
            try {
                return Statics.JSON_DATE_FORMATTER.parse(strDate);
            } catch (ParseException pe) {
                // A parse failure is logged and not rethrown, so deserialization still succeeds
                // with the current time in place of the bad date.
                Log.e(WeatherAlert.class.getSimpleName(),
                        "Failed to parse the string ["+strDate+"] to get a Date.",
                        pe);
            }
        }
        
        return null;
    }
}
