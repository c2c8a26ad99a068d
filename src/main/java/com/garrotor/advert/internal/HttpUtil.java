package com.garrotor.advert.internal;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public final class HttpUtil {
    private HttpUtil() {
    }

    public static class HttpConnectionOptions {
        public int timeoutMs;
        public int retries;
        /** 1 = GET, otherwise POST */
        public int connectionType;
    }

    public static HttpURLConnection http(String url, HttpConnectionOptions options) throws IOException {
        return open(url, options);
    }

    public static HttpsURLConnection https(String url, HttpConnectionOptions options) throws IOException {
        return (HttpsURLConnection) open(url, options);
    }

    private static HttpURLConnection open(String url, HttpConnectionOptions options) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(options.timeoutMs);
        connection.setReadTimeout(options.timeoutMs);
        connection.setRequestMethod(options.connectionType == 1 ? "GET" : "POST");
        return connection;
    }
}
