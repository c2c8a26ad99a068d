package com.belronor.android.framework.settings.helpers;

import android.content.Context;

import com.elvitor.android.weather.R;
import com.belronor.android.framework.ui.utils.IHaveNameAndValueIds;

/**
 * Possible temperature units.
 */
public enum TemperatureUnit implements IHaveNameAndValueIds {
    /**
     * The constructor takes the key resource first and the display name second. Declaration order
     * fixes the order of getNames and getValues. F is the fallback for both parsers.
     */
    F(R.string.settings_temp_unit_f_key, R.string.settings_temp_unit_f),
    C(R.string.settings_temp_unit_c_key, R.string.settings_temp_unit_c);

    private int prefValueResId;
    private int prefNameResId;

    private TemperatureUnit(int prefValueResId, int prefNameResId) {
        this.prefValueResId = prefValueResId;
        this.prefNameResId = prefNameResId;
    }

    /**
     * Get temp. unit from string preference's value
     * 
     * @param prefTempUnitStr - string preference's value
     * @return temp. unit
     */
    public static TemperatureUnit getUnitFromStringByKey(Context context,
            String prefTempUnitStr) {
        // The stored preference is matched against each unit's key resource string, exactly and
        // case-sensitively. Null, no match or a caught IllegalArgumentException returns F.
        if (prefTempUnitStr != null) {
            try {
                for (TemperatureUnit tempUnit : values()) {
                    String prefValueUnitStr = context
                            .getString(tempUnit.prefValueResId);
                    if (prefTempUnitStr.equals(prefValueUnitStr)) {
                        return tempUnit;
                    }
                }
            } catch (IllegalArgumentException e) {
                // Falling back to the default unit
            }
        }
        return F;
    }

    /**
     * Get temperature unit from string value
     * 
     * @param tempUnitStr - temperature unit as text string
     * @return temperature unit
     */
    public static TemperatureUnit getUnitFromStringByName(String tempUnitStr) {
    	// The enum name is matched ignoring case, e.g. "c" gives C. Null or any other string, such
    	// as "Celsius", returns F.
    	if (tempUnitStr != null) {
    		try {
    			return valueOf(tempUnitStr.toUpperCase());
    		} catch (IllegalArgumentException e) {
                // Falling back to the default unit
    		}
    	}
        return F;
    }

    /**
     * Get all unit names
     */
    public static CharSequence[] getNames(Context context) {
        // Index i here matches index i of getValues, so the two arrays can serve as paired entries
        // and entry values.
        CharSequence[] result = new CharSequence[TemperatureUnit.values().length];
        for (int i = 0; i < result.length; i++) {
            result[i] = context
                    .getString(TemperatureUnit.values()[i].getNameResId());
        }
        return result;
    }

    /**
     * Get all unit values
     */
    public static CharSequence[] getValues(Context context) {
        // This returns the key strings in declaration order, which is the form
        // getUnitFromStringByKey accepts.
        CharSequence[] result = new CharSequence[TemperatureUnit.values().length];
        for (int i = 0; i < result.length; i++) {
            result[i] = context.getString(TemperatureUnit.values()[i]
                    .getValueResId());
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
