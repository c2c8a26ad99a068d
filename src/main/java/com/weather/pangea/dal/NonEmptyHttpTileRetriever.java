package com.weather.pangea.dal;

import okhttp3.OkHttpClient;

/**
 * Tile retriever that just fetches items over HTTP, and considers them to always
 * have data
 */
public class NonEmptyHttpTileRetriever<TileDataT> extends HttpTileRetriever<TileDataT> {

    public NonEmptyHttpTileRetriever(OkHttpClient client,
                                     UrlBuilder urlBuilder,
                                     TileParser<TileDataT> parser) {
        super(client, urlBuilder, parser);
    }

    @Override
    protected boolean hasData(TileDataT data) {
        // Every tile is reported as having data, whatever its content.
        return true;   
    }
}
