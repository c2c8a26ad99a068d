/*
 * Fetches an ad response and decodes it as a Thrift binary MMSlotZeroResponse. The response comes
 * either from an HTTP GET to sourceUrl plus a device query string, or from a local file read at
 * sourceUrl. retrieveAds starts a thread running the Runnable from h(this), and the static
 * access$1900 (network) and access$2000 (file) methods take the instance and hand the bytes they
 * obtain to processResponse. Status reaches AdManager through sendMessage codes 1, 2 and 3. The
 * shuttingDown flag, set by willShutdown, stops per-ad work and the final cache step but not the
 * completion message.
 */
package com.prisadex.advertising;

import android.content.Context;
import android.os.PowerManager;
import android.util.DisplayMetrics;

import com.prisadex.analytics.BinaryResponseHandler;
import com.prisadex.thrift.MMAdDownload;
import com.prisadex.thrift.MMSlotZeroResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.thrift.TDeserializer;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TBinaryProtocol;

public class ThriftSource implements ab {
    Context context;
    /**
     * The same field is a URL prefix in access$1900 and getSource, but a file path in access$2000.
     */
    String sourceUrl = "https://a.medialytics.com/ad";
    /**
     * Checked once per ad inside the processResponse loop and once before the final cache call;
     * nothing in this class sets it back to false.
     */
    private boolean shuttingDown = false;

    /**
     * Replaced by a new partial wake lock on every network request in access$1900.
     */
    PowerManager.WakeLock wakeLock;

    /**
     * Create a new instance with the specified context.
     * 
     * @param context the context
     */
    public ThriftSource(Context context) {
        // Used only in access$1900, for getSystemService to obtain the PowerManager.
        this.context = context;
    }

    /**
     * Pause downloads
     */
    public void pauseDownloads() {
    }

    /**
     * Resume downloads
     */
    public void resumeDownloads() {
    }

    /**
     * Retrieve ads
     */
    public void retrieveAds() {
        // Each call starts a separate thread running the shared adRequest, so the request work
        // stays off the caller's thread.
        Thread thread = new Thread(adRequest);
        thread.start();
    }

    /**
     * Set the url of the ad source
     * 
     * @param url the url of the ad source.
     */
    public void setSource(String url) {
        // Not validated; later either concatenated with the query string or opened as a File.
        sourceUrl = url;
    }

    /**
     * Marks this source as shutting down.
     */
    public void willShutdown() {
        // Affects only ads the processResponse loop has not reached yet; that method still sends
        // message 3 afterwards.
        shuttingDown = true;
    }

    /**
     * Built once per instance from h and this instance, then reused by every thread retrieveAds
     * starts.
     */
    private Runnable adRequest = new h(this);

    /**
     * Build query string from the application properies name, version.
     * 
     * @return the string of query string
     */
    static String buildQueryString() {
        AdManager adManager = AdManager.getInstance();

        String appId = adManager.mService.getApplicationId();
        String appVerStr = adManager.mService.getApplicationVersion();
        // Hard-coded value sent as the build parameter.
        String buildVerStr = "2.2.9";
        String udid = x.a(x.d());

        // Retrieve screen and actual resolution
        DisplayMetrics display = new DisplayMetrics();
        x.c().getMetrics(display);

        int screenWidth = display.widthPixels;
        int screenHeight = display.heightPixels;

        // Both strings use the same width and height, so for a 480x800 display AR and SR each
        // carry "480x800".
        String screenResolution = screenWidth + "x" + screenHeight;
        String actualResolution = screenWidth + "x" + screenHeight;

        // Retrieve current location
        double[] currentLocation = x.e();

        String queryString = null;
        try {
            // Locale.US keeps %f with a dot and six decimals, so a latitude of 51.5 becomes
            // "51.500000" whatever the device locale. Only appv, d and v are URL-encoded.
            // currentLocation needs at least two elements.
            queryString = String.format(Locale.US,
                                        "?appID=%s&appv=%s&p=2&build=%s&AR=%s&SR=%s&udid=%s&lat=%f&lon=%f&d=%s&v=%s"
                                                , appId, URLEncoder.encode(appVerStr, "UTF-8"), buildVerStr,
                                        actualResolution, screenResolution, udid, currentLocation[0],
                                        currentLocation[1], URLEncoder.encode(w.ANDROID_DEVICE, "utf-8"),
                                        URLEncoder.encode(w.ANDROID_VERSION, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            // On this path queryString stays null.
            v.d("UTF-8 is not a supported encoding on this device: " + e.toString());
        }

        // Returns null when encoding failed, otherwise a string that starts with "?".
        return queryString;
    }

    /**
     * @param messageData Thrift message data.
     */
    final void processResponse(byte[] messageData) {
        AdManager adManager = AdManager.getInstance();
        // The bytes must be Thrift binary protocol data for an MMSlotZeroResponse.
        TDeserializer thriftReader = new TDeserializer(new TBinaryProtocol.Factory());
        MMSlotZeroResponse adResponse = new MMSlotZeroResponse();
        try {
            thriftReader.deserialize(adResponse, messageData);
        } catch (TException exception) {
            // Returning early here means this path sends message 2 and never message 3.
            adManager.sendMessage(2, "Could not process thrift: "
                    + exception.toString());

            return;
        }

        v.a("Advertisements in response: " + adResponse.getAdDownloadsSize());

        Iterator<MMAdDownload> adDownloadIterator = adResponse.getAdDownloadsIterator();
        new ArrayList<ac>();

        a cacheImages = new a();

        while (adDownloadIterator.hasNext()) {
            MMAdDownload adDownload = adDownloadIterator.next();

            // Each download is converted even while shutting down; only the work below is skipped.
            ac advertisement = ac.a(adDownload);
            
            if (!shuttingDown) {
                if (!cacheImages.a.c(advertisement)) {
                    v downloadIcon = new v(advertisement);
                    downloadIcon.a();
                } else {
                    advertisement.a(true);
                }

                // Every ad not skipped is passed to cacheImages.a.a, whichever branch ran above.
                cacheImages.a.a(advertisement);
                v.d("Loaded advertisement: " + advertisement.d());
            }
        }

        // Skipped while shutting down, but message 3 is still sent either way.
        if (!shuttingDown)
            cacheImages.a();
        adManager.sendMessage(3, null);
    }

    /**
     * Requests the ads from the ad server while holding a partial wake lock.
     */
    static void access$1900(ThriftSource source) {
        AdManager adManager = AdManager.getInstance();
        // When x.b() is false, no request is made, no wake lock is created, and only message 1 is
        // sent.
        if (!x.b()) {
            v.a("No network connection. Cannot complete ad server request...");
            adManager.sendMessage(1, null);
        } else {
            // For the default source this gives the HTTPS endpoint followed directly by
            // "?appID=...".
            String requestUrl = source.sourceUrl.concat(buildQueryString());
            v.a("Ad Server URL: " + requestUrl);
            HttpClient httpClient = new DefaultHttpClient();
            HttpGet request = new HttpGet(requestUrl);
            BinaryResponseHandler responseHandler = new BinaryResponseHandler();
            source.wakeLock = ((PowerManager) source.context.getSystemService(Context.POWER_SERVICE))
                    .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "PrisadexUniversalSDK");
            try {
                // A SecurityException is only logged, so the request still runs without the lock.
                source.wakeLock.acquire();
            } catch (SecurityException e) {
                v.c("Unable to acquire the partial wake lock..." + e.toString());
            }
            byte[] responseBytes;
            try {
                // Protocol and I/O errors become null, which falls through to the empty-response
                // branch below.
                responseBytes = (byte[]) httpClient.execute(request, responseHandler);
            } catch (ClientProtocolException e) {
                v.c("Error processing ad server response: " + e.toString());
                responseBytes = null;
            } catch (IOException e) {
                v.c("Error processing ad server response: " + e.toString());
                responseBytes = null;
            }
            // A new client is created per call, so its connection manager is shut down right after
            // the one request.
            httpClient.getConnectionManager().shutdown();
            // A body of zero or one byte is treated as empty and sends message 3 without decoding.
            if (responseBytes != null && responseBytes.length > 1) {
                source.processResponse(responseBytes);
            } else {
                v.d("Empty response returned from the ad server");
                adManager.sendMessage(3, null);
            }
            // The isHeld check covers the case where acquire threw and the lock was never taken.
            if (source.wakeLock != null && source.wakeLock.isHeld()) {
                source.wakeLock.release();
            }
        }
    }

    /**
     * Reads the ads from a local file at the source path.
     */
    static void access$2000(ThriftSource source) {
        AdManager adManager = AdManager.getInstance();
        File sourceFile = new File(source.sourceUrl);
        if (sourceFile.exists()) {
            try {
                FileInputStream stream = new FileInputStream(sourceFile);
                // The buffer is sized from the file length cast to int, and a single read fills it
                // before decoding.
                byte[] messageData = new byte[(int) sourceFile.length()];
                stream.read(messageData);
                stream.close();
                source.processResponse(messageData);
            } catch (IOException e) {
                // Both read errors and a missing file report message 2 with a description.
                adManager.sendMessage(2, "Error reading source: " + e.toString());
            }
        } else {
            adManager.sendMessage(2, "DataSource does not exist: " + source.sourceUrl);
        }
    }

    public String getSource() {
        // Gives the same prefix-plus-query string that the network path requests, joined with +
        // instead of concat.
        return sourceUrl + buildQueryString();
    }
}
