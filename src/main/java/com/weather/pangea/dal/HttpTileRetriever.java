package com.weather.pangea.dal;

import com.weather.pangea.internal.LogUtil;
import com.weather.pangea.internal.Preconditions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.annotation.concurrent.ThreadSafe;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Fetches each tile over HTTP from the URL the {@link UrlBuilder} makes for it and parses it with a
 * {@link TileParser}. A tile the server answers with no content, or whose data {@link #hasData(Object)} finds
 * empty, has no data; a tile the server does not have (404, 410) is unavailable; any other error fails.
 */
@ThreadSafe
public abstract class HttpTileRetriever<TileDataT> implements TileRetriever<TileDataT> {
    private static final String TAG = "HttpTileRetriever";
    private static final int NO_CONTENT = 204;
    private static final int NOT_FOUND = 404;
    private static final int GONE = 410;

    private final OkHttpClient client;
    private final UrlBuilder urlBuilder;
    private final TileParser<TileDataT> parser;

    protected HttpTileRetriever(OkHttpClient client, UrlBuilder urlBuilder, TileParser<TileDataT> parser) {
        this.client = Preconditions.checkNotNull(client, "client cannot be null");
        this.urlBuilder = Preconditions.checkNotNull(urlBuilder, "urlBuilder cannot be null");
        this.parser = Preconditions.checkNotNull(parser, "parser cannot be null");
    }

    /**
     * @return true if the parsed data holds something to show
     */
    protected abstract boolean hasData(TileDataT data);

    @Override
    public Collection<TileResult<TileDataT>> fetch(List<TileDownloadParameters> parameters) {
        Collection<TileResult<TileDataT>> results = new ArrayList<>(parameters.size());
        for (TileDownloadParameters parameter : parameters) {
            results.add(fetch(parameter));
        }
        return results;
    }

    private TileResult<TileDataT> fetch(TileDownloadParameters parameter) {
        try (Response response = client.newCall(createRequest(parameter)).execute()) {
            ResponseBody body = response.body();
            if (response.code() == NOT_FOUND || response.code() == GONE) {
                return new TileResult<>(parameter, TileResult.Status.UNAVAILABLE, null);
            } else if (!response.isSuccessful() || body == null) {
                LogUtil.w(TAG, "Tile request failed with %s: %s", response.code(), response.request().url());
                return new TileResult<>(parameter, TileResult.Status.FAILED, null);
            } else if (response.code() == NO_CONTENT) {
                return new TileResult<>(parameter, TileResult.Status.NO_DATA, null);
            }
            TileDataT data = parser.parse(body.bytes(), Collections.singletonList(parameter)).get(0);
            return hasData(data)
                    ? new TileResult<>(parameter, TileResult.Status.COMPLETE, data)
                    : new TileResult<>(parameter, TileResult.Status.NO_DATA, null);
        } catch (IOException | ValidationException e) {
            LogUtil.w(TAG, "Unable to retrieve tile %s: %s", parameter.getTile(), e);
            return new TileResult<>(parameter, TileResult.Status.FAILED, null);
        }
    }

    @Override
    public void prefetch(List<TileDownloadParameters> parameters) {
        for (TileDownloadParameters parameter : parameters) {
            client.newCall(createRequest(parameter)).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Only a warm up, the tile is fetched again when wanted.
                }

                @Override
                public void onResponse(Call call, Response response) {
                    response.close();
                }
            });
        }
    }

    private Request createRequest(TileDownloadParameters parameter) {
        String url = urlBuilder.buildTemplatedDataUrl(parameter.getProductInfo())
                .setTile(parameter.getTile())
                .setRequestTime(parameter.getProductDownloadUnit().getRequestTime())
                .build();
        return new Request.Builder().url(url).build();
    }
}
