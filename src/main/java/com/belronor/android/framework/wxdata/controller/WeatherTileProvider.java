package com.belronor.android.framework.wxdata.controller;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;

import com.belronor.android.framework.settings.Layer;
import com.belronor.android.framework.ui.overlay.BitmapRecycler;
import com.belronor.android.framework.wxdata.exceptions.BitmapCorruptedException;
import com.belronor.android.framework.wxdata.exceptions.ConnectionException;
import com.belronor.android.framework.wxdata.exceptions.WrongResourceTypeException;
import com.belronor.android.framework.wxdata.exceptions.XmlParseException;
import com.belronor.android.framework.wxdata.tiles.TileDescriptor;
import com.belronor.android.framework.wxdata.utils.ServiceUtils;
import com.belronor.android.framework.wxdata.utils.WxDataSettings;
import com.belronor.android.framework.wxdata.ws.WSIServerConnector;

import org.xml.sax.helpers.DefaultHandler;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

/**
 * Provides the tile images of a radar layer: finds the layer's latest frame time
 * (&lt;Times&gt;&lt;Time&gt;yyyyMMddHHmm&lt;/Time&gt;...&lt;/Times&gt;, UTC), and downloads, on its worker
 * thread, the tiles covering a map area for that time, keeping the latest ones in a cache.
 * The message codes are those the tile overlay's update handler takes.
 */
public class WeatherTileProvider {

    private static final String TAG = WeatherTileProvider.class.getSimpleName();

    public static final int TILE_DRAWABLE_UPDATED = 1;
    public static final int ALL_TILES_UPDATED = 3;
    public static final int CACHED_TILES_UPDATED = 4;
    public static final int INVALIDATE_OVERLAY = 5;
    public static final int FRAME_UPDATE_FAILED = -1;

    private static final String TIME_FORMAT = "yyyyMMddHHmm";
    private static final long DEFAULT_POLLING_PERIOD = 300000;
    private static final int MAX_CACHED_TILES = 64;
    private static final int LOAD_RETRIES = 3;

    /**
     * Receives the tiles of a request, on the provider's worker thread.
     */
    public interface TileUpdateListener {
        void onTileUpdated(int requestId, TileDescriptor tile, long tileTime, Bitmap image);

        void onAllTilesUpdated(int requestId, long tileTime);

        void onTilesUpdateFailed(int requestId);
    }

    private final WxDataSettings settings;
    private final Map<String, long[]> layerTimes = new HashMap<String, long[]>();
    private final LinkedHashMap<String, Bitmap> cache = new LinkedHashMap<String, Bitmap>(16, 0.75f, true) {
        private static final long serialVersionUID = 1L;

        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
            return size() > MAX_CACHED_TILES;
        }
    };
    private ExecutorService executor;
    private Future<?> currentRequest;

    public WeatherTileProvider(WxDataSettings settings) {
        this.settings = settings;
    }

    private String getLayerUrlPrefix(Layer layer) {
        return "http://services.intellicast.com/200904-01/" + settings.getServiceId() + "/Tiles/"
                + layer.getUrl() + "/";
    }

    private static SimpleDateFormat getTimeFormat() {
        SimpleDateFormat format = new SimpleDateFormat(TIME_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    /**
     * @return the time of the layer's latest frame, asked of the server once a polling period
     */
    public long getLatestTileTime(Layer layer)
            throws ConnectionException, XmlParseException, WrongResourceTypeException {
        long polling = layer.getPolling() != null ? layer.getPolling().getPollingIntervalInMilliseconds() : -1;
        if (polling <= 0) {
            polling = DEFAULT_POLLING_PERIOD;
        }
        synchronized (layerTimes) {
            long[] known = layerTimes.get(layer.getUrl());
            if (known != null && ServiceUtils.getCurrentTimeMs() - known[1] < polling) {
                return known[0];
            }
        }
        final long[] latest = { -1 };
        final StringBuilder text = new StringBuilder();
        final SimpleDateFormat format = getTimeFormat();
        WSIServerConnector.getConnector().loadAndParseXml(getLayerUrlPrefix(layer) + "Times", new DefaultHandler() {
            @Override
            public void startElement(String uri, String localName, String qName, org.xml.sax.Attributes a) {
                text.setLength(0);
            }

            @Override
            public void characters(char[] ch, int start, int length) {
                text.append(ch, start, length);
            }

            @Override
            public void endElement(String uri, String localName, String qName) {
                if ("Time".equals(localName)) {
                    try {
                        latest[0] = Math.max(latest[0], format.parse(text.toString().trim()).getTime());
                    } catch (ParseException pe) {
                        Log.w(TAG, "Wrong frame time " + text);
                    }
                }
            }
        }, false);
        if (latest[0] < 0) {
            throw new XmlParseException("No frame times for the layer " + layer.getUrl(), null);
        }
        synchronized (layerTimes) {
            layerTimes.put(layer.getUrl(), new long[] { latest[0], ServiceUtils.getCurrentTimeMs() });
        }
        return latest[0];
    }

    /**
     * Requests the layer's latest tiles covering the area (E6: left/right longitudes, top/bottom
     * latitudes) at the zoom level; an earlier request still running is cancelled.
     *
     * @return the tiles that will be delivered to the listener
     */
    public synchronized List<TileDescriptor> requestTiles(final Layer layer, int zoom, Rect areaE6,
            final int requestId, final TileUpdateListener listener) {
        final List<TileDescriptor> tiles = TileDescriptor.getTilesCovering(zoom, areaE6);
        if (currentRequest != null) {
            currentRequest.cancel(true);
        }
        currentRequest = getExecutor().submit(new Runnable() {
            public void run() {
                loadTiles(layer, tiles, requestId, listener);
            }
        });
        return tiles;
    }

    private void loadTiles(Layer layer, List<TileDescriptor> tiles, int requestId, TileUpdateListener listener) {
        long time;
        try {
            time = getLatestTileTime(layer);
        } catch (Exception e) {
            Log.e(TAG, "Unable to get the frame times of " + layer.getUrl() + ": " + e);
            listener.onTilesUpdateFailed(requestId);
            return;
        }
        final String timePath = getTimeFormat().format(time);
        boolean failed = false;
        for (TileDescriptor tile : tiles) {
            if (Thread.currentThread().isInterrupted()) {
                return;
            }
            final String url = getLayerUrlPrefix(layer) + timePath + "/" + tile + ".png";
            Bitmap image;
            synchronized (cache) {
                image = cache.get(url);
            }
            if (image == null) {
                image = loadTile(url);
                if (image == null) {
                    failed = true;
                    continue;
                }
                synchronized (cache) {
                    cache.put(url, image);
                }
            }
            listener.onTileUpdated(requestId, tile, time, image);
        }
        if (Thread.currentThread().isInterrupted()) {
            return;
        }
        if (failed) {
            listener.onTilesUpdateFailed(requestId);
        } else {
            listener.onAllTilesUpdated(requestId, time);
        }
    }

    private Bitmap loadTile(String url) {
        for (int attempt = 1; attempt <= LOAD_RETRIES; attempt++) {
            try {
                return WSIServerConnector.getConnector().loadBitmap(url);
            } catch (ConnectionException ce) {
                Log.d(TAG, ce.getMessage() + (attempt < LOAD_RETRIES ? ". Retrying..." : ""));
            } catch (BitmapCorruptedException bce) {
                Log.d(TAG, "The downloaded tile is corrupted: " + url);
            }
        }
        return null;
    }

    private synchronized ExecutorService getExecutor() {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, "TilesRetriever");
                    thread.setDaemon(true);
                    return thread;
                }
            });
        }
        return executor;
    }

    /**
     * Stops the worker thread.
     *
     * @param clearCache whether the cached tiles are dropped too
     */
    public synchronized void stop(boolean clearCache) {
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
        currentRequest = null;
        if (clearCache) {
            synchronized (cache) {
                for (Bitmap image : cache.values()) {
                    BitmapRecycler.getRecycler().scheduleRecycling(image);
                }
                cache.clear();
            }
            synchronized (layerTimes) {
                layerTimes.clear();
            }
        }
    }
}
