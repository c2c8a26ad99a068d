package com.weather.pangea.dal;

import com.weather.pangea.geom.Tile;
import com.weather.pangea.internal.Preconditions;

import java.io.IOException;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.CheckForNull;
import javax.annotation.concurrent.ThreadSafe;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Fetches tile coverage documents over HTTP from the coverage URL the {@link UrlBuilder} makes for a product and
 * parses them with a {@link TileCoverageParser}. Each document is fetched once. Products without a coverage URL
 * have unknown coverage.
 */
@ThreadSafe
class HttpTileCoverageRetriever implements TileCoverageRetriever {
    private final OkHttpClient client;
    private final UrlBuilder urlBuilder;
    private final TileCoverageParser parser;
    private final Map<String, Collection<Tile>> coverageByUrl = new ConcurrentHashMap<>();

    HttpTileCoverageRetriever(OkHttpClient client, UrlBuilder urlBuilder, TileCoverageParser parser) {
        this.client = Preconditions.checkNotNull(client, "client cannot be null");
        this.urlBuilder = Preconditions.checkNotNull(urlBuilder, "urlBuilder cannot be null");
        this.parser = Preconditions.checkNotNull(parser, "parser cannot be null");
    }

    @Override
    @CheckForNull
    public Collection<Tile> fetch(TileDownloadParameters parameters) throws IOException, ValidationException {
        TemplatedUrlBuilder template = urlBuilder.buildTemplatedCoverageUrl(parameters.getProductInfo());
        if (template == null) {
            return null;
        }
        String url = template.setTile(parameters.getTile())
                .setRequestTime(parameters.getProductDownloadUnit().getRequestTime())
                .build();
        Collection<Tile> coverage = coverageByUrl.get(url);
        if (coverage == null) {
            try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
                ResponseBody body = response.body();
                if (!response.isSuccessful() || body == null) {
                    throw new IOException("Coverage request failed with " + response.code());
                }
                coverage = parser.parse(body.bytes(), parameters);
            }
            coverageByUrl.put(url, coverage);
        }
        return coverage;
    }
}
