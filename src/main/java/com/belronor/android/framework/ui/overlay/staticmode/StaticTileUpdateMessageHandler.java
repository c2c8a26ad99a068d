/*
 * Receives tile-update messages on the looper of the thread that constructed it and turns them
 * into overlay redraws and listener callbacks. Each message carries a request id in arg1, and
 * generateRequestId moves the current id forward so that messages tagged with an older positive id
 * are dropped. A single-tile message triggers work only when its descriptor is in the overlay's
 * tile map, which is fetched once in the constructor.
 */
package com.belronor.android.framework.ui.overlay.staticmode;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.belronor.android.framework.settings.helpers.ConfigInfo;
import com.belronor.android.framework.ui.overlay.WSITiledOverlay;
import com.belronor.android.framework.ui.overlay.WeatherTileChangeListener;
import com.belronor.android.framework.ui.overlay.item.TileOverlayItem;
import com.belronor.android.framework.wxdata.tiles.TileDescriptor;

import java.util.Map;

public class StaticTileUpdateMessageHandler extends Handler {

	private final static String TAG = StaticTileUpdateMessageHandler.class.getSimpleName();
	
	private final Map<TileDescriptor, TileOverlayItem> tiles;
	private WeatherTileChangeListener tileChangeListener;
	
	private WSITiledOverlay overlay;
	
	/**
	 * Current request id. It starts at 1 and grows only through generateRequestId, unless
	 * setActualRequestId replaces it.
	 */
	private int actualRequestId = 1;

	public StaticTileUpdateMessageHandler(WSITiledOverlay overlay,
			WeatherTileChangeListener tileChangeListener) {
		// The no-argument Handler constructor binds to the calling thread's Looper, so the handler
		// must be created on a thread that has one.
		super();
		tiles = overlay.getTiles();
		this.tileChangeListener = tileChangeListener;
		this.overlay = overlay;
	}

	@Override
	public void handleMessage(Message msg) {
		
		int requestId = msg.arg1;
		
		// check the request id
		if(!checkRequestId(requestId)) {
			switch(msg.what) {
			
			case 1: // TILE_DRAWABLE_UPDATED
				if (ConfigInfo.DEBUG) Log.d(TAG, "handleMessage: TILE_DRAWABLE_UPDATED");	
				
				try {
					
					TileOverlayItem tileItem = ((TileOverlayItem) msg.obj);
					
					// if the tile is the part of the current overlay invoke 
					// invalidation on the WB view (and our callback)
					if(tiles.containsKey(tileItem.getTileDescriptor())) {
						overlay.invalidate();
						tileChangeListener.onCurrentTileTimeChanged(tileItem.getTileTime());
					}					
					
				} catch (ClassCastException cce) {
					Log.e(TAG, "Received a message with a wrong type of the object:", cce);
				}
				break;

			case 3: // ALL_TILES_UPDATED
				if (ConfigInfo.DEBUG) Log.d(TAG, "handleMessage: ALL_TILES_UPDATED");
			break;

			case 4: // CACHED_TILES_UPDATED
				if (ConfigInfo.DEBUG) Log.d(TAG, "handleMessage: CACHED_TILES_UPDATED");
				
				overlay.invalidate();	
				// The payload must be a Long here. Unlike the single-tile case, a
				// ClassCastException is not caught and leaves handleMessage.
				Long time = (Long) msg.obj;				
				tileChangeListener.onCurrentTileTimeChanged(time);
			break;
			
			case -1: // FRAME_UPDATE_FAILED
				if (ConfigInfo.DEBUG) Log.d(TAG, "handleMessage: FRAME_UPDATE_FAILED");
				
				if (ConfigInfo.DEBUG) Log.w(TAG,
											String.format("Failed to update all tiles for the request %d.", requestId));
				
				notifyTileUpdateFailed();
				break;
				
			case 5: // INVALIDATE_OVERLAY
				if (ConfigInfo.DEBUG) Log.d(TAG, "handleMessage: INVALIDATE_OVERLAY");
				
				overlay.invalidate();
			break;
			}
		}
	}

	protected boolean checkRequestId(int requestId) {
		// Zero and negative ids are never treated as stale, whatever the current id is.
		return requestId > 0 && getActualRequestId() != requestId;
	}

	protected void notifyCurrentTimeChanges(long time) {
		tileChangeListener.onCurrentTileTimeChanged(time);
	}

	protected void notifyTileUpdateFailed() {
		tileChangeListener.onTileUpdateFailed();
	}

	public int generateRequestId() {
		// Pre-increments, so the first id handed out is 2. The new value becomes the only positive
		// id that checkRequestId accepts.
		return ++actualRequestId;
	}
	
	public Map<TileDescriptor, TileOverlayItem> getTiles() {
		return tiles;
	}

	public int getActualRequestId() {
		return actualRequestId;
	}

	/**
	 * @param actualRequestId the actualRequestId to set
	 */
	public void setActualRequestId(int actualRequestId) {
		this.actualRequestId = actualRequestId;
	}

	/**
	 * @return the tileChangeListener
	 */
	public WeatherTileChangeListener getTileChangeListener() {
		return tileChangeListener;
	}

	/**
	 * @return the overlay
	 */
	public WSITiledOverlay getOverlay() {
		return overlay;
	}	

}
