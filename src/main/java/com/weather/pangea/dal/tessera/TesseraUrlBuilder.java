/*
 * Builds the capabilities request URL and creates a URL template builder for each product. The
 * constructor fixes a root made of the base URL, the member key, the map key and
 * "capability.json", with meta=1. buildProductInfoUrl copies that root and adds a comma-joined
 * "layers" parameter of product keys. buildTemplatedDataUrl hands a product's data URL template to
 * a new TesseraTemplatedUrlBuilder; coverage and details templates are not offered.
 */
package com.weather.pangea.dal.tessera;

import com.weather.pangea.dal.TemplatedUrlBuilder;
import com.weather.pangea.dal.UrlBuilder;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.model.tile.ProductIdentifier;
import com.weather.pangea.model.tile.ProductInfo;

import javax.annotation.concurrent.ThreadSafe;

import okhttp3.HttpUrl;

@ThreadSafe
public class TesseraUrlBuilder implements UrlBuilder {
	private static final String CAPABILITY_PATH = "capability.json";
	private static final String LAYERS_QUERY_PARAM = "layers";
	private static final String META_ON_VALUE = "1";
	private static final String META_QUERY_PARAM = "meta";

	/**
	 * Built once in the constructor; each request starts from a fresh builder copy, so this stays
	 * unchanged.
	 */
	private final HttpUrl urlRoot;

	/**
	 * Constructs a Tessera UrlBuilder with the following URL root:
	 * <pre>
	 *  https://maptiles.example/201205/en-US/{memberKey}/{mapKey}/capability.json
	 * </pre>
	 *
	 *
	 * @param memberKey represents the Tessera member id
	 * @param mapKey represents the Tessera map id
	 */
	public TesseraUrlBuilder(String memberKey, String mapKey) {
		// Uses the same default root as TesseraRasterDataProviderBuilder.
		this("https://maptiles.example/201205/en-US", memberKey, mapKey);
	}

	public TesseraUrlBuilder(String urlRoot, String memberKey, String mapKey) {
		Preconditions.checkNotNull(urlRoot, "urlRoot cannot be null");
		Preconditions.checkNotNull(mapKey, "mapKey cannot be null");
		Preconditions.checkNotNull(memberKey, "memberKey cannot be null");

		// HttpUrl.parse returns null for text it cannot parse, which checkArgument turns into an
		// IllegalArgumentException.
		final HttpUrl httpUrl = HttpUrl.parse(urlRoot);
		Preconditions.checkArgument(httpUrl != null, "'%s' is not a valid URL", urlRoot);

		// addPathSegment percent-encodes each key, so a key containing a slash stays a single
		// segment.
		this.urlRoot = httpUrl.newBuilder()
				.addPathSegment(memberKey)
				.addPathSegment(mapKey)
				.addPathSegment(CAPABILITY_PATH)
				.setQueryParameter(META_QUERY_PARAM, META_ON_VALUE)
				.build();
	}

	@Override
	public TemplatedUrlBuilder buildTemplatedDataUrl(final ProductInfo productInfo) {
		// The cast requires product info created by TesseraProductInfoParser; any other
		// ProductInfo throws a ClassCastException.
		return new TesseraTemplatedUrlBuilder((TesseraProductInfo) productInfo, productInfo.getMetaData()
				.getDataUrl());
	}

	@Override
	public TemplatedUrlBuilder buildTemplatedCoverageUrl(final ProductInfo productInfo) {
		// No coverage or details URL templates exist for these products, so both methods return
		// null.
		return null;
	}

	@Override
	public TemplatedUrlBuilder buildTemplatedDetailsUrl(final ProductInfo productInfo) {
		return null;
	}

	@Override
	public String buildProductInfoUrl(final Iterable<? extends ProductIdentifier> productIdentifiers,
									  final boolean unused) {
		// Starting from urlRoot keeps the meta=1 query parameter on every request.
		final HttpUrl.Builder builder = urlRoot.newBuilder();
		final StringBuilder productKeysBuilder = new StringBuilder();

		// Joins the product keys with commas; for example, keys A and B give layers=A,B.
		for (final ProductIdentifier identifier : productIdentifiers) {
			if (productKeysBuilder.length() > 0) {
				productKeysBuilder.append(',');
			}
			productKeysBuilder.append(identifier.getProductKey());
		}

		// With no identifiers, the "layers" parameter is left out entirely rather than sent empty.
		if (productKeysBuilder.length() > 0) {
			builder.setQueryParameter(LAYERS_QUERY_PARAM, productKeysBuilder.toString());
		}

		return builder.build().toString();
	}
}
