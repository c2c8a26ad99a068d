package com.weather.pangea.dal.tessera;

import com.weather.pangea.PangeaConfig;
import com.weather.pangea.dal.DownloadManager;
import com.weather.pangea.dal.FeatureDataProvider;
import com.weather.pangea.dal.FeatureDataProviderBuilder;
import com.weather.pangea.dal.FeatureDetailsParser;
import com.weather.pangea.dal.FeatureDetailsRetriever;
import com.weather.pangea.dal.ProductInfoParser;
import com.weather.pangea.dal.ProductInfoRetriever;
import com.weather.pangea.dal.TileCoverageParser;
import com.weather.pangea.dal.TileCoverageRetriever;
import com.weather.pangea.dal.TileParser;
import com.weather.pangea.dal.TileRetriever;
import com.weather.pangea.dal.UrlBuilder;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.model.feature.Feature;

import java.util.Collection;

/**
 * Builds a Tessera {@link FeatureDataProvider}.
 */
public class TesseraFeatureDataProviderBuilder extends FeatureDataProviderBuilder {

    /**
     * Used unless setRootUrl is called before build.
     */
    static final String DEFAULT_TESSERA_ROOT = "https://mapserver.example/201205/en-US";

    private final String memberKey;
    private final String mapKey;
    private String rootUrl = DEFAULT_TESSERA_ROOT;

    /**
     * Builds a Tessera {@link FeatureDataProvider}
     * @param config pangea config
     * @param memberKey The member key to append in Tessera requests.
     * @param mapKey The map key to append in Tessera requests.
     */
    public TesseraFeatureDataProviderBuilder(PangeaConfig config, String memberKey, String mapKey) {
        super(config);
        // Both keys are required even when a custom UrlBuilder is supplied, although build then
        // ignores them.
        this.memberKey = Preconditions.checkNotNull(memberKey, "memberKey cannot be null");
        this.mapKey = Preconditions.checkNotNull(mapKey, "mapKey cannot be null");
    }

    /**
     * Sets an alternative Tessera root URL in place of the default root.
     */
    public TesseraFeatureDataProviderBuilder setRootUrl(String rootUrl) {
        // Only has an effect if no UrlBuilder has been set by the time build runs.
        this.rootUrl = Preconditions.checkNotNull(rootUrl, "rootUrl cannot be null");
        return this;
    }

    @Override
    public FeatureDataProvider build() {
        // An explicitly set UrlBuilder wins; in that case rootUrl, memberKey and mapKey are not
        // used.
        if (getUrlBuilder() == null) {
            setUrlBuilder(new TesseraUrlBuilder(rootUrl, memberKey, mapKey));
        }

        // Default parsers are only used when neither a retriever nor a parser was set
        if (getProductInfoRetriever() == null && getProductInfoParser() == null) {
            setProductInfoParser(new TesseraProductInfoParser());
        }

        // Same rule for tiles: TesseraFeatureParser is the default only when neither a tile
        // retriever nor a tile parser was given.
        if (getTileRetriever() == null && getTileParser() == null) {
            setTileParser(new TesseraFeatureParser());
        }

        // The defaults have to be filled in before this call, because the superclass builds from
        // whatever is set at that point.
        return super.build();
    }

    //
    // Code below makes sure setters return the correct type of this builder, and not
    // one of the super classes, so that builder setters can be chained in any order.
    //

    @Override
    public TesseraFeatureDataProviderBuilder setFeatureDetailsParser(
            FeatureDetailsParser featureDetailsParser) {
        super.setFeatureDetailsParser(featureDetailsParser);
        return this;
    }

    @Override
    public TesseraFeatureDataProviderBuilder setFeatureDetailsRetriever(
            FeatureDetailsRetriever featureDetailsRetriever) {
        super.setFeatureDetailsRetriever(featureDetailsRetriever);
        return this;
    }

    @Override
    public TesseraFeatureDataProviderBuilder setUrlBuilder(UrlBuilder urlBuilder) {
        super.setUrlBuilder(urlBuilder);
        return this;
    }

    @Override
    public TesseraFeatureDataProviderBuilder setProductInfoParser(ProductInfoParser parser) {
        super.setProductInfoParser(parser);
        return this;
    }

    @Override
    public TesseraFeatureDataProviderBuilder setProductInfoRetriever(
            ProductInfoRetriever retriever) {
        super.setProductInfoRetriever(retriever);
        return this;
    }

    @Override
    public TesseraFeatureDataProviderBuilder setTileCoverageParser(TileCoverageParser parser) {
        super.setTileCoverageParser(parser);
        return this;
    }

    @Override
    public TesseraFeatureDataProviderBuilder setTileCoverageRetriever(
            TileCoverageRetriever retriever) {
        super.setTileCoverageRetriever(retriever);
        return this;
    }

    @Override
    public TesseraFeatureDataProviderBuilder setTileRetriever(
            TileRetriever<Collection<Feature>> tileRetriever) {
        super.setTileRetriever(tileRetriever);
        return this;
    }

    @Override
    public TesseraFeatureDataProviderBuilder setTileParser(
            TileParser<Collection<Feature>> tileParser) {
        super.setTileParser(tileParser);
        return this;
    }

    @Override
    public TesseraFeatureDataProviderBuilder setDownloadManager(DownloadManager downloadManager) {
        super.setDownloadManager(downloadManager);
        return this;
    }
}
