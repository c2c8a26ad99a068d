package com.weather.pangea.dal;

import com.weather.pangea.geom.Tile;
import com.weather.pangea.internal.LogUtil;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.model.tile.ProductIdentifier;
import com.weather.pangea.model.tile.ProductInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.annotation.Nullable;
import javax.annotation.concurrent.ThreadSafe;

/**
 * Gets the info of products and downloads their tiles in the background, through a {@link DownloadManager}.
 * Made by a {@link DataProviderBuilder}.
 *
 * @param <TileDataT> the type of a tile's data
 */
@ThreadSafe
public class DataProvider<TileDataT> {
    private static final String TAG = "DataProvider";

    private final ProductInfoRetriever productInfoRetriever;
    private final TileRetriever<TileDataT> tileRetriever;
    @Nullable
    private final TileCoverageRetriever tileCoverageRetriever;
    private final DownloadManager downloadManager;
    private final Map<ProductIdentifier, ProductInfo> productInfoCache = new ConcurrentHashMap<>();
    private final Map<String, Long> latestRequests = new ConcurrentHashMap<>();
    private final AtomicLong requestCount = new AtomicLong();

    protected DataProvider(DataProviderBuilder<TileDataT> builder) {
        this.productInfoRetriever = builder.getProductInfoRetriever();
        this.tileRetriever = builder.getTileRetriever();
        this.tileCoverageRetriever = builder.getTileCoverageRetriever();
        this.downloadManager = builder.getDownloadManager();
    }

    /**
     * Downloads in the background the tiles that the calculator picks for the request, the visible ones first.
     * The results of each tile position and time reach the receiver together, on a background thread. A newer
     * request for the same layer replaces the downloads of this one that have not started. The off screen tiles
     * at a level of detail other than the target are only prefetched.
     *
     * @param request what to download
     * @param receiver gets the results
     * @param filterer asked just before each download whether it is still needed; unneeded ones come back
     *                 {@link TileResult.Status#FILTERED}
     * @param calculator picks the tiles
     * @param userData handed to the filterer and the receiver
     */
    public <UserDataT> void downloadTiles(final TileRequest request,
                                          final TileReceiver<TileDataT, ? super UserDataT> receiver,
                                          final TileRequestFilterer<UserDataT> filterer,
                                          final TileDownloadCalculator calculator,
                                          final UserDataT userData) {
        Preconditions.checkNotNull(request, "request cannot be null");
        Preconditions.checkNotNull(receiver, "receiver cannot be null");
        Preconditions.checkNotNull(filterer, "filterer cannot be null");
        Preconditions.checkNotNull(calculator, "calculator cannot be null");
        Preconditions.checkNotNull(userData, "userData cannot be null");

        final String layerId = request.getLayerId();
        final long requestNumber = requestCount.incrementAndGet();
        latestRequests.put(layerId, requestNumber);
        downloadManager.submit(null, Collections.singletonList(
                new DownloadJob(null, DownloadJob.PRIORITY_PRODUCT_INFO, 0) {
                    @Override
                    public void run() {
                        Map<ProductIdentifier, ProductInfo> infos = getProductInfo(request.getProducts());
                        if (infos != null && Long.valueOf(requestNumber).equals(latestRequests.get(layerId))) {
                            TileDownloader<TileDataT> downloader =
                                    new RequestFilteredTileDownloader<>(filterer, userData, new RetrievingDownloader());
                            queueDownloads(request, calculator, infos, downloader,
                                    new Notifying<>(receiver, userData, request));
                        }
                    }
                }));
    }

    /**
     * Gets the latest info of the products in the background and hands it to the callback, or the error if it
     * could not be had (e.g. {@link ValidationException} for a product the server does not have). The info is
     * kept for the tile downloads of these products.
     */
    public <UserDataT> void refreshProductInfo(final Collection<ProductIdentifier> products,
                                               final FetchCallback<Map<ProductIdentifier, ProductInfo>, UserDataT> callback,
                                               final UserDataT userData) {
        Preconditions.checkNotNull(products, "products cannot be null");
        Preconditions.checkNotNull(callback, "callback cannot be null");
        final Collection<ProductIdentifier> productsCopy = new ArrayList<>(products);
        downloadManager.submit(null, Collections.singletonList(
                new DownloadJob(null, DownloadJob.PRIORITY_PRODUCT_INFO, 0) {
                    @Override
                    public void run() {
                        Map<ProductIdentifier, ProductInfo> infos;
                        try {
                            infos = productInfoRetriever.fetch(productsCopy);
                        } catch (IOException | ValidationException | RuntimeException e) {
                            callback.onError(e, userData);
                            return;
                        }
                        productInfoCache.putAll(infos);
                        callback.onCompletion(infos, userData);
                    }
                }));
    }

    /**
     * @return the info of the products, fetched for those not known yet; null if it could not be had
     */
    @Nullable
    private Map<ProductIdentifier, ProductInfo> getProductInfo(Collection<ProductIdentifier> products) {
        Map<ProductIdentifier, ProductInfo> result = new HashMap<>(products.size());
        List<ProductIdentifier> missing = new ArrayList<>();
        for (ProductIdentifier product : products) {
            ProductInfo info = productInfoCache.get(product);
            if (info == null) {
                missing.add(product);
            } else {
                result.put(product, info);
            }
        }
        if (!missing.isEmpty()) {
            try {
                Map<ProductIdentifier, ProductInfo> fetched = productInfoRetriever.fetch(missing);
                productInfoCache.putAll(fetched);
                result.putAll(fetched);
            } catch (IOException | ValidationException e) {
                LogUtil.w(TAG, "Unable to get the product info of %s: %s", missing, e);
                return null;
            }
        }
        return result;
    }

    private void queueDownloads(TileRequest request, TileDownloadCalculator calculator,
                                Map<ProductIdentifier, ProductInfo> infos, TileDownloader<TileDataT> downloader,
                                Notifying<TileDataT, ?> notifying) {
        List<DownloadJob> jobs = new ArrayList<>();
        addJobs(jobs, request.getLayerId(), DownloadJob.PRIORITY_TARGET_VISIBLE,
                calculator.getTargetVisibleDownloads(request, infos), downloader, notifying);
        addJobs(jobs, request.getLayerId(), DownloadJob.PRIORITY_OK_VISIBLE,
                calculator.getOkVisibleDownloads(request, infos), downloader, notifying);
        addJobs(jobs, request.getLayerId(), DownloadJob.PRIORITY_TARGET_OFFSCREEN,
                calculator.getTargetOffscreenDownloads(request, infos), downloader, notifying);
        addJobs(jobs, request.getLayerId(), DownloadJob.PRIORITY_PREFETCH,
                calculator.getOkOffscreenDownloads(request, infos), null, null);
        downloadManager.submit(request.getLayerId(), jobs);
    }

    /**
     * Adds a job for each tile position and time, which downloads the tile of each product. Without a downloader
     * the jobs only prefetch.
     */
    private void addJobs(Collection<DownloadJob> jobs, String layerId, int priority,
                         Collection<TileDownloadParameters> downloads,
                         @Nullable final TileDownloader<TileDataT> downloader,
                         @Nullable final Notifying<TileDataT, ?> notifying) {
        Map<TileTimeKey, List<TileDownloadParameters>> groups = new LinkedHashMap<>();
        for (TileDownloadParameters download : downloads) {
            TileTimeKey key = new TileTimeKey(download.getTile(), download.getTileRequestTime());
            List<TileDownloadParameters> group = groups.get(key);
            if (group == null) {
                group = new ArrayList<>();
                groups.put(key, group);
            }
            group.add(download);
        }
        for (final List<TileDownloadParameters> group : groups.values()) {
            jobs.add(new DownloadJob(layerId, priority, group.get(0).getWeight()) {
                @Override
                public void run() {
                    if (downloader == null || notifying == null) {
                        tileRetriever.prefetch(group);
                    } else {
                        notifying.send(downloader.download(group));
                    }
                }
            });
        }
    }

    /**
     * Downloads through the tile retriever. Tiles outside the layer's bounds, the product's coverage bounds or its
     * known coverage have no data and are not fetched.
     */
    private final class RetrievingDownloader implements TileDownloader<TileDataT> {
        @Override
        public Collection<TileResult<TileDataT>> download(List<TileDownloadParameters> parameters) {
            List<TileDownloadParameters> toFetch = new ArrayList<>(parameters.size());
            Collection<TileDownloadParameters> empty = new ArrayList<>();
            for (TileDownloadParameters parameter : parameters) {
                if (isCovered(parameter)) {
                    toFetch.add(parameter);
                } else {
                    empty.add(parameter);
                }
            }
            Collection<TileResult<TileDataT>> results = new ArrayList<>(parameters.size());
            results.addAll(TileResult.<TileDataT>createResultFor(empty, TileResult.Status.NO_DATA));
            if (!toFetch.isEmpty()) {
                try {
                    results.addAll(tileRetriever.fetch(toFetch));
                } catch (IOException | ValidationException e) {
                    LogUtil.w(TAG, "Unable to retrieve tiles: %s", e);
                    results.addAll(TileResult.<TileDataT>createResultFor(toFetch, TileResult.Status.FAILED));
                }
            }
            return results;
        }

        private boolean isCovered(TileDownloadParameters parameter) {
            Tile tile = parameter.getTile();
            if (!tile.getBounds().intersects(parameter.getLayerBounds())
                    || !tile.getBounds().intersects(parameter.getProductInfo().getMetaData().getCoverageBounds())) {
                return false;
            }
            if (tileCoverageRetriever == null) {
                return true;
            }
            try {
                Collection<Tile> coverage = tileCoverageRetriever.fetch(parameter);
                return coverage == null || coverage.contains(tile);
            } catch (IOException | ValidationException e) {
                LogUtil.w(TAG, "Unable to retrieve tile coverage: %s", e);
                return true;
            }
        }
    }

    /**
     * Hands the results of each job to the receiver.
     */
    private static final class Notifying<TileDataT, UserDataT> {
        private final TileReceiver<TileDataT, ? super UserDataT> receiver;
        private final UserDataT userData;
        private final TileRequest request;

        Notifying(TileReceiver<TileDataT, ? super UserDataT> receiver, UserDataT userData, TileRequest request) {
            this.receiver = receiver;
            this.userData = userData;
            this.request = request;
        }

        void send(Collection<TileResult<TileDataT>> results) {
            TileResultNotifier<TileDataT, UserDataT> notifier = new TileResultNotifier<>(receiver, userData);
            notifier.queueAllResults(results);
            notifier.sendQueuedResults(request);
        }
    }
}
