/*
 * Stands in for the ad server and the ad SDK's configuration server, which the SDK's endpoint settings name.
 */
package com.garrotor.advert.example;

import android.net.Uri;

import com.garrotor.advert.internal.LocationUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the ad server and the SDK configuration server on 127.0.0.1: "/ad" answers a creative for
 * {@link #KNOWN_KEYWORD} and "no ad" (204) otherwise; "/config" answers {@link #configJson}, encrypted as the SDK
 * decrypts it unless asked with noEnc=1. {@link AdHostsExample} points the SDK's endpoint settings at it.
 */
public class StandInAdServer implements AutoCloseable {
    public static final String KNOWN_KEYWORD = "weather_banner";

    public volatile String configJson = "{\"status\": {\"code\": 0, \"message\": \"success\"}, \"configs\": {}}";
    public volatile int configHttpStatus = 200;
    private final HttpServer server;

    public StandInAdServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/ad", exchange -> {
            String keyword = Uri.parse(exchange.getRequestURI().toString()).getQueryParameter("keyword");
            if (KNOWN_KEYWORD.equals(keyword)) {
                send(exchange, 200, "<html><body><a href=\"https://advertiser.example/\">Sunny deals</a></body></html>");
            } else {
                exchange.sendResponseHeaders(204, -1);
                exchange.close();
            }
        });
        server.createContext("/config", exchange -> {
            Uri uri = Uri.parse(exchange.getRequestURI().toString());
            String body = configJson;
            if (!"1".equals(uri.getQueryParameter("noEnc"))) {
                body = encrypt(body, uri.getQueryParameter("region"), uri.getQueryParameter("bundleID"), uri.getQueryParameter("partnerKeyword"));
            }
            send(exchange, configHttpStatus, body);
        });
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String encrypt(String text, String region, String bundleId, String partnerKeyword) {
        try {
            byte[] key = LocationUtil.digest(("ACME-" + region + "-030705-AND").toUpperCase(), 16).getBytes(StandardCharsets.UTF_8);
            byte[] iv = LocationUtil.digest(bundleId + "-" + (partnerKeyword == null ? "" : partnerKeyword), 16).getBytes(StandardCharsets.UTF_8);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
