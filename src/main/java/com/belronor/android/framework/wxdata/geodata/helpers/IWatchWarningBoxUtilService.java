package com.belronor.android.framework.wxdata.geodata.helpers;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The interface of the service that downloads watch/warning data in its own process
 * (as aidl would generate it from IWatchWarningBoxUtilService.aidl).
 */
public interface IWatchWarningBoxUtilService extends IInterface {

    /**
     * Downloads the watch/warnings at the URL, or takes them from the file stored for the location
     * and feature within the polling period, and stores them as parcel bytes in a file.
     */
    RemoteDownloadingResult getWatchWarningBoxCollection(String requestUrl, int geoDataTypeId,
            String featureId, String locationId, long pollingPeriod, boolean overrideCache)
            throws RemoteException;

    abstract class Stub extends Binder implements IWatchWarningBoxUtilService {
        private static final String DESCRIPTOR =
                "com.belronor.android.framework.wxdata.geodata.helpers.IWatchWarningBoxUtilService";
        static final int TRANSACTION_getWatchWarningBoxCollection = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IWatchWarningBoxUtilService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IWatchWarningBoxUtilService) {
                return (IWatchWarningBoxUtilService) local;
            }
            return new Proxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_getWatchWarningBoxCollection) {
                data.enforceInterface(DESCRIPTOR);
                RemoteDownloadingResult result = getWatchWarningBoxCollection(data.readString(), data.readInt(),
                        data.readString(), data.readString(), data.readLong(), data.readInt() != 0);
                reply.writeNoException();
                reply.writeParcelable(result, 0);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IWatchWarningBoxUtilService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return remote;
            }

            public RemoteDownloadingResult getWatchWarningBoxCollection(String requestUrl, int geoDataTypeId,
                    String featureId, String locationId, long pollingPeriod, boolean overrideCache)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(requestUrl);
                    data.writeInt(geoDataTypeId);
                    data.writeString(featureId);
                    data.writeString(locationId);
                    data.writeLong(pollingPeriod);
                    data.writeInt(overrideCache ? 1 : 0);
                    remote.transact(TRANSACTION_getWatchWarningBoxCollection, data, reply, 0);
                    reply.readException();
                    return reply.readParcelable(RemoteDownloadingResult.class.getClassLoader());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
