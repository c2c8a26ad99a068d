package com.belronor.android.framework.wxdata.ws;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.belronor.android.framework.settings.helpers.ConfigInfo;
import com.belronor.android.framework.wxdata.exceptions.BitmapCorruptedException;
import com.belronor.android.framework.wxdata.exceptions.ConnectionException;
import com.belronor.android.framework.wxdata.exceptions.WrongResourceTypeException;
import com.belronor.android.framework.wxdata.exceptions.XmlParseException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The single point of access to the weather services over HTTP.
 * <p>
 * When a service host is set (e.g. "http://127.0.0.1:8089"), every request is sent
 * to it instead of the host named in the URL; the path and the query are kept.
 */
public class WSIServerConnector {
    private static final String TAG = WSIServerConnector.class.getSimpleName();

    private static final int CONNECT_TIMEOUT_MS = 15000;
    private static final int READ_TIMEOUT_MS = 30000;

    private static final WSIServerConnector connector = new WSIServerConnector();

    private String serviceHost;

    private WSIServerConnector() {
    }

    public static WSIServerConnector getConnector() {
        return connector;
    }

    /**
     * @param serviceHost base address ("scheme://host:port") the requests are sent to,
     *        or null to send them where the URLs say
     */
    public synchronized void setServiceHost(String serviceHost) {
        this.serviceHost = (serviceHost == null || "".equals(serviceHost)) ? null
                : serviceHost.replaceAll("/+$", "");
    }

    public synchronized String getServiceHost() {
        return serviceHost;
    }

    /**
     * Loads the XML document at the given URL and feeds it to the SAX handler
     * (namespace aware, so handlers compare local names).
     *
     * @param useCaches whether a cached answer may be used
     * @throws ConnectionException if the server can't be reached or answers with an HTTP error
     * @throws WrongResourceTypeException if the answer is not XML
     * @throws XmlParseException if the answer is not well-formed
     */
    public void loadAndParseXml(String url, DefaultHandler handler, boolean useCaches)
            throws ConnectionException, XmlParseException, WrongResourceTypeException {
        HttpURLConnection connection = openConnection(url, useCaches);
        try {
            String contentType = connection.getContentType();
            if (contentType == null || !contentType.toLowerCase().contains("xml")) {
                throw new WrongResourceTypeException("Expected XML but got '" + contentType + "' from " + url);
            }
            InputStream in = connection.getInputStream();
            try {
                SAXParserFactory factory = SAXParserFactory.newInstance();
                factory.setNamespaceAware(true);
                factory.newSAXParser().parse(in, handler);
            } finally {
                in.close();
            }
        } catch (SAXException se) {
            throw new XmlParseException("Failed to parse the answer of " + url, se);
        } catch (ParserConfigurationException pce) {
            throw new XmlParseException("No XML parser available", pce);
        } catch (IOException ioe) {
            throw new ConnectionException("Failed to read the answer of " + url, ioe);
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Loads and decodes the image at the given URL.
     *
     * @throws ConnectionException if the server can't be reached or answers with an HTTP error
     * @throws BitmapCorruptedException if the data can't be decoded
     */
    public Bitmap loadBitmap(String url) throws ConnectionException, BitmapCorruptedException {
        HttpURLConnection connection = openConnection(url, true);
        Bitmap bitmap;
        try {
            InputStream in = connection.getInputStream();
            try {
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException ioe) {
            throw new ConnectionException("Failed to read the image " + url, ioe);
        } finally {
            connection.disconnect();
        }
        if (bitmap == null) {
            throw new BitmapCorruptedException("Can't decode the image " + url);
        }
        return bitmap;
    }

    /**
     * @return true if the device has a connected network
     */
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    private HttpURLConnection openConnection(String url, boolean useCaches) throws ConnectionException {
        String requestUrl = getRequestUrl(url);
        if (ConfigInfo.DEBUG) {
            Log.d(TAG, "Requesting " + requestUrl);
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(requestUrl).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            connection.setReadTimeout(READ_TIMEOUT_MS);
            connection.setUseCaches(useCaches);
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                connection.disconnect();
                throw new ConnectionException("HTTP " + status + " for " + requestUrl);
            }
            return connection;
        } catch (IOException ioe) {
            if (connection != null) {
                connection.disconnect();
            }
            throw new ConnectionException("Failed to connect to " + requestUrl, ioe);
        } catch (ClassCastException cce) {
            throw new ConnectionException("Not an HTTP URL: " + requestUrl, cce);
        }
    }

    /**
     * @return the URL a request for the given URL is sent to
     */
    public String getRequestUrl(String url) {
        String host = getServiceHost();
        if (host == null) {
            return url;
        }
        int schemeEnd = url.indexOf("://");
        if (schemeEnd < 0) {
            return url;
        }
        int pathStart = url.indexOf('/', schemeEnd + 3);
        return host + (pathStart < 0 ? "/" : url.substring(pathStart));
    }
}
