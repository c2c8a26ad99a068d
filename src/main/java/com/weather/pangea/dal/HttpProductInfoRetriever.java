package com.weather.pangea.dal;

import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.model.tile.ProductIdentifier;
import com.weather.pangea.model.tile.ProductInfo;
import com.weather.pangea.model.tile.ProductMetaData;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.concurrent.ThreadSafe;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Fetches the product info document over HTTP from the URL the {@link UrlBuilder} makes and parses it with a
 * {@link ProductInfoParser}, which reads the meta data of each product from the document.
 */
@ThreadSafe
class HttpProductInfoRetriever implements ProductInfoRetriever {
    private final OkHttpClient client;
    private final UrlBuilder urlBuilder;
    private final ProductInfoParser parser;

    HttpProductInfoRetriever(OkHttpClient client, UrlBuilder urlBuilder, ProductInfoParser parser) {
        this.client = Preconditions.checkNotNull(client, "client cannot be null");
        this.urlBuilder = Preconditions.checkNotNull(urlBuilder, "urlBuilder cannot be null");
        this.parser = Preconditions.checkNotNull(parser, "parser cannot be null");
    }

    @Override
    public Map<ProductIdentifier, ProductInfo> fetch(Collection<ProductIdentifier> products)
            throws IOException, ValidationException {
        Request request = new Request.Builder().url(urlBuilder.buildProductInfoUrl(products, true)).build();
        try (Response response = client.newCall(request).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                throw new IOException("Product info request failed with " + response.code());
            }
            Map<ProductIdentifier, ProductMetaData> wanted = new HashMap<>(products.size());
            for (ProductIdentifier product : products) {
                wanted.put(product, null);
            }
            return parser.parse(body.string(), wanted);
        }
    }
}
