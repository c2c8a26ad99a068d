/*
 * Assembles a DataProvider of NativeBuffer raster tiles, filling in default components only at
 * build time. Until build runs, it just records the member key, map key and an optional root URL.
 * build then installs a TesseraUrlBuilder, a TesseraProductInfoParser and a RasterTileParser for
 * any slots the caller left empty before delegating to the base builder. The setter overrides
 * exist so chained calls keep this subclass type.
 */
package com.weather.pangea.dal.tessera;

import com.weather.pangea.PangeaConfig;
import com.weather.pangea.dal.DataProvider;
import com.weather.pangea.dal.DataProviderBuilder;
import com.weather.pangea.dal.DownloadManager;
import com.weather.pangea.dal.ProductInfoParser;
import com.weather.pangea.dal.ProductInfoRetriever;
import com.weather.pangea.dal.RasterTileParser;
import com.weather.pangea.dal.TileCoverageParser;
import com.weather.pangea.dal.TileCoverageRetriever;
import com.weather.pangea.dal.TileParser;
import com.weather.pangea.dal.TileRetriever;
import com.weather.pangea.dal.UrlBuilder;
import com.weather.pangea.graphics.NativeBuffer;
import com.weather.pangea.internal.Preconditions;

public class TesseraRasterDataProviderBuilder extends DataProviderBuilder<NativeBuffer> {

	/**
	 * Read only inside build, and only when no URL builder was set, so changing it after build has
	 * no effect on a provider already built.
	 */
	private String rootUrl = "https://maptiles.example/201205/en-US";
	private final String memberKey;
	private final String mapKey;

	/**
	 * Constructor for Tessera DataProvider builder.
	 *
	 * @param pangeaConfig provides app specific environment
	 * @param memberKey Tessera member id
	 * @param mapKey Tessera map id
	 */
	public TesseraRasterDataProviderBuilder(PangeaConfig pangeaConfig, String memberKey, String mapKey) {
		super(pangeaConfig);
		this.memberKey = Preconditions.checkNotNull(memberKey, "memberKey cannot be null");
		this.mapKey = Preconditions.checkNotNull(mapKey, "mapKey cannot be null");
	}

	/**
	 * Sets the base of the Tessera URL. DataProvider will set it to "https://maptiles.example/201205/en-US" by
	 * default. If called, this must be called before build.
	 *
	 * @param rootUrl Tessera base URL.
	 *
	 * @return this builder instance
	 */
	public TesseraRasterDataProviderBuilder setRootUrl(String rootUrl) {
		// Ignored if a URL builder was set explicitly, since build then skips creating the default
		// one.
		this.rootUrl = Preconditions.checkNotNull(rootUrl, "rootUrl cannot be null");
		return this;
	}

	@Override
	public DataProvider<NativeBuffer> build() {
		// The default URL builder combines the root URL with the member and map keys given to the
		// constructor.
		if (getUrlBuilder() == null) {
			setUrlBuilder(new TesseraUrlBuilder(rootUrl, memberKey, mapKey));
		}

		// The default parser is installed only when neither a retriever nor a parser was set, so
		// supplying only a retriever leaves the parser empty.
		if (getProductInfoRetriever() == null && getProductInfoParser() == null) {
			setProductInfoParser(new TesseraProductInfoParser());
		}

		// Same rule for tiles: supplying only a tile retriever leaves the tile parser empty.
		if (getTileRetriever() == null && getTileParser() == null) {
			setTileParser(new RasterTileParser());
		}

		// The defaults must be in place before this call, because the base build reads them.
		return super.build();
	}

	/**
	 * This and the setters below only narrow the return type to this class, so calls such as
	 * setRootUrl can still follow them in a chain.
	 */
	@Override
	public TesseraRasterDataProviderBuilder setUrlBuilder(UrlBuilder urlBuilder) {
		super.setUrlBuilder(urlBuilder);
		return this;
	}

	@Override
	public TesseraRasterDataProviderBuilder setProductInfoParser(ProductInfoParser productInfoParser) {
		super.setProductInfoParser(productInfoParser);
		return this;
	}

	@Override
	public TesseraRasterDataProviderBuilder setProductInfoRetriever(ProductInfoRetriever productInfoRetriever) {
		super.setProductInfoRetriever(productInfoRetriever);
		return this;
	}

	@Override
	public TesseraRasterDataProviderBuilder setTileCoverageParser(TileCoverageParser tileCoverageParser) {
		super.setTileCoverageParser(tileCoverageParser);
		return this;
	}

	@Override
	public TesseraRasterDataProviderBuilder setTileCoverageRetriever(TileCoverageRetriever tileCoverageRetriever) {
		super.setTileCoverageRetriever(tileCoverageRetriever);
		return this;
	}

	@Override
	public TesseraRasterDataProviderBuilder setTileRetriever(TileRetriever<NativeBuffer> tileRetriever) {
		super.setTileRetriever(tileRetriever);
		return this;
	}

	@Override
	public TesseraRasterDataProviderBuilder setTileParser(TileParser<NativeBuffer> tileParser) {
		super.setTileParser(tileParser);
		return this;
	}

	@Override
	public TesseraRasterDataProviderBuilder setDownloadManager(
			DownloadManager downloadManager) {
		super.setDownloadManager(downloadManager);
		return this;
	}
}
