package com.belronor.android.framework.wxdata.geodata.items.ww;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import com.belronor.android.framework.wxdata.geodata.items.GeoDataCollection;

/**
 * The watch/warning areas received for a bounding box (E6: left/right longitudes, top/bottom
 * latitudes) and a category feature. It travels between processes as a parcel.
 */
public class WatchWarningBoxCollection extends GeoDataCollection<WatchWarningBox> implements Parcelable {

    private String categoryFeatureId;
    private Rect boundingBox;

    public String getCategoryFeatureId() {
        return categoryFeatureId;
    }

    public void setCategoryFeatureId(String categoryFeatureId) {
        this.categoryFeatureId = categoryFeatureId;
    }

    public Rect getBoundingBox() {
        return boundingBox;
    }

    public void setBoundingBox(Rect boundingBox) {
        this.boundingBox = boundingBox;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(categoryFeatureId);
        dest.writeParcelable(boundingBox, flags);
        dest.writeInt(data.size());
        for (WatchWarningBox box : data) {
            box.writeToParcel(dest);
        }
    }

    public static final Parcelable.Creator<WatchWarningBoxCollection> CREATOR =
            new Parcelable.Creator<WatchWarningBoxCollection>() {
        public WatchWarningBoxCollection createFromParcel(Parcel in) {
            WatchWarningBoxCollection collection = new WatchWarningBoxCollection();
            collection.categoryFeatureId = in.readString();
            collection.boundingBox = in.readParcelable(Rect.class.getClassLoader());
            int count = in.readInt();
            for (int i = 0; i < count; i++) {
                collection.addGeoObject(WatchWarningBox.readFromParcel(in));
            }
            return collection;
        }

        public WatchWarningBoxCollection[] newArray(int size) {
            return new WatchWarningBoxCollection[size];
        }
    };
}
