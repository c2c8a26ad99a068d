package com.garrotor.advert;

import android.net.Uri;
import android.os.Looper;

import com.garrotor.advert.d.Store;
import com.garrotor.advert.internal.LocationUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.function.BooleanSupplier;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the ad server and the SDK configuration server on 127.0.0.1: "/ad" answers a creative for
 * {@link #KNOWN_KEYWORD} and "no ad" (204) otherwise; "/config" answers {@link #configJson}, encrypted as the SDK
 * decrypts it unless asked with noEnc=1. The SDK's endpoint settings point at it.
 */
public class StandInAdServer implements AutoCloseable {
    public static final String KNOWN_KEYWORD = "weather_banner";

    public volatile String configJson = "{\"status\": {\"code\": 0, \"message\": \"success\"}, \"configs\": {}}";
    public volatile int configHttpStatus = 200;
    private final HttpServer server;

    public StandInAdServer(android.content.Context context) throws IOException {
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
        new Store().getEndpointSettings(context).getEditor(context)
                .setAdUrl(url("/ad")).setConfigUrl(url("/config")).commitNow();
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

    /** Runs the main looper until the condition holds or 5 s have passed. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
