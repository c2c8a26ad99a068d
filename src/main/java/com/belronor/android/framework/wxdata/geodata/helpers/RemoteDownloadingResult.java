package com.belronor.android.framework.wxdata.geodata.helpers;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The answer of a download made in the watch/warning util service: result id 0 and the path of
 * the file holding the data, or another id and the error.
 */
public class RemoteDownloadingResult implements Parcelable {

    private final int resultId;
    private final Throwable error;
    private final String additionalData;

    public RemoteDownloadingResult(int resultId, Throwable error, String additionalData) {
        this.resultId = resultId;
        this.error = error;
        this.additionalData = additionalData;
    }

    public int getResultId() {
        return resultId;
    }

    public Throwable getError() {
        return error;
    }

    /**
     * @return the path of the file the data was stored in
     */
    public String getaAdditionalData() {
        return additionalData;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(resultId);
        dest.writeSerializable(error);
        dest.writeString(additionalData);
    }

    public static final Parcelable.Creator<RemoteDownloadingResult> CREATOR =
            new Parcelable.Creator<RemoteDownloadingResult>() {
        public RemoteDownloadingResult createFromParcel(Parcel in) {
            return new RemoteDownloadingResult(in.readInt(), (Throwable) in.readSerializable(), in.readString());
        }

        public RemoteDownloadingResult[] newArray(int size) {
            return new RemoteDownloadingResult[size];
        }
    };
}
