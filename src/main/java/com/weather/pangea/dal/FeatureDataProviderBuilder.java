package com.weather.pangea.dal;

import com.weather.pangea.PangeaConfig;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.model.feature.Feature;
import com.weather.pangea.model.tile.ProductInfo;

import java.io.IOException;
import java.util.Collection;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.concurrent.NotThreadSafe;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Builds a {@link FeatureDataProvider}. Besides what every data provider needs, it takes a details retriever, or a
 * details parser for details fetched from the URL builder's details URL.
 */
@NotThreadSafe
public class FeatureDataProviderBuilder extends DataProviderBuilder<Collection<Feature>> {
    private FeatureDetailsParser featureDetailsParser;
    private FeatureDetailsRetriever featureDetailsRetriever;

    public FeatureDataProviderBuilder(PangeaConfig pangeaConfig) {
        super(pangeaConfig);
    }

    public FeatureDataProviderBuilder setFeatureDetailsParser(FeatureDetailsParser featureDetailsParser) {
        this.featureDetailsParser = Preconditions.checkNotNull(featureDetailsParser, "featureDetailsParser cannot be null");
        return this;
    }

    @CheckForNull
    public FeatureDetailsRetriever getFeatureDetailsRetriever() {
        return featureDetailsRetriever;
    }

    public FeatureDataProviderBuilder setFeatureDetailsRetriever(FeatureDetailsRetriever featureDetailsRetriever) {
        this.featureDetailsRetriever =
                Preconditions.checkNotNull(featureDetailsRetriever, "featureDetailsRetriever cannot be null");
        return this;
    }

    @Override
    public FeatureDataProvider build() {
        completeSettings();
        if (featureDetailsRetriever == null && featureDetailsParser != null) {
            UrlBuilder urlBuilder = getUrlBuilder();
            Preconditions.checkState(urlBuilder != null, "must specify a urlBuilder to use a featureDetailsParser");
            featureDetailsRetriever = new HttpFeatureDetailsRetriever(getHttpClient(), urlBuilder, featureDetailsParser);
        }
        return new FeatureDataProvider(this);
    }

    private static final class HttpFeatureDetailsRetriever implements FeatureDetailsRetriever {
        private final OkHttpClient client;
        private final UrlBuilder urlBuilder;
        private final FeatureDetailsParser parser;

        HttpFeatureDetailsRetriever(OkHttpClient client, UrlBuilder urlBuilder, FeatureDetailsParser parser) {
            this.client = client;
            this.urlBuilder = urlBuilder;
            this.parser = parser;
        }

        @Override
        public Map<String, Object> fetch(Feature feature, ProductInfo productInfo)
                throws IOException, ValidationException {
            TemplatedUrlBuilder url = urlBuilder.buildTemplatedDetailsUrl(productInfo);
            String id = feature.getId();
            if (url == null || id == null) {
                throw new ValidationException("No details URL for feature " + id);
            }
            Request request = new Request.Builder().url(url.setId(id).build()).build();
            try (Response response = client.newCall(request).execute()) {
                ResponseBody body = response.body();
                if (!response.isSuccessful() || body == null) {
                    throw new IOException("Feature details request failed with " + response.code());
                }
                return parser.parse(body.bytes());
            }
        }
    }
}
