package com.belronor.android.framework.wxdata.geodata.items.hurricanes;

import com.elvitor.android.weather.R;
import com.google.android.maps.GeoPoint;
import com.belronor.android.framework.wxdata.geodata.items.GeoObject;

/**
 * A past, current or forecast position of a tropical cyclone.
 */
public class HurricanePosition extends GeoObject {

    public enum Type {
        TROPICAL_DEPRESSION(R.string.hurricane_type_tropical_depression),
        TROPICAL_STORM(R.string.hurricane_type_tropical_storm),
        HURRICANE(R.string.hurricane_type_hurricane);

        public final int titleResId;

        private Type(int titleResId) {
            this.titleResId = titleResId;
        }

        /**
         * @return the type the string names ("TD", "TS", "HU" or the type's name)
         */
        public static Type getTypeFromString(String type) {
            if ("TD".equalsIgnoreCase(type)) {
                return TROPICAL_DEPRESSION;
            } else if ("TS".equalsIgnoreCase(type)) {
                return TROPICAL_STORM;
            } else if ("HU".equalsIgnoreCase(type)) {
                return HURRICANE;
            }
            for (Type t : values()) {
                if (t.name().equalsIgnoreCase(type)) {
                    return t;
                }
            }
            return null;
        }
    }

    private final String name;
    private final Type type;
    private final boolean current;
    private final String strength;
    private final String direction;
    private final int speed;
    private final int maxWinds;
    private final String validTime;

    public HurricanePosition(String id, GeoPoint geoPoint, String name, Type type, boolean current,
            String strength, String direction, int speed, int maxWinds, String validTime) {
        super(id, geoPoint);
        this.name = name;
        this.type = type;
        this.current = current;
        this.strength = strength;
        this.direction = direction;
        this.speed = speed;
        this.maxWinds = maxWinds;
        this.validTime = validTime;
    }

    public String getName() {
        return name;
    }

    public Type getType() {
        return type;
    }

    public boolean isCurrent() {
        return current;
    }

    public String getStrength() {
        return strength;
    }

    public String getDirection() {
        return direction;
    }

    public int getSpeed() {
        return speed;
    }

    public int getMaxWinds() {
        return maxWinds;
    }

    /**
     * @return the time as reported, e.g. "Aug 24 2010 11 AM EDT"
     */
    public String getValidTime() {
        return validTime;
    }
}
