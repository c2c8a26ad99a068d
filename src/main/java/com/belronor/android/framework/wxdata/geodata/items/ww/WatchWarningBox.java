package com.belronor.android.framework.wxdata.geodata.items.ww;

import android.os.Parcel;

import com.belronor.android.framework.wxdata.geodata.items.GeoObject;
import com.belronor.android.framework.wxdata.geodata.items.GeoPolygonArea;

/**
 * A watch or warning area: its phenomenon (type, e.g. "TO"), its significance (sub type,
 * e.g. "W" warning, "A" watch), its description and its polygon.
 */
public class WatchWarningBox extends GeoObject {

    private final String type;
    private final String subType;
    private final String desc;
    private final GeoPolygonArea polygon;

    public WatchWarningBox(String id, String type, String subType, String desc, GeoPolygonArea polygon) {
        super(id, polygon.getBounds().getCenter());
        this.type = type;
        this.subType = subType;
        this.desc = desc;
        this.polygon = polygon;
    }

    public String getType() {
        return type;
    }

    public String getSubType() {
        return subType;
    }

    public String getDesc() {
        return desc;
    }

    public GeoPolygonArea getPolygon() {
        return polygon;
    }

    void writeToParcel(Parcel dest) {
        dest.writeString(id);
        dest.writeString(type);
        dest.writeString(subType);
        dest.writeString(desc);
        polygon.writeToParcel(dest);
    }

    static WatchWarningBox readFromParcel(Parcel in) {
        return new WatchWarningBox(in.readString(), in.readString(), in.readString(), in.readString(),
                GeoPolygonArea.readFromParcel(in));
    }
}
