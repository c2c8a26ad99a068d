package com.weather.pangea.layer.tile;

import android.util.SparseArray;

import com.weather.pangea.dal.TileDownloadCalculator;
import com.weather.pangea.dal.TileTimeKey;
import com.weather.pangea.geom.LatLngBounds;
import com.weather.pangea.geom.ScreenBounds;
import com.weather.pangea.geom.Tile;
import com.weather.pangea.geom.TileGrid;
import com.weather.pangea.graphics.NativeBuffer;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.layer.tile.cache.TileLruCacheManager;
import com.weather.pangea.model.tile.ProductInfo;
import com.weather.pangea.render.tile.DataTile;
import com.weather.pangea.render.tile.TileRenderer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * hold the view state and the loading state, loaded Tiles and provides Grid composition information
 * tileGrid maintain information about what is in view, and what is needed for full resolution and for all
 * rectangles for all lower resolution/higher scale grids that should be downloaded.
 *
 * The tileGrid provides:
 * 1. notification when there are ennough tiles for the present level of detail and the view is complete.
 * 2. notification when each resolution is complete
 * 3. query methods to support composition.
 *
 * instances of tileGrid can not be used by seperate threads
 * @see TileRequester for thread usage
 */
@NotThreadSafe
class TileStateManager {
	private final TileRenderer renderer;
	private final TileDownloadCalculator calculator;
	private final TileLruCacheManager<DataTile> cacheManager;
	private final ProductInfo productInfo;
	private final long currentTime;
	private ScreenBounds screenBounds;
	/**
	 * Buckets are keyed by zoom level. updateScreenBounds creates only the target-LOD bucket;
	 * coarser buckets are created lazily in onTileUpdated.
	 */
	private final SparseArray<LoadingBucket> loadingBuckets = new SparseArray<>(10);
	private final TileFinder tileFinder;
	private final boolean loadedIncludesPlaceholders;
	private int targetLod;
	/**
	 * Tiles with data that are held back from the renderer until a bucket at their zoom or finer
	 * completes. A HashSet ignores duplicate adds.
	 */
	private final Collection<DataTile> tilesToAdd = new HashSet<>();
	private boolean loaded;
	private boolean placeholdersWanted;

	static TileStateManager create(TileRenderer renderer, TileDownloadCalculator calculator, TileLruCacheManager<DataTile> tileCache,
								   ProductInfo productInfo, ScreenBounds screenBounds, long currentTime, boolean loadedIncludesPlaceholders) {
		return new TileStateManager(renderer, calculator, tileCache, productInfo, screenBounds, currentTime, loadedIncludesPlaceholders);
	}

	private TileStateManager(TileRenderer renderer, TileDownloadCalculator calculator, TileLruCacheManager<DataTile> tileCache,
							 ProductInfo productInfo, ScreenBounds screenBounds, long currentTime, boolean loadedIncludesPlaceholders) {
		this.renderer = Preconditions.checkNotNull(renderer, "render cannot be null");
		this.calculator = Preconditions.checkNotNull(calculator, "calculator cannot be null");
		this.cacheManager = Preconditions.checkNotNull(tileCache, "tileCache cannot be null");
		this.productInfo = Preconditions.checkNotNull(productInfo, "productInfo cannot be null");
		this.screenBounds = Preconditions.checkNotNull(screenBounds, "screenBounds cannot be null");
		this.currentTime = currentTime;
		this.tileFinder = new TileFinder(this.cacheManager);
		this.loadedIncludesPlaceholders = loadedIncludesPlaceholders;
	}

	void updateScreenBounds(ScreenBounds screenBounds, boolean placeholdersWanted) {
		Preconditions.checkNotNull(screenBounds, "screen bounds cannot be null");
		this.screenBounds = screenBounds;
		this.placeholdersWanted = placeholdersWanted;
		targetLod = calculator.getTargetLevelOfDetail(productInfo, screenBounds);

		// Clearing drops buckets for coarser zooms from the previous view; they are rebuilt when
		// their tiles next update.
		loadingBuckets.clear();
		// A negative target LOD leaves no bucket. determineLoadedState treats only -1 as loaded.
		if (targetLod >= 0) {
			LoadingBucket bucket = createBucketForLod(screenBounds.getBounds(), targetLod, placeholdersWanted);
			loadingBuckets.put(targetLod, bucket);
			// Tiles may already be cached and loaded, so the new bucket can be complete at once
			// and flush pending tiles here.
			checkAllTilesLoaded(targetLod);
		} else {
			updateRendererLevelOfDetail(targetLod);
		}
		loaded = determineLoadedState();
	}

	/**
	 * never use the cacheManager directly, but use this interface for interaction with loading
	 * and caching of tiles.
	 * @param it used to retrieve a tile for this manager's time.
	 * @return null if there is no tile at it
	 */
	@CheckForNull
	DataTile getMapTile(Tile it) {
		return cacheManager.get(new TileTimeKey(it, currentTime));
	}

	/**
	 * updates the renderer LOD only if the renderer is at this manager's time.
	 */
	private void updateRendererLevelOfDetail(int levelOfDetail) {
		// Managers for other times must not change the LOD of the time being rendered.
		if (renderer.getCurrentTime() == currentTime) {
			renderer.setLevelOfDetail(levelOfDetail);
		}
	}

	private LoadingBucket createBucketForLod(LatLngBounds screenBounds, int lod, boolean allowPlaceHolders) {
		LoadingBucket result = new LoadingBucket();
		TileGrid tiles = Tile.tilesInBounds(screenBounds, lod);
		for (Tile tile : tiles) {
			addTileToBucket(result, tile);
		}
		// The placeholder search runs only while something at this LOD is still missing.
		if (allowPlaceHolders && !result.isEverythingLoaded()) {
			Map<Tile, DataTile> placeholders = tileFinder.findPlaceholders(screenBounds, lod, currentTime);
			for (Tile tile : tiles) {
				// addTileToBucket cached every tile in this grid just above; the null check still
				// guards the pairing.
				DataTile dataTile = cacheManager.get(new TileTimeKey(tile, currentTime)); //should be available (because of add bucket)
                DataTile placeholder = placeholders.get(tile);
				if (placeholder != null && dataTile != null) {
					renderer.addTileWithPlaceholder(dataTile, placeholder);
				}
			}
			if (!placeholders.isEmpty()) {
				// This passes targetLod, not lod. Placeholders are only allowed from
				// updateScreenBounds, where lod equals targetLod.
				updateRendererLevelOfDetail(targetLod);
			}
		}
		return result;
	}

	private void addTileToBucket(LoadingBucket result, Tile k) {
		TileTimeKey key = new TileTimeKey(k, currentTime);
		DataTile tile = cacheManager.get(key);
		// The native side is created before caching, so a cached tile always has been through
		// createNative.
		if (tile == null) {
			tile = renderer.createTile(productInfo, k, currentTime);
			tile.createNative();
			cacheManager.put(key, tile);
		}
		if (tile.needsAdd()) {
			tilesToAdd.add(tile);
		}
		result.addTile(tile);
	}

	/**
	 * notify the tileGrid that a tile has been added to the cache. TileGrid handles the logic of
	 * notifying requesters in the correct way.
	 * @param tile the tile for which the data was loaded.
	 */
	void onMapTileDataLoaded(Tile tile, final int productType, NativeBuffer data, @Nullable Long runtime) {
		// The run time is updated even for an already loaded tile. The early return then keeps
		// existing data from being replaced.
		DataTile notificationTile = getOrCreateTile(tile);
		notificationTile.setRunTime(runtime);
		if (notificationTile.isLoaded()) {
			return;
		}
		notificationTile.setData(productType, data);
		// Tiles finer than the target LOD keep their data but never touch buckets or the renderer.
		if (tile.getZoom() <= targetLod) {
			// isLoaded is checked again because setData alone need not complete the tile.
			if (notificationTile.isLoaded()) {
				tilesToAdd.add(notificationTile);
			}
			onTileUpdated(tile, notificationTile, notificationTile.isLoaded());
		}
		loaded = determineLoadedState();
	}

	void onMapTileDataEmpty(Tile tile, final int productType, @Nullable Long runtime) {
		DataTile dataTile = getOrCreateTile(tile);
		dataTile.setRunTime(runtime);
		if (dataTile.isLoaded()) {
			return;
		}
		// Unlike loaded data, an empty result for a tile finer than the target LOD is not recorded
		// at all.
		if (tile.getZoom() <= targetLod) {
			dataTile.markDataEmpty(productType);
			// Empty tiles count as processed for the bucket but are never handed to the renderer.
			if (dataTile.isLoaded() && !dataTile.isDataEmpty()) {
				tilesToAdd.add(dataTile);
			}
			onTileUpdated(tile, dataTile, dataTile.isLoaded());
		}
		loaded = determineLoadedState();
	}

	/**
	 * notification of error for a tile
	 * @param tile the tile
	 */
	void onMapTileDataError(Tile tile) {
		DataTile notificationTile = getOrCreateTile(tile);
		if (notificationTile.isLoaded()) {
			return;
		}
		if (tile.getZoom() <= targetLod) {
			// An error counts as processed so the bucket can still complete. The tile is not added
			// to the renderer.
			onTileUpdated(tile, notificationTile, true);
		}
		loaded = determineLoadedState();
	}

    void removeTile(DataTile tile) {
        tilesToAdd.remove(tile);
        LoadingBucket bucket = loadingBuckets.get(tile.getZoom());
        if (bucket != null) {
            bucket.removeTile(tile);
        }
    }

	/**
	 * @return true if the view is loaded according to the requester specification.
	 */
	boolean isLoaded() {
		return loaded;
	}

	/**
	 * update the items in loading buckets from the cacheManager, in the case where tiles have
	 * changed state or have been garbage collected. In that case loading buckets may not be
	 * pointing to the tiles we actually have in the cacheManager. This will synchronize it.
	 */
	void updateTilesInBuckets() {
		// Only tiles at the target LOD are iterated, but each is added to every bucket, including
		// coarser ones.
		for (Tile tile : Tile.tilesInBounds(screenBounds.getBounds(), targetLod)) {
			for (int i = 0; i < loadingBuckets.size(); i++) {
				loadingBuckets.valueAt(i).addTile(getOrCreateTile(tile));
			}
		}
	}



    private boolean determineLoadedState() {
		// -1 means there is nothing to load. Other negative values fall through to a null bucket.
		if (targetLod == -1) {
			return true;
		}
		LoadingBucket loadingBucket = loadingBuckets.get(targetLod);
		if (loadingBucket!=null && loadingBucket.isEverythingLoaded()) {
			return true;
		}

		// With the flag set, any placeholder at the target LOD counts as loaded even while the
		// bucket is incomplete.
		return loadedIncludesPlaceholders && !tileFinder.findPlaceholders(screenBounds.getBounds(), targetLod, currentTime).isEmpty();
	}

	private void onTileUpdated(Tile tile, DataTile dataTile, boolean tileProcessed) {
		LoadingBucket bucket = loadingBuckets.get(tile.getZoom());
		if (bucket == null) {
			// Placeholders are disabled here, so creating a coarser bucket never starts a
			// placeholder search.
			bucket = createBucketForLod(screenBounds.getBounds(), tile.getZoom(), false);
			loadingBuckets.put(tile.getZoom(), bucket);
		}
		if (tileProcessed) {
			bucket.onTileComplete(dataTile);
			checkAllTilesLoaded(tile.getZoom());
		}
	}

	private DataTile getOrCreateTile(Tile tile) {
		TileTimeKey tileTimeKey = new TileTimeKey(tile, currentTime);
		DataTile dataTile = cacheManager.get(tileTimeKey);
        if (dataTile == null) {
            dataTile = renderer.createTile(productInfo, tile, currentTime);
            dataTile.createNative();
            cacheManager.put(tileTimeKey, dataTile);
		}
		return dataTile;
	}

	private void checkAllTilesLoaded(int lod) {
		LoadingBucket loadingBucket = loadingBuckets.get(lod);
		// Assumes a bucket exists for lod. Both callers put one before calling.
		if (!loadingBucket.isEverythingLoaded()) {
			return;
		}
		if (lod == targetLod) {
			updateRendererLevelOfDetail(targetLod);
			addAllPendingTiles(tilesToAdd);
		} else {
			addSomePendingTiles(lod, tilesToAdd);
		}
	}

	private void addSomePendingTiles(int lod, Collection<DataTile> tilesToAdd) {
		Collection<DataTile> pendingTiles = new ArrayList<>(tilesToAdd.size());
		Iterator<DataTile> it = tilesToAdd.iterator();
		while (it.hasNext()) {
			DataTile next = it.next();
			// Pending tiles at this zoom or coarser are flushed. Finer tiles wait for their own
			// bucket to complete.
			if (next.getZoom() <= lod) {
				pendingTiles.add(next);
				it.remove();
			}
		}
		renderer.addTiles(pendingTiles);
		if (placeholdersWanted) {
			// This re-runs the placeholder search now that coarser tiles exist. It also clears and
			// rebuilds all buckets.
			updateScreenBounds(screenBounds, true);
		}
	}

	private void addAllPendingTiles(Collection<DataTile> tilesToAdd) {
		if (!tilesToAdd.isEmpty()) {
			renderer.addTiles(tilesToAdd);
			tilesToAdd.clear();
		}
	}
}
