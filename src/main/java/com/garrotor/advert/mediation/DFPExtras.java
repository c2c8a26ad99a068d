package com.garrotor.advert.mediation;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.garrotor.advert.Category;
import com.garrotor.advert.internal.LocationUtil;

/**
 * Extras for the Google Mobile Ads custom events, handed on as a Parcelable in the custom event extras.
 */
public class DFPExtras extends VerveExtras implements Parcelable {

    public DFPExtras() {
    }

    private DFPExtras(Parcel in) {
        setCategory(Category.valueOf(in.readInt()));
        setPartnerKeyword(in.readString());
    }

    /**
     * @return the bundle to add as custom event extras of the adapters
     */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putParcelable(LocationUtil.EXTRAS_KEY, this);
        return bundle;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(getCategory() != null ? getCategory().getId() : -1);
        dest.writeString(getPartnerKeyword());
    }

    public static final Parcelable.Creator<DFPExtras> CREATOR = new Parcelable.Creator<DFPExtras>() {
        @Override
        public DFPExtras createFromParcel(Parcel in) {
            return new DFPExtras(in);
        }

        @Override
        public DFPExtras[] newArray(int size) {
            return new DFPExtras[size];
        }
    };
}
