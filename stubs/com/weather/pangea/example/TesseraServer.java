package com.weather.pangea.example;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Stands in for the Tessera map server on 127.0.0.1. It serves {@code {root}/{member}/{map}/capability.json} from
 * the data file {@code tessera/capability.json} (only the layers asked for with {@code layers=}, the data URL
 * pointing back at this server) and the tiles that the capability's URL template names,
 * {@code /tiles/{s}/{n}/{c}/{m}/{v}/{z}/{x}/{y}.{e}}, as generated 256 x 256 PNG images. A tile of a layer, time
 * and cypher the capability does not list, or outside the layer's zoom limits, is not found (404).
 */
public final class TesseraServer implements Closeable {
    private static final int TILE_SIZE = 256;
    private static final int NOT_FOUND = 404;

    private final HttpServer server;
    private final JSONObject capability;

    public TesseraServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        try (InputStream stream = TesseraServer.class.getResourceAsStream("/tessera/capability.json")) {
            String text = new String(stream.readAllBytes(), StandardCharsets.UTF_8).replace("${server}", getRootUrl());
            capability = new JSONObject(text);
        } catch (JSONException e) {
            throw new IOException("Invalid capability data file", e);
        }
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * @return the root URL to give the Tessera builders
     */
    public String getRootUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.endsWith("/capability.json")) {
                send(exchange, "application/json", capabilityFor(exchange.getRequestURI().getQuery()).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/tiles/")) {
                byte[] tile = tileFor(Arrays.asList(path.substring("/tiles/".length()).split("/")));
                if (tile == null) {
                    send(exchange, null, null);
                } else {
                    send(exchange, "image/png", tile);
                }
            } else {
                send(exchange, null, null);
            }
        } catch (JSONException | RuntimeException e) {
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    private String capabilityFor(String query) throws JSONException {
        List<String> wanted = null;
        if (query != null) {
            for (String parameter : query.split("&")) {
                if (parameter.startsWith("layers=")) {
                    wanted = Arrays.asList(parameter.substring("layers=".length()).split(","));
                }
            }
        }
        JSONObject result = new JSONObject(capability.toString());
        JSONArray layers = capability.getJSONArray("layers");
        JSONArray selected = new JSONArray();
        for (int i = 0; i < layers.length(); i++) {
            if (wanted == null || wanted.contains(layers.getJSONObject(i).getString("n"))) {
                selected.put(layers.getJSONObject(i));
            }
        }
        result.put("layers", selected);
        return result.toString();
    }

    /**
     * @param segments s, n, c, m, v, z, x and y.e
     */
    private byte[] tileFor(List<String> segments) throws JSONException, IOException {
        if (segments.size() != 8) {
            return null;
        }
        JSONObject layer = findLayer(segments.get(1));
        int zoom = Integer.parseInt(segments.get(5));
        if (layer == null || zoom < layer.optInt("min", 0) || zoom > layer.optInt("max", layer.optInt("min", 0))
                || !hasTime(layer, segments.get(2), segments.get(3), segments.get(4))) {
            return null;
        }
        int x = Integer.parseInt(segments.get(6));
        int y = Integer.parseInt(segments.get(7).substring(0, segments.get(7).indexOf('.')));
        BufferedImage image = new BufferedImage(TILE_SIZE, TILE_SIZE, BufferedImage.TYPE_INT_ARGB);
        int color = 0x80000000 | ((zoom * 40) & 0xff) << 16 | ((x * 50) & 0xff) << 8 | ((y * 70) & 0xff);
        for (int row = 0; row < TILE_SIZE; row++) {
            for (int column = 0; column < TILE_SIZE; column++) {
                image.setRGB(column, row, color);
            }
        }
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        ImageIO.write(image, "png", output);
        return output.toByteArray();
    }

    private JSONObject findLayer(String name) throws JSONException {
        JSONArray layers = capability.getJSONArray("layers");
        for (int i = 0; i < layers.length(); i++) {
            if (name.equals(layers.getJSONObject(i).getString("n"))) {
                return layers.getJSONObject(i);
            }
        }
        return null;
    }

    private boolean hasTime(JSONObject layer, String cypher, String runTime, String validTime) throws JSONException {
        JSONArray runs = layer.optJSONArray("m");
        if (runs == null) {
            return hasValidTime(layer.getJSONArray("v"), cypher, validTime);
        }
        for (int i = 0; i < runs.length(); i++) {
            JSONObject run = runs.getJSONObject(i);
            if (run.getString("t").equals(runTime) && hasValidTime(run.getJSONArray("v"), cypher, validTime)) {
                return true;
            }
        }
        return false;
    }

    private boolean hasValidTime(JSONArray times, String cypher, String validTime) throws JSONException {
        for (int i = 0; i < times.length(); i++) {
            JSONObject time = times.getJSONObject(i);
            if (time.getString("t").equals(validTime) && time.getString("c").equals(cypher)) {
                return true;
            }
        }
        return false;
    }

    private static void send(HttpExchange exchange, String contentType, byte[] body) throws IOException {
        if (body == null) {
            exchange.sendResponseHeaders(NOT_FOUND, -1);
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream output = exchange.getResponseBody()) {
            output.write(body);
        }
    }
}
