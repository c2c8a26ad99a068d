/*
 * Keeps a media RSS feed up to date on a background thread and tells registered listeners when a
 * fetch starts, succeeds or fails; it also looks up single videos through ReadAPI. getMediaRSSFeed
 * and forceUpdateMediaRSS hand back or re-announce the cached feed while it is younger than the
 * polling interval, and otherwise start or wake the worker thread. Each worker pass downloads and
 * parses the feed with retries, loads every thumbnail, swaps the new feed in, passes the old
 * thumbnail bitmaps to the recycler and then notifies listeners. Feed state is guarded by the
 * provider's monitor, and the listener set by its own lock.
 */
package com.belronor.android.framework.wxdata.controller;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;

import com.brightcove.mobile.mediaapi.ReadAPI;
import com.brightcove.mobile.mediaapi.model.Video;
import com.brightcove.mobile.mediaapi.model.enums.MediaDeliveryTypeEnum;
import com.brightcove.mobile.mediaapi.model.enums.VideoFieldEnum;
import com.belronor.android.framework.settings.MRSSVideoSettings;
import com.belronor.android.framework.ui.overlay.BitmapRecycler;
import com.belronor.android.framework.ui.rss.MRSSThumbnail;
import com.belronor.android.framework.ui.rss.MediaRSSFeed;
import com.belronor.android.framework.ui.rss.MediaRSSParser;
import com.belronor.android.framework.ui.rss.RSSItem;
import com.belronor.android.framework.wxdata.controller.helpers.MediaRSSUpdateListener;
import com.belronor.android.framework.wxdata.exceptions.BitmapCorruptedException;
import com.belronor.android.framework.wxdata.exceptions.ConnectionException;
import com.belronor.android.framework.wxdata.exceptions.WrongResourceTypeException;
import com.belronor.android.framework.wxdata.exceptions.XmlParseException;
import com.belronor.android.framework.wxdata.utils.ServiceUtils;
import com.belronor.android.framework.wxdata.ws.WSIServerConnector;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Logger;

public class MediaAccessProvider {
	private MRSSVideoSettings videoSettings;
	private String mrssVideoUrl;
	private long pollingInterval;
	private String requiredVideoType;
	
	/**
	 * -1 means no feed has been received under the current settings, so isMediaRSSFeedActual
	 * treats the feed as stale.
	 */
	private long lastTimeMediaRssReceived = -1;
	private MediaRSSFeed mediaRssFeed;
	private Set<MediaRSSUpdateListener> updateListeners;
	private RSSRetrievingThread workerThread;
	/**
	 * Stays null when the settings carry no token; findVideoById then catches the resulting
	 * exception and returns null.
	 */
	private ReadAPI bcReadAPI;

	public MediaAccessProvider(MRSSVideoSettings videoSettings) throws NullPointerException {
		if (videoSettings == null) {
			throw new NullPointerException();
		}
		
		this.videoSettings = videoSettings;
		// configure runs before the listener set exists, so it must not notify anyone.
		configure();
		
		updateListeners = new HashSet<MediaRSSUpdateListener>();
	}
	
	/**
	 * A ReadAPI built from earlier settings is kept when the new settings carry no token.
	 */
	private void configure() {
		String brightcoveToken = videoSettings.getBrightcoveToken();
		
		if (brightcoveToken != null) {
			bcReadAPI = new ReadAPI(brightcoveToken);
			bcReadAPI.setLogger(Logger.global);
			bcReadAPI.setMediaDeliveryType(MediaDeliveryTypeEnum.HTTP);
		}
		
		mrssVideoUrl = videoSettings.getUrl();
		pollingInterval = videoSettings.getPolling().getPollingIntervalInMilliseconds();
		
		// -1 means the settings give no interval, so polling falls back to 300000 ms, which is 5
		// minutes.
		if (pollingInterval == -1) {
			pollingInterval = 300000;
		}
		
		requiredVideoType = videoSettings.getVideoType();
	}
	
	/**
	 * Settings are reapplied only when they differ by equals. Resetting the timestamp makes the
	 * next get or force call fetch again. The running worker is not restarted, and it uses the new
	 * interval on its next wait.
	 */
	public synchronized void updateSettings(MRSSVideoSettings newVideoSettings) throws NullPointerException {
		if (newVideoSettings == null) {
			throw new NullPointerException();
		}
		
		if (!newVideoSettings.equals(videoSettings)) {
			videoSettings = newVideoSettings;
			configure();
			lastTimeMediaRssReceived = -1;
		}
	}

	public void registerListener(MediaRSSUpdateListener listener) {
		if (listener != null) {
			synchronized (updateListeners) {
				updateListeners.add(listener);
			}
		}
	}

	public void unregisterListener(MediaRSSUpdateListener listener) {
		synchronized (updateListeners) {
			updateListeners.remove(listener);
		}
	}

	/**
	 * A null result means a fetch was scheduled, and the feed will reach listeners through
	 * onMediaRSSUpdated.
	 */
	public synchronized MediaRSSFeed getMediaRSSFeed() {
		if (isMediaRSSFeedActual()) {
			return mediaRssFeed;
		}

		updateMediaRSSOnWorkerThread();
		return null;
	}
	
	/**
	 * This call blocks on the caller's thread and requests only the four listed fields. Any
	 * failure is logged and yields null.
	 */
	public Video findVideoById(long titleId) {
		EnumSet<VideoFieldEnum> videoFields = VideoFieldEnum.createEmptyEnumSet();
		videoFields.add(VideoFieldEnum.ID);
		videoFields.add(VideoFieldEnum.NAME);
		videoFields.add(VideoFieldEnum.RENDITIONS);
		videoFields.add(VideoFieldEnum.FLVURL);
		
		Video video = null;
		try {
			video = bcReadAPI.findVideoById(titleId, videoFields, null);
		}
		catch(Exception e) {
			Log.e(MediaAccessProvider.class.getSimpleName(), 
				  "Unable to find video for the specified id " + titleId, e);
		}	
		
		return video;
	}

	public synchronized void forceUpdateMediaRSS() {
		if (isMediaRSSFeedActual()) {
			// A fresh feed is re-announced at once on the caller's thread, with no network call.
			notifyOnMediaRSSUpdated(mediaRssFeed);
		}
		else {
			updateMediaRSSOnWorkerThread();
		}
	}

	private synchronized void updateMediaRSSOnWorkerThread() {
		// A live worker that has not been interrupted is woken rather than duplicated. Otherwise a
		// new thread replaces it.
		if ((workerThread != null) && workerThread.isAlive() && !workerThread.isInterrupted()) {
			workerThread.wakeUp();
		}
		else {
			workerThread = new RSSRetrievingThread();
			workerThread.isDaemon();
			workerThread.start();
		}
	}

	/**
	 * Example: with an interval of 300000 and a feed received at 1000000, a time of 1250000 gives
	 * 250000 and counts as fresh, while 1400000 gives 400000 and counts as stale. A negative
	 * difference also counts as stale.
	 */
	private boolean isMediaRSSFeedActual() {
		if ((mediaRssFeed == null) || (lastTimeMediaRssReceived == -1)) {
			return false;
		}

		long timePassed = ServiceUtils.getCurrentTimeMs() - lastTimeMediaRssReceived;

		return (timePassed >= 0) && (timePassed <= pollingInterval);
	}

	private void notifyOnPreMediaRSSUpdate() {
		synchronized (updateListeners) {
			for (MediaRSSUpdateListener listener : updateListeners) {
				listener.onPreMediaRSSUpdate();
			}
		}
	}

	private void notifyOnMediaRSSUpdated(MediaRSSFeed mediaRssFeed) {
		synchronized (updateListeners) {
			for (MediaRSSUpdateListener listener : updateListeners) {
				listener.onMediaRSSUpdated(mediaRssFeed);
			}
		}
	}

	private void notifyOnMediaRSSUpdateFailed() {
		synchronized (updateListeners) {
			for (MediaRSSUpdateListener listener : updateListeners) {
				listener.onMediaRSSUpdateFailed();
			}
		}
	}

	/**
	 * Runs on the worker thread without the provider lock, so slow network work does not block
	 * callers. With no URL, listeners get a failure without any pre-update call.
	 */
	private void updateMediaRSSFromServer() {
		MediaRSSFeed newMediaRssFeed = null;

		if (mrssVideoUrl != null) {
			notifyOnPreMediaRSSUpdate();

			try {
				newMediaRssFeed = updateMediaRSSFeed(mrssVideoUrl);
			}
			catch (NullPointerException npe) {
				Log.e(MediaAccessProvider.class.getSimpleName(), "Internal error", npe);
			}
			catch (ConnectionException ce) {
				Log.e(MediaAccessProvider.class.getSimpleName(), ce.toString());
			}
			catch (XmlParseException xpe) {
				Log.e(MediaAccessProvider.class.getSimpleName(), xpe.toString());
			}
			catch (WrongResourceTypeException wrte) {
				Log.e(MediaAccessProvider.class.getSimpleName(), wrte.toString());
			}
		}

		processInfoUpdate(newMediaRssFeed);
	}

	/**
	 * On failure the old feed and its timestamp are kept. On success the old feed's bitmaps are
	 * handed off before the reference is replaced.
	 */
	private synchronized void processInfoUpdate(MediaRSSFeed newMediaRssFeed) {
		if (newMediaRssFeed != null) {
			lastTimeMediaRssReceived = ServiceUtils.getCurrentTimeMs();

			recycleOldThumbnailImages(mediaRssFeed);

			mediaRssFeed = newMediaRssFeed;
			notifyOnMediaRSSUpdated(newMediaRssFeed);
		}
		else {
			notifyOnMediaRSSUpdateFailed();
		}
	}

	/**
	 * ConnectionException and XmlParseException are retried at once with no delay.
	 * processException rethrows on the sixth failure, so there are at most six attempts. Other
	 * exceptions propagate at once.
	 */
	private MediaRSSFeed updateMediaRSSFeed(String requestUrl) throws ConnectionException, XmlParseException,
			NullPointerException, WrongResourceTypeException {
		int failedAttempts = 0;

		do {
			try {
				MediaRSSParser rssParser = new MediaRSSParser(requiredVideoType);
					
				WSIServerConnector.getConnector().loadAndParseXml(requestUrl, rssParser, false);
				
				MediaRSSFeed rssFeed = rssParser.getMediaRssFeed();
				
				// Thumbnails are loaded before the feed is returned, so listeners receive a feed
				// that already holds its images.
				getThumbnailImages(rssFeed);
				
				return rssFeed;
			}
			catch (ConnectionException ce) {
				failedAttempts++;
				processException(ce, failedAttempts);
			}
			catch (XmlParseException xpe) {
				failedAttempts++;
				processException(xpe, failedAttempts);
			}
		} while (true);
	}

	/**
	 * The generic type lets the caller's checked exception be rethrown with its own type.
	 */
	private <E extends Exception> void processException(E exception, int attemptNum) throws E {
		if (attemptNum > 5)
		{
			throw exception;
		}

		Log.d(MediaAccessProvider.class.getSimpleName(), "Failed to get Media RSS data from the server. Retrying...");
	}
	
	/**
	 * Items with no thumbnail or an empty URL are skipped. A failed download leaves that
	 * thumbnail's image unset.
	 */
	private void getThumbnailImages(MediaRSSFeed mediaRssFeed) {
		if (mediaRssFeed == null) {
			return;
		}
	
		for (RSSItem item : mediaRssFeed.getRssItems()) {
			MRSSThumbnail thumbnail = item.getMrssThumbnail();
			
			if (thumbnail != null) {
				String thumbnailUrl = thumbnail.getUrl();
				
				if ((thumbnailUrl != null) && !"".equals(thumbnailUrl)) {
					Bitmap bitmap = loadBitmap(thumbnailUrl);
					
					if (bitmap != null) {
						thumbnail.setImage(new BitmapDrawable(bitmap));
					}
				}
			}
		}
	}
	
	private void recycleOldThumbnailImages(MediaRSSFeed mediaRssFeed) {
		if (mediaRssFeed == null) {
			return;
		}
	
		for (RSSItem item : mediaRssFeed.getRssItems()) {
			MRSSThumbnail thumbnail = item.getMrssThumbnail();
			
			if (thumbnail != null) {
				BitmapDrawable image = thumbnail.getImage();
				
				if (image != null) {
					BitmapRecycler.getRecycler().scheduleRecycling(image.getBitmap());
				}
			}
		}
	}

	/**
	 * Each failure raises attempt, and canRetryLoadingThumbnail allows attempts 1 to 5, so there
	 * are up to six downloads before null is returned. After an OutOfMemoryError, System.gc() runs
	 * before the retry.
	 */
	private Bitmap loadBitmap(String url) {
		Bitmap bitmap = null;
	
		int attempt = 0;
	
		do {
			try {
				bitmap =  WSIServerConnector.getConnector().loadBitmap(url);
				break;
			}
			catch (BitmapCorruptedException bce) {
				if (!canRetryLoadingThumbnail(++attempt, "The downloaded thumbnail image is corrupted", bce)) {
					break;
				}
			} 
			catch (ConnectionException ce) {
				if (!canRetryLoadingThumbnail(++attempt, ce.getMessage(), ce)) {
					break;
				}
			} 
			catch(OutOfMemoryError oome) {
				System.gc();
				
				if (!canRetryLoadingThumbnail(++attempt, "Memory limit has reached: " + oome.getMessage(), oome)) {
					break;
				}
			}
		} while (true);
	
		return bitmap;
	}
	
	private boolean canRetryLoadingThumbnail(int attempt, String errorMes, Throwable t) {
		boolean result = false;
		
		if (attempt <= 5) {
			Log.d(MediaAccessProvider.class.getSimpleName(), errorMes + ". Retrying...");
			result = true;
		}
		else  {
			Log.e(MediaAccessProvider.class.getSimpleName(), 
				  "Unable to download a video thumbnail due to the error: " + errorMes, t);
		}
		return result;
	}

	/**
	 * Interruption ends the worker at its next wait. A later fetch request then starts a new
	 * thread, because the old one is interrupted or dead.
	 */
	public synchronized void stop() {
		if (workerThread != null) {
			workerThread.interrupt();
		}
	}

	private class RSSRetrievingThread extends Thread {
		private static final String POLLING_THREAD_NAME = "RSSFeedsRetriever";
		/**
		 * Set by wakeUp and read in run, both under this thread's monitor.
		 */
		private boolean forceStart;

		RSSRetrievingThread() {
			super(POLLING_THREAD_NAME);
		}

		synchronized void wakeUp() {
			forceStart = true;
			workerThread.notifyAll();
		}

		@Override
		public void run() {
			try {
				do {
					updateMediaRSSFromServer();

					if (Thread.currentThread().isInterrupted()) break;

					synchronized (this) {
						do {
							// Ends on timeout or on the notifyAll from wakeUp. The flag tells
							// which one happened.
							wait(pollingInterval);

							if (forceStart) {
								forceStart = false;
								break;
							}
							
							// With no listeners, timed-out waits repeat, so polling pauses until
							// wakeUp forces a pass.
							if (!updateListeners.isEmpty()) break;
							
							if (Thread.currentThread().isInterrupted()) return;
						}
						while (true);
					}
				}
				while (true);
			}
			catch (InterruptedException e) {
				//do not complaint
			}
		}
	}
}
