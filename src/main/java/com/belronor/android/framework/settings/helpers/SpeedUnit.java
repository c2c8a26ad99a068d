package com.belronor.android.framework.settings.helpers;

import android.content.Context;

import com.elvitor.android.weather.R;
import com.belronor.android.framework.ui.utils.IHaveNameAndValueIds;

/**
 * Possible speed units.
 */
public enum SpeedUnit implements IHaveNameAndValueIds {
    /**
     * The constructor takes the key resource first and the display name second. Declaration order
     * sets the order of getNames and getValues.
     */
    MPH(R.string.settings_speed_unit_mph_key, R.string.settings_speed_unit_mph),
    KPH(R.string.settings_speed_unit_kph_key, R.string.settings_speed_unit_kph);

    private int prefValueResId;
    private int prefNameResId;

    private SpeedUnit(int prefValueResId, int prefNameResId) {
        this.prefValueResId = prefValueResId;
        this.prefNameResId = prefNameResId;
    }

    /**
     * Get speed unit from string preference's value
     * 
     * @param prefSpeedUnitStr - string preference's value
     * @return speed unit
     */
    public static SpeedUnit getUnitFromStringByKey(Context context, String prefSpeedUnitStr) {
        // The stored value is compared with each unit's key resource string, exactly and
        // case-sensitively, not with the enum name. Null, no match or a caught
        // IllegalArgumentException all end in MPH.
        if (prefSpeedUnitStr != null) {
            try {
                for (SpeedUnit speedUnit : values()) {
                    String prefValueUnitStr = context.getString(speedUnit.prefValueResId);
                    if (prefSpeedUnitStr.equals(prefValueUnitStr)) {
                        return speedUnit;
                    }
                }
            } catch (IllegalArgumentException e) {
                // Falling back to the default unit
            }
        }
        return MPH;
    }
    
    /**
     * Get speed unit from string value
     * 
     * @param speedUnitStr - speed unit as text string
     * @return speed unit
     */
    public static SpeedUnit getUnitFromStringByName(String speedUnitStr) {
    	// The enum name is matched ignoring case, e.g. "kph" gives KPH. Null or any other string,
    	// such as "km/h", falls back to MPH.
    	if (speedUnitStr != null) {
    		try {
    			return valueOf(speedUnitStr.toUpperCase());
    		} catch (IllegalArgumentException e) {
                // Falling back to the default unit
    		}
    	}
        return MPH;
    }

    
    /**
     * Get all unit names
     */
    public static CharSequence[] getNames(Context context) {
        // Element i belongs to values()[i], so this array and the one from getValues line up by
        // index.
        CharSequence[] result = new CharSequence[SpeedUnit.values().length];
        for (int i = 0; i < result.length; i++) {
            result[i] = context.getString(SpeedUnit.values()[i].getNameResId());
        }
        return result;
    }

    /**
     * This returns the key strings in declaration order, which is the form getUnitFromStringByKey
     * maps back to a unit.
     */
    public static CharSequence[] getValues(Context context) {
        CharSequence[] result = new CharSequence[SpeedUnit.values().length];
        for (int i = 0; i < result.length; i++) {
            result[i] = context.getString(SpeedUnit.values()[i].getValueResId());
        }
        return result;
    }
    
    @Override
    public int getNameResId() {
        return prefNameResId;
    }

    @Override
    public int getValueResId() {
        return prefValueResId;
    }
}
