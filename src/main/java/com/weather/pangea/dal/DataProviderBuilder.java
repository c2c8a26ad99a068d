package com.weather.pangea.dal;

import com.weather.pangea.PangeaConfig;
import com.weather.pangea.internal.Preconditions;

import java.io.File;

import javax.annotation.CheckForNull;
import javax.annotation.concurrent.NotThreadSafe;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

/**
 * Builds a {@link DataProvider}. Either retrievers are set, or a {@link UrlBuilder} with parsers, from which HTTP
 * retrievers are made: product info needs a {@link ProductInfoRetriever} or a {@link ProductInfoParser}, tiles a
 * {@link TileRetriever} or a {@link TileParser}; tile coverage is optional. Providers built without a
 * {@link DownloadManager} share one. The HTTP retrievers keep a response cache in the application's cache
 * directory, which is what makes prefetching pay.
 *
 * @param <TileDataT> the type of a tile's data
 */
@NotThreadSafe
public class DataProviderBuilder<TileDataT> {
    private static final long HTTP_CACHE_SIZE = 20L * 1024 * 1024;
    private static final Object SHARED_LOCK = new Object();
    private static DownloadManager sharedDownloadManager;
    private static OkHttpClient sharedClient;

    private final PangeaConfig pangeaConfig;
    private UrlBuilder urlBuilder;
    private ProductInfoParser productInfoParser;
    private ProductInfoRetriever productInfoRetriever;
    private TileCoverageParser tileCoverageParser;
    private TileCoverageRetriever tileCoverageRetriever;
    private TileRetriever<TileDataT> tileRetriever;
    private TileParser<TileDataT> tileParser;
    private DownloadManager downloadManager;

    public DataProviderBuilder(PangeaConfig pangeaConfig) {
        this.pangeaConfig = Preconditions.checkNotNull(pangeaConfig, "pangeaConfig cannot be null");
    }

    protected PangeaConfig getPangeaConfig() {
        return pangeaConfig;
    }

    @CheckForNull
    public UrlBuilder getUrlBuilder() {
        return urlBuilder;
    }

    public DataProviderBuilder<TileDataT> setUrlBuilder(UrlBuilder urlBuilder) {
        this.urlBuilder = Preconditions.checkNotNull(urlBuilder, "urlBuilder cannot be null");
        return this;
    }

    @CheckForNull
    public ProductInfoParser getProductInfoParser() {
        return productInfoParser;
    }

    public DataProviderBuilder<TileDataT> setProductInfoParser(ProductInfoParser productInfoParser) {
        this.productInfoParser = Preconditions.checkNotNull(productInfoParser, "productInfoParser cannot be null");
        return this;
    }

    @CheckForNull
    public ProductInfoRetriever getProductInfoRetriever() {
        return productInfoRetriever;
    }

    public DataProviderBuilder<TileDataT> setProductInfoRetriever(ProductInfoRetriever productInfoRetriever) {
        this.productInfoRetriever =
                Preconditions.checkNotNull(productInfoRetriever, "productInfoRetriever cannot be null");
        return this;
    }

    @CheckForNull
    public TileCoverageParser getTileCoverageParser() {
        return tileCoverageParser;
    }

    public DataProviderBuilder<TileDataT> setTileCoverageParser(TileCoverageParser tileCoverageParser) {
        this.tileCoverageParser = Preconditions.checkNotNull(tileCoverageParser, "tileCoverageParser cannot be null");
        return this;
    }

    @CheckForNull
    public TileCoverageRetriever getTileCoverageRetriever() {
        return tileCoverageRetriever;
    }

    public DataProviderBuilder<TileDataT> setTileCoverageRetriever(TileCoverageRetriever tileCoverageRetriever) {
        this.tileCoverageRetriever =
                Preconditions.checkNotNull(tileCoverageRetriever, "tileCoverageRetriever cannot be null");
        return this;
    }

    @CheckForNull
    public TileRetriever<TileDataT> getTileRetriever() {
        return tileRetriever;
    }

    public DataProviderBuilder<TileDataT> setTileRetriever(TileRetriever<TileDataT> tileRetriever) {
        this.tileRetriever = Preconditions.checkNotNull(tileRetriever, "tileRetriever cannot be null");
        return this;
    }

    @CheckForNull
    public TileParser<TileDataT> getTileParser() {
        return tileParser;
    }

    public DataProviderBuilder<TileDataT> setTileParser(TileParser<TileDataT> tileParser) {
        this.tileParser = Preconditions.checkNotNull(tileParser, "tileParser cannot be null");
        return this;
    }

    @CheckForNull
    public DownloadManager getDownloadManager() {
        return downloadManager;
    }

    public DataProviderBuilder<TileDataT> setDownloadManager(DownloadManager downloadManager) {
        this.downloadManager = Preconditions.checkNotNull(downloadManager, "downloadManager cannot be null");
        return this;
    }

    public DataProvider<TileDataT> build() {
        completeSettings();
        return new DataProvider<>(this);
    }

    /**
     * Makes the retrievers and the download manager that were not set.
     */
    protected void completeSettings() {
        if (productInfoRetriever == null) {
            Preconditions.checkState(urlBuilder != null && productInfoParser != null,
                    "must specify a productInfoRetriever, or a urlBuilder and a productInfoParser");
            productInfoRetriever = new HttpProductInfoRetriever(getHttpClient(), urlBuilder, productInfoParser);
        }
        if (tileRetriever == null) {
            Preconditions.checkState(urlBuilder != null && tileParser != null,
                    "must specify a tileRetriever, or a urlBuilder and a tileParser");
            tileRetriever = new NonEmptyHttpTileRetriever<>(getHttpClient(), urlBuilder, tileParser);
        }
        if (tileCoverageRetriever == null && tileCoverageParser != null) {
            Preconditions.checkState(urlBuilder != null, "must specify a urlBuilder to use a tileCoverageParser");
            tileCoverageRetriever = new HttpTileCoverageRetriever(getHttpClient(), urlBuilder, tileCoverageParser);
        }
        if (downloadManager == null) {
            synchronized (SHARED_LOCK) {
                if (sharedDownloadManager == null) {
                    sharedDownloadManager = new DownloadManager();
                }
                downloadManager = sharedDownloadManager;
            }
        }
    }

    OkHttpClient getHttpClient() {
        synchronized (SHARED_LOCK) {
            if (sharedClient == null) {
                File cacheDirectory = new File(pangeaConfig.getApplicationContext().getCacheDir(), "pangea-http");
                sharedClient = new OkHttpClient.Builder().cache(new Cache(cacheDirectory, HTTP_CACHE_SIZE)).build();
            }
            return sharedClient;
        }
    }
}
