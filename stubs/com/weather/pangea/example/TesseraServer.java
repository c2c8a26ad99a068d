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
 * {@code /tiles/{s}/{n}/{c}/{m}/{v}/{z}/{x}/{y}.{e}}, as generated 256 x 256 PNG images, or for a layer with the
 * extension gml as a GML feature collection of the features of the data file {@code tessera/features.json} that
 * the layer has at the valid time and that have a point inside the tile ({y} counts from the south). A tile of a
 * layer, time and cypher the capability does not list, or outside the layer's zoom limits, is not found (404).
 */
public final class TesseraServer implements Closeable {
    private static final int TILE_SIZE = 256;
    private static final int NOT_FOUND = 404;

    private final HttpServer server;
    private final JSONObject capability;
    private final JSONObject features;

    public TesseraServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        try (InputStream stream = TesseraServer.class.getResourceAsStream("/tessera/capability.json")) {
            String text = new String(stream.readAllBytes(), StandardCharsets.UTF_8).replace("${server}", getRootUrl());
            capability = new JSONObject(text);
        } catch (JSONException e) {
            throw new IOException("Invalid capability data file", e);
        }
        try (InputStream stream = TesseraServer.class.getResourceAsStream("/tessera/features.json")) {
            features = new JSONObject(new String(stream.readAllBytes(), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException("Invalid features data file", e);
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

    /**
     * Lists one more valid time of a layer without model runs, as when the server has new data.
     */
    public synchronized void addValidTime(String layerName, String validTime, String cypher) throws JSONException {
        findLayer(layerName).getJSONArray("v").put(new JSONObject().put("t", validTime).put("c", cypher));
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.endsWith("/capability.json")) {
                send(exchange, "application/json", capabilityFor(exchange.getRequestURI().getQuery()).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/tiles/")) {
                byte[] tile = tileFor(Arrays.asList(path.substring("/tiles/".length()).split("/")));
                if (tile == null) {
                    send(exchange, null, null);
                } else {
                    send(exchange, path.endsWith(".gml") ? "application/gml+xml" : "image/png", tile);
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
        if ("gml".equals(layer.optString("e", layer.optString("ext")))) {
            return gmlFor(layer.getString("n"), segments.get(4), zoom, x, y);
        }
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

    private byte[] gmlFor(String layerName, String validTime, int zoom, int x, int tmsY) throws JSONException {
        double tiles = Math.pow(2, zoom);
        double west = x / tiles * 360 - 180;
        double east = (x + 1) / tiles * 360 - 180;
        double south = latitudeOf(tmsY / tiles);
        double north = latitudeOf((tmsY + 1) / tiles);
        StringBuilder gml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<wfs:FeatureCollection"
                + " xmlns:wfs=\"http://www.opengis.net/wfs\" xmlns:gml=\"http://www.opengis.net/gml\""
                + " xmlns:ms=\"http://mapserver.example/ms\">\n");
        JSONArray list = features.optJSONObject(layerName) == null ? null
                : features.getJSONObject(layerName).optJSONArray(validTime);
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject feature = list.getJSONObject(i);
            JSONArray coordinates = feature.getJSONArray("coordinates");
            boolean inside = false;
            StringBuilder text = new StringBuilder();
            for (int j = 0; j < coordinates.length(); j++) {
                double lon = coordinates.getJSONArray(j).getDouble(0);
                double lat = coordinates.getJSONArray(j).getDouble(1);
                inside |= lon >= west && lon <= east && lat >= south && lat <= north;
                text.append(j == 0 ? "" : " ").append(lon).append(',').append(lat);
            }
            if (!inside) {
                continue;
            }
            gml.append("<gml:featureMember><gml:FeatureID>").append(feature.getString("id"))
                    .append("</gml:FeatureID><ms:").append(layerName).append('>');
            String type = feature.getString("type");
            if ("point".equals(type)) {
                JSONArray point = coordinates.getJSONArray(0);
                gml.append("<gml:pointProperty><gml:Point><gml:coord><gml:X>").append(point.getDouble(0))
                        .append("</gml:X><gml:Y>").append(point.getDouble(1))
                        .append("</gml:Y></gml:coord></gml:Point></gml:pointProperty>");
            } else if ("line".equals(type)) {
                gml.append("<gml:lineStringProperty><gml:LineString><gml:coordinates>").append(text)
                        .append("</gml:coordinates></gml:LineString></gml:lineStringProperty>");
            } else {
                gml.append("<gml:polygonProperty><gml:Polygon><gml:outerBoundaryIs><gml:LinearRing><gml:coordinates>")
                        .append(text).append("</gml:coordinates></gml:LinearRing></gml:outerBoundaryIs>"
                                + "</gml:Polygon></gml:polygonProperty>");
            }
            JSONObject properties = feature.optJSONObject("properties");
            if (properties != null) {
                for (java.util.Iterator<String> keys = properties.keys(); keys.hasNext();) {
                    String key = keys.next();
                    gml.append("<ms:").append(key).append('>').append(properties.getString(key))
                            .append("</ms:").append(key).append('>');
                }
            }
            gml.append("</ms:").append(layerName).append("></gml:featureMember>\n");
        }
        return gml.append("</wfs:FeatureCollection>\n").toString().getBytes(StandardCharsets.UTF_8);
    }

    private static double latitudeOf(double fromSouth) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (2 * fromSouth - 1))));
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
