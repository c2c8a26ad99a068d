package com.elvitor.android.weather.utils;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;
import android.util.Log;

import com.belronor.android.framework.wxdata.geodata.helpers.IWatchWarningBoxUtilService;
import com.belronor.android.framework.wxdata.geodata.helpers.RemoteDownloadingResult;
import com.belronor.android.framework.wxdata.geodata.items.ww.WatchWarningBoxCollection;
import com.belronor.android.framework.wxdata.geodata.parsers.WatchWarningDataParser;
import com.belronor.android.framework.wxdata.utils.ServiceUtils;
import com.belronor.android.framework.wxdata.ws.WSIServerConnector;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The service, bound by 'com.elvitor.android.weather.GET_WATCH_WARNING_DATA', that downloads
 * and parses the watch/warning data in its own process and hands it back as parcel bytes in a
 * file. The file of a location and feature is reused within the polling period.
 */
public class WatchWarningBoxUtilService extends Service {

    public static final String TAG = WatchWarningBoxUtilService.class.getSimpleName();

    private final IWatchWarningBoxUtilService.Stub binder = new IWatchWarningBoxUtilService.Stub() {
        public RemoteDownloadingResult getWatchWarningBoxCollection(String requestUrl, int geoDataTypeId,
                String featureId, String locationId, long pollingPeriod, boolean overrideCache) {
            final File file = new File(getCacheDir(),
                    "ww_" + geoDataTypeId + "_" + featureId + "_" + locationId + ".parcel");
            final long age = ServiceUtils.getCurrentTimeMs() - file.lastModified();
            if (!overrideCache && file.isFile() && age >= 0 && age < pollingPeriod) {
                return new RemoteDownloadingResult(0, null, file.getPath());
            }
            try {
                final WatchWarningDataParser parser = new WatchWarningDataParser();
                WSIServerConnector.getConnector().loadAndParseXml(requestUrl, parser, false);

                final Parcel parcel = Parcel.obtain();
                parcel.writeParcelable((WatchWarningBoxCollection) parser.getGeoDataCollection(), 0);
                final byte[] bytes = parcel.marshall();
                parcel.recycle();

                final FileOutputStream out = new FileOutputStream(file);
                try {
                    out.write(bytes);
                } finally {
                    out.close();
                }
                return new RemoteDownloadingResult(0, null, file.getPath());
            } catch (Exception e) {
                Log.e(TAG, "Unable to get the watch/warning data: " + e);
                file.delete();
                return new RemoteDownloadingResult(1, e, null);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
