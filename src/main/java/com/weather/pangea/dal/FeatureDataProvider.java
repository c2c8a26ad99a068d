package com.weather.pangea.dal;

import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.model.feature.Feature;
import com.weather.pangea.model.tile.ProductInfo;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import javax.annotation.Nullable;
import javax.annotation.concurrent.ThreadSafe;

/**
 * A data provider of feature tiles, that also fetches the details of a feature where its server has them.
 */
@ThreadSafe
public class FeatureDataProvider extends DataProvider<Collection<Feature>> {
    @Nullable
    private final FeatureDetailsRetriever featureDetailsRetriever;
    private final DownloadManager downloadManager;

    protected FeatureDataProvider(FeatureDataProviderBuilder builder) {
        super(builder);
        this.featureDetailsRetriever = builder.getFeatureDetailsRetriever();
        this.downloadManager = builder.getDownloadManager();
    }

    /**
     * Fetches the details of a feature in the background and hands them, or the failure, to the callback. Without a
     * details retriever the callback is told the details are not supported.
     */
    public <UserDataT> void fetchFeatureDetails(final Feature feature, final ProductInfo productInfo,
                                                final FetchCallback<Map<String, Object>, ? super UserDataT> callback,
                                                final UserDataT userData) {
        Preconditions.checkNotNull(feature, "feature cannot be null");
        Preconditions.checkNotNull(productInfo, "productInfo cannot be null");
        Preconditions.checkNotNull(callback, "callback cannot be null");
        downloadManager.submit(null, Collections.singletonList(
                new DownloadJob(null, DownloadJob.PRIORITY_PRODUCT_INFO, 0) {
                    @Override
                    public void run() {
                        if (featureDetailsRetriever == null) {
                            callback.onError(new UnsupportedOperationException("No feature details for this data"),
                                    userData);
                            return;
                        }
                        Map<String, Object> details;
                        try {
                            details = featureDetailsRetriever.fetch(feature, productInfo);
                        } catch (IOException | ValidationException | RuntimeException e) {
                            callback.onError(e, userData);
                            return;
                        }
                        callback.onCompletion(details, userData);
                    }
                }));
    }
}
