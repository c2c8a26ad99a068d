/*
 * Lists videos from a media RSS feed under a header styled from skin settings, and opens a tapped
 * video in an external player. onStart registers the activity with the media access provider and
 * fills the list from the feed it already holds; onStop unregisters and closes the progress
 * spinner. The provider's callbacks post their work to the UI thread handler. Before an update a
 * spinner appears, after success the list adapter is rebuilt, and after a failure a retry dialog
 * is offered. setListAdapter picks either a per-item adapter or a single-row placeholder and
 * records the choice in isInNoVideoMode, which the list's touch listener reads.
 */
package com.elvitor.android.weather.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brightcove.mobile.mediaapi.model.Rendition;
import com.brightcove.mobile.mediaapi.model.Video;
import com.elvitor.android.weather.R;
import com.elvitor.android.weather.utils.FeaturePageUsageTracker;
import com.elvitor.android.weather.utils.Statics;
import com.elvitor.android.weather.utils.settings.SkinSettings;
import com.belronor.android.framework.settings.skins.Padding;
import com.belronor.android.framework.settings.skins.RGBColor;
import com.belronor.android.framework.settings.skins.TextFont;
import com.belronor.android.framework.settings.skins.VideoListView;
import com.belronor.android.framework.ui.controlls.weatherwidgets.AbstractWeatherWidget;
import com.belronor.android.framework.ui.rss.MRSSContent;
import com.belronor.android.framework.ui.rss.MRSSThumbnail;
import com.belronor.android.framework.ui.rss.MediaRSSFeed;
import com.belronor.android.framework.ui.rss.RSSChannel;
import com.belronor.android.framework.ui.rss.RSSItem;
import com.belronor.android.framework.wxdata.controller.MediaAccessProvider;
import com.belronor.android.framework.wxdata.controller.helpers.MediaRSSUpdateListener;
import com.belronor.android.framework.wxdata.utils.ServiceUtils;

import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class VideosActivity extends AbstractFeatureScreenActivity implements
		MediaRSSUpdateListener {
	/**
	 * Placeholder adapter holding exactly one null item, so the list shows a single no-videos
	 * message row.
	 */
	class NoVideoAdapter extends ArrayAdapter<RSSItem> {

		public NoVideoAdapter(Context context) {
			super(context, R.layout.alert_list_textitem,
					new RSSItem[] { null });
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when one is passed; position is ignored because there is only
			// one row.
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(getContext());
				convertView = inflater.inflate(
						R.layout.video_list_textitem, null);
			}

			TextView noVideoText = (TextView) convertView
					.findViewById(R.id.video_list_textitem);
			noVideoText.setText(getString(R.string.no_available_videos));

			convertView.setTag(null);
			return convertView;
		}

	}

	/**
	 * Binds each RSSItem to a video_list_item row: thumbnail, title as the description, formatted
	 * publish date, and the item itself stored as the row's tag.
	 */
	class VideoItemAdapter extends ArrayAdapter<RSSItem> {
		private LayoutInflater mInflater;

		public VideoItemAdapter(Context context, List<RSSItem> objects) {
			super(context, R.layout.video_list_item, objects);
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final RSSItem item = getItem(position);
			View view = null;
			if (item != null) {
				// A row is inflated only when no recycled view is passed, so the fields below are
				// set again on every bind.
				if (convertView == null) {
					convertView = mInflater.inflate(
							R.layout.video_list_item, null);
				}

				// Set white panel background
				final LinearLayout ll = (LinearLayout) convertView
						.findViewById(R.id.video_list_item);
				if (ll != null) {
					// Setting correct background depending if it is not the last item in the list
					ll.setBackgroundDrawable(getItemSelector(position));
				}

				final MRSSThumbnail thumbnail = item.getMrssThumbnail();
				if (thumbnail != null) {
					final ImageView videoThumbnailView = (ImageView) convertView
							.findViewById(R.id.video_thumbnail);
					videoThumbnailView.setImageDrawable(thumbnail
							.getImage());
				}

				final TextView descrTextView = (TextView) convertView
						.findViewById(R.id.video_description_text);
				final String descrText = item.getTitle();
				if ((descrTextView != null) && (descrText != null)) {
					descrTextView.setText(descrText);
				}

				final TextView dateTextView = (TextView) convertView
						.findViewById(R.id.video_date_text);
				if (dateTextView != null) {
					dateTextView.setText(formatActualDateTime(item
							.getPubDate()));
				}
				convertView.setTag(item);
				view = convertView;
			}
			return view;
		}

		/**
		 * The last item gets the last-item panel selector and every other item the middle one;
		 * with five items, position 4 is the last. getCount counts only this adapter's items, not
		 * the list header.
		 */
		private Drawable getItemSelector(int position) {
			int lastItem = getCount() - 1;
			return (position == lastItem) ? getContext().getResources()
					.getDrawable(
							R.drawable.white_list_panel_last_item_selector)
					: getContext()
							.getResources()
							.getDrawable(
									R.drawable.white_list_panel_middle_item_selector);
		}
	}

	private AlertDialog mediaRssUpdateFailedDialog;
	private ProgressDialog gettingMediaRSSProgressDialog;
	/**
	 * May be null; onStart and onStop check for that before using it.
	 */
	private MediaAccessProvider mediaAccesProvider;
	private ListView videoListView;
	private Toast cannotPlayVideoToast;
	private TextView videoHeaderTitle;
	private View videoHeaderView;
	/**
	 * True while the placeholder adapter is set; the list's touch listener then consumes all
	 * touches.
	 */
	private boolean isInNoVideoMode;

	@Override
	protected int getActiveMenuItemId() {
		return 5;
	}

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		setContentView(R.layout.videos);
		
		// initVideoListView must follow setContentView because it looks up views in that layout.
		// It builds the header and hides the list until the first adapter is set.
		initVideoListView();
		mediaAccesProvider = getWeatherApp().getDataLayerAccessor()
				.getMediaAccessProvider();
		initLayoutForScreenOrientation(getResources().getConfiguration().orientation);
		initAds();
		FeaturePageUsageTracker.instance.onFeatureIsInUse(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The provider's current feed is shown at once; later updates arrive through the listener
		// callbacks registered here.
		if (mediaAccesProvider != null) {
			mediaAccesProvider.registerListener(this);
			setListAdapter(mediaAccesProvider.getMediaRSSFeed());
		} else {
			// Supporting case when there is no provider at all
			setListAdapter(null);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (mediaAccesProvider != null) {
			mediaAccesProvider.unregisterListener(this);
		}
		// A spinner still open at onStop is dismissed and its field cleared, so the next update
		// can show a new one.
		hideGettingMediaRSSProgressDialog();
	}

	private void initVideoListView() {
		videoListView = (ListView) findViewById(R.id.video_list);
		if (videoListView != null) {
			videoListView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> av, View view,
								int position, long id) {
							// getItemAtPosition goes through the list's header wrapping, so both
							// the header row and the placeholder's null item give null and play
							// nothing.
							final RSSItem rssItem = (RSSItem) videoListView.getItemAtPosition(position);
							if (rssItem != null) {
								playVideo(rssItem);
							}
						}
					});
			videoListView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Returning true consumes touches, so the placeholder row can be neither
					// clicked nor scrolled. With videos, false lets the ListView handle touches as
					// usual.
					return isInNoVideoMode(); // Don't pass threw event while in no videos mode
				}
			});
			setBackground(findViewById(R.id.video_list_view));
			
			final WeatherApp app = getWeatherApp();
			final SkinSettings skinSettings = app.getSettingsAccessor().getSkinSettings();
			final VideoListView videoListViewSettings = skinSettings.getVideoListView();
			// Each style value stays null when the skin has no video list settings. Each null
			// value is then skipped, leaving the view's defaults.
			RGBColor headerBackgroundColor = null;
			TextFont headerTextFont = null;
			Padding headerLogoPadding = null;
			Padding headerTitlePadding = null;
			// Videos list header background and text style 
			if (videoListViewSettings != null) {
				headerBackgroundColor = videoListViewSettings.getHeaderBackgroundColor();
				headerTextFont = videoListViewSettings.getHeaderTextFont();
				headerLogoPadding = videoListViewSettings.getHeaderLogoPadding();
				headerTitlePadding = videoListViewSettings.getHeaderTitlePadding();
			}
			final LinearLayout header = new LinearLayout(this);
			final ImageView headerImage = new ImageView(this);
			headerImage.setImageResource(R.drawable.logo);
			if (headerLogoPadding != null) {
				headerImage.setPadding(headerLogoPadding.getLeft(), headerLogoPadding.getTop(), 
						headerLogoPadding.getRight(), headerLogoPadding.getBottom());
			}
			header.addView(headerImage);
			videoHeaderTitle = new TextView(this);
			if (headerTitlePadding != null) {
				videoHeaderTitle.setPadding(headerTitlePadding.getLeft(), headerTitlePadding.getTop(), 
						headerTitlePadding.getRight(), headerTitlePadding.getBottom());
			}
			if (headerTextFont != null) {
				AbstractWeatherWidget.applyTextFontOptions(videoHeaderTitle, headerTextFont);
			}
			videoHeaderTitle.setMaxLines(2);
			videoHeaderTitle.setEllipsize(TextUtils.TruncateAt.END);
			// The header background resource is cast to GradientDrawable so that setColor can
			// recolour it with the skin colour.
			GradientDrawable headerBackground = (GradientDrawable) getApplicationContext()
					.getResources().getDrawable(R.drawable.videos_header_background);
			if (headerBackgroundColor != null) { // Videos list header background color 
				headerBackground.setColor(AbstractWeatherWidget.getColor(headerBackgroundColor));
			}
			header.addView(videoHeaderTitle);
			header.setBackgroundDrawable(headerBackground);
			header.setGravity(Gravity.CENTER_VERTICAL);
			videoListView.addHeaderView(header);
			// If the header is already attached to a parent view, that parent becomes
			// videoHeaderView; otherwise the header itself does. setHeader only needs this to be
			// non-null.
			final ViewParent parent = header.getParent();
			videoHeaderView = (parent instanceof View) ? (View)parent : header;
			// Hidden by default until media RSS update complete
			videoListView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Items with the brightcove extension resolve a Video by title id and pick one rendition.
	 * Other items play the media RSS content URL directly. A missing video, rendition or content
	 * ends without any message.
	 */
	private void playVideo(RSSItem rssItem) {
		if (rssItem.getBrightcoveExtension() != null) {
			// brightcove:titleId
			final long videoId = rssItem.getBrightcoveExtension().getTitleId();
			final Video video = mediaAccesProvider.findVideoById(videoId);
			if (video != null) {
				// Pick the rendition closest to 320kbps
				int chosenRenditionRateDistance = Integer.MAX_VALUE;
				Rendition chosenRendition = null;
				final List<Rendition> renditions = video.getRenditions();
				for (Rendition rendition : renditions) {
					int curRateDistance = Math.abs(
							rendition.getEncodingRate().intValue() - 320000);
					if ((chosenRendition == null)
							|| (chosenRenditionRateDistance > curRateDistance)) {
						chosenRendition = rendition;
						chosenRenditionRateDistance = curRateDistance;
					}
				}
				// Run player to play video
				if (chosenRendition != null) {
					final String url = chosenRendition.getUrl();
					logVideoInfo(url, chosenRendition.getEncodingRate(),
							chosenRendition.getVideoCodec().toString());
					runPlayer(url);
				}
			}
		} else { // Doesn't contain RSS extension: general video feed - play video url 
			final MRSSContent mrssContent = rssItem.getMrssContent();
			if (mrssContent != null) {
				final String url = mrssContent.getUrl();
				logVideoInfo(url, mrssContent.getBitrate(), "unspecified");
				// Run player to play video
				runPlayer(url);
			}
		}
	}

	private void runPlayer(String videoUrl) {
		if ((videoUrl != null) && !"".equals(videoUrl)) {
			final Uri uri = Uri.parse(videoUrl);
			try {
				startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "video/*"));
			} catch (ActivityNotFoundException anfe) {
				Log.w(VideosActivity.class.getSimpleName(), "Failed to start the video playback: " + anfe.toString());
				if (cannotPlayVideoToast == null) {
					cannotPlayVideoToast = Toast.makeText(this,
							R.string.unsupported_video_type,
							Toast.LENGTH_SHORT);
					cannotPlayVideoToast.setGravity(Gravity.CENTER, 0, 0);
				}
				cannotPlayVideoToast.show();
			}
		}
	}

	private void logVideoInfo(String videoUrl, int encodingRate,
			String videoCodec) {
		Log.d(VideosActivity.class.getSimpleName(),
				String.format(
						"Going to play video for URL %s (bitrate %d, codec %s)",
						videoUrl, encodingRate, videoCodec));
	}

	/**
	 * Synchronized like the spinner methods. A null feed, null item list or empty list selects the
	 * placeholder adapter and clears the header title. Otherwise the channel title, if any, goes
	 * into the header. Both branches make the list visible, ending the hidden state set in
	 * initVideoListView.
	 */
	private synchronized void setListAdapter(MediaRSSFeed rssFeed) {
		List<RSSItem> rssItems = rssFeed != null ? rssFeed.getRssItems() : null;
		if ((rssItems != null) && !rssItems.isEmpty()) {
			videoListView.setVisibility(View.VISIBLE);
			final RSSChannel channel = rssFeed.getRssChannel();
			final String headerTitle = channel != null ? channel.getTitle() : null;
			setHeader(headerTitle);
			videoListView.setAdapter(new VideoItemAdapter(this, rssItems));
			setInNoVideoMode(false);
		} else {
			videoListView.setVisibility(View.VISIBLE);
			setHeader(null);
			videoListView.setAdapter(new NoVideoAdapter(this));
			setInNoVideoMode(true);
		}
	}

	/**
	 * Updates the title only after initVideoListView has built the header; a null title becomes an
	 * empty string.
	 */
	private void setHeader(String headerTitle) {
		if (videoHeaderView != null) {
			videoHeaderTitle.setText(headerTitle != null ? headerTitle : "");
		}
	}

	private boolean isInNoVideoMode() {
		return isInNoVideoMode;
	}

	private void setInNoVideoMode(boolean isInNoVideoMode) {
		this.isInNoVideoMode = isInNoVideoMode;
	}

	@Override
	public boolean onSearchRequested() {
		// Search opens LocationActivity for a result with request code 1, and returning true
		// reports the request as handled.
		startActivityForResult(new Intent(getApplicationContext(),
				LocationActivity.class), 1);
		return true;
	}

	@Override
	protected String getScreenName() {
		return "Video";
	}

	/**
	 * Formats the publish time with the videos_time_pattern in the device's default time zone. A
	 * null date or a null formatting result yields Statics.NO_DATA.
	 */
	private String formatActualDateTime(Date actualDateTime) {
		String formattedDateTime = null;
		if (actualDateTime != null) {
			formattedDateTime = ServiceUtils.formatDateTimeWithZone(
					actualDateTime.getTime(),
					getString(R.string.videos_time_pattern), TimeZone.getDefault());
		}
		return formattedDateTime != null ? formattedDateTime : Statics.NO_DATA;
	}

	/**
	 * The work is posted to the UI thread handler, so the adapter swap and spinner dismissal run
	 * there whichever thread the provider calls from.
	 */
	public void onMediaRSSUpdated(final MediaRSSFeed mediaRssFeed) {
		getUIThreadHandler().post(new Runnable() {
			public void run() {
				setListAdapter(mediaRssFeed);
				hideGettingMediaRSSProgressDialog();
			}
		});
	}

	/**
	 * The is-showing check runs on the calling thread before posting, so a failure reported while
	 * a dialog is visible is dropped. Inside the post, the dialog is built only when the activity
	 * is visible. Retry asks the provider to force another update, whose callbacks come back
	 * through this listener.
	 */
	public void onMediaRSSUpdateFailed() {
		// Don't show more than one dialog at time
		if ((mediaRssUpdateFailedDialog == null) 
				|| !mediaRssUpdateFailedDialog.isShowing()) {
			uiThreadHandler.post(new Runnable() {
				public void run() {
					hideGettingMediaRSSProgressDialog();
					if (isActivityVisible()) {
						final AlertDialog.Builder builder = new AlertDialog.Builder(VideosActivity.this);
						builder.setMessage(getString(R.string.failed_get_available_videos))
								.setCancelable(true)
								.setPositiveButton(R.string.button_retry, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										// User asked to request MediaRSS once more
										mediaAccesProvider.forceUpdateMediaRSS();
									}
								})
								.setNegativeButton(R.string.button_cancel,
										new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.cancel();
									}
								});
						mediaRssUpdateFailedDialog = builder.show();
					}
				}
			});
		}
	}

	public void onPreMediaRSSUpdate() {
		getUIThreadHandler().post(new Runnable() {
			public void run() {
				// Show 'Getting available videos...' progress dialog
				showGettingMediaRSSProgressDialog();
			}
		});
	}

	/**
	 * Shows at most one spinner, since a non-null field means one is already up. The spinner is
	 * cancellable, and its cancel is handled by the listener from
	 * getActivityFinishOnCancelListener.
	 */
	protected synchronized void showGettingMediaRSSProgressDialog() {
		// Don't show spinner if it was cancelled before it appears: within onStart/onStop pair 
		if ((gettingMediaRSSProgressDialog == null) && isActivityVisible()) {
			gettingMediaRSSProgressDialog = ProgressDialog.show(this,
					null, getString(R.string.getting_available_videos),
					true, true, getActivityFinishOnCancelListener(this));
		}
	}

	/**
	 * Dismisses the spinner and nulls the field so showGettingMediaRSSProgressDialog can show a
	 * new one for the next update.
	 */
	private synchronized void hideGettingMediaRSSProgressDialog() {
		// Close spinner on finishing updating
		if (gettingMediaRSSProgressDialog != null) {
			gettingMediaRSSProgressDialog.dismiss();
			gettingMediaRSSProgressDialog = null;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		initLayoutForScreenOrientation(newConfig.orientation);
	}

	/**
	 * Landscape hides the ad holder and records an analytics event each time it is applied.
	 * Portrait shows the holder again, and any other orientation leaves it as it is.
	 */
	private void initLayoutForScreenOrientation(int screenOrientation) {
		// In landscape mode doesn't display Advertising
		View advertisingHolder = findViewById(R.id.advertising_holder);
		if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			advertisingHolder.setVisibility(View.GONE);
			getWeatherApp().getAnalyticsProvider().onEvent("Landscape Orientation");
		} else if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
			advertisingHolder.setVisibility(View.VISIBLE);
		}
	}
}
