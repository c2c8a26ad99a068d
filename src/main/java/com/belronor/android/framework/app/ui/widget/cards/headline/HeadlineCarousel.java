/*
 * Shows headline items in a horizontal, snapping carousel that advances by itself on a timer and
 * plays inline videos muted through a Toro Container. When the headline list changes,
 * onHeadlinesUpdated copies it and initContent builds a CarouselViewAdapter, which creates a
 * static holder or a VideoHeadlineHolder for each item. Video holders report play, pause and end
 * through the adapter back to the carousel, which schedules the next advance with its own Handler
 * messages. The playedIds map, from unique ID to fraction watched, is shared by the carousel,
 * every adapter it builds and every video holder, and decides replay and resume. onAttach
 * registers the Wi-Fi receiver, the scroll listener and the timers only when autoplay is not
 * NEVER, and onDetach undoes them under the same check.
 */
package com.belronor.android.framework.app.ui.widget.cards.headline;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.mapbox.services.commons.utils.TextUtils;
import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.analytics.IAnalyticsProvider;
import com.belronor.android.framework.app.headlines.HeadlineItem;
import com.belronor.android.framework.app.headlines.HeadlineUtils;
import com.belronor.android.framework.app.headlines.MRSSFeedHolder;
import com.belronor.android.framework.app.ui.navigation.Navigator;
import com.belronor.android.framework.app.ui.widget.cards.AutoplayState;
import com.belronor.android.framework.app.ui.widget.cards.CardUtil;
import com.belronor.android.framework.app.utils.WSIPicasso;
import com.belronor.android.framework.utils.DeviceMetaInfoUtils;
import com.belronor.android.framework.utils.Ui;
import com.belronor.android.framework.utils.WifiStateReceiver;
import com.belronor.android.weather.R;
import com.belronor.android.weather.ui.viewholder.VideoObjectHolder;
import com.belronor.mapsdk.utils.DataUtils;
import com.belronor.wxlib.utils.StringURL;

import im.ene.toro.CacheManager;
import im.ene.toro.ToroPlayer;
import im.ene.toro.ToroUtil;
import im.ene.toro.exoplayer.SimpleExoPlayerViewHelper;
import im.ene.toro.media.PlaybackInfo;
import im.ene.toro.widget.Container;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handles its own Handler messages in handleMessage and receives the playback events that video
 * holders relay through the adapter, so one place decides when to advance.
 */
public class HeadlineCarousel extends CardHeadline implements Handler.Callback, OnPlaybackProgressListener {
    private static final int LAYOUT_HEADLINE_ID = R.layout.card_headline_carousel_layout;
    /**
     * Sizing fractions used by HeadlineHolder: an item is 80% of the screen width, its height is
     * width divided by 1.78, and its text size is 10.5% of that height.
     */
    public static final float ITEM_SCREEN_PART = 0.8f;
    public static final float ITEM_RATIO = 1.78f;
    public static final float ITEM_TEXT_SIZE_PART = 0.105f;

    private static final int MSG_ON_ITEM_CHANGED = 1;
    private static final int MSG_AWAKE_AUTOPLAY = 100;
    /**
     * Minimum time in milliseconds an item stays current before the carousel advances, for static
     * items and for videos alike.
     */
    private static final int ON_ITEM_CHANGED_DELAY = 10000;
    /**
     * Fraction of a video that counts as watched: ONCE autoplay stops replaying it, and reaching
     * the end below this fraction marks it fully played.
     */
    private static final float PLAYED_PERCENT = 0.8f;
    /**
     * Short delay before the 1-pixel nudge scroll that makes scroll-driven logic run again.
     */
    private static final long AWAKE_AUTOPLAY_DELAY_MILLIS = 100;

    private LinearLayoutManager carouselRecyclerViewLayoutMgr;
    @Nullable
    private CarouselViewAdapter mCarouselViewAdapter;
    /**
     * Layout manager state saved in onStop and applied once in onStart, only when the carousel had
     * moved past the first item.
     */
    private Parcelable carouselViewState;
    private Container mCarouselRecyclerView;
    /**
     * The adapter receives this same list object, so it must only be changed together with a
     * rebuild in initContent.
     */
    private final ArrayList<HeadlineItem> headlines = new ArrayList<>();
    private final Handler mUIHandler = new Handler(this);
    /**
     * Fraction played per item unique ID, 0 to 1; it outlives adapter rebuilds because each new
     * adapter is given this same map.
     */
    private final Map<String, Float> playedIds = new HashMap<>();

    /**
     * With NEVER, onAttach and onDetach skip every registration, and new adapters and video
     * holders receive this value.
     */
    private AutoplayState mAutoplay = AutoplayState.NEVER;

    /**
     * True while timer-driven advancing may continue; flings and snap corrections that move to
     * another item clear it, and onAttach, onStart and initContent set it again.
     */
    private boolean mAutoswipe = true;
    /**
     * True while the user drags or the list settles; onPlaybackEnded schedules no advance while it
     * is set.
     */
    private boolean mOnScroll = false;
    /**
     * Adapter position the carousel treats as current; handleMessage briefly sets it to -1 so the
     * next increment wraps to 0.
     */
    private int currentPosition = 0;
    /**
     * Pixel margin around each item, used in the snap distance calculations.
     */
    private int viewMargin = 0;
    /**
     * Wall-clock time when playback last started, reset to 0 on pause, used to keep each video on
     * screen for at least the advance delay.
     */
    private long startPlayTime = 0;
    /**
     * Latest Wi-Fi state, read by the adapter when a video holder is attached and by the receiver
     * callback for visible holders.
     */
    private boolean wifiOn;
    private final Context context;
    private final WifiStateReceiver wifiStateReceiver = new WifiStateReceiver();
    private final OnScrollListener mOnScrollListener = new OnScrollListener();

    public HeadlineCarousel(Context context) {
        super(context);
        this.context = context;
        // The margin is read once here, so snap calculations assume every item uses this same
        // margin.
        this.viewMargin = context.getResources().getDimensionPixelSize(R.dimen.card_headline_carousel_item_margin);
    }

    @Override
    protected View createView(ViewGroup parent, LayoutInflater layoutInflater) {
        return layoutInflater.inflate(LAYOUT_HEADLINE_ID, parent, false);
    }

    @Override
    protected void onViewCreated(ViewGroup parent, View view) {
        super.onViewCreated(parent, view);

        mCarouselRecyclerView = (Container) Ui.viewById(mView, R.id.card_headline_recycler);
        // Horizontal layout whose smooth scroll aligns the target item to the start edge, or to
        // the end edge when it is the last item.
        carouselRecyclerViewLayoutMgr = new LinearLayoutManager(mView.getContext(), LinearLayoutManager.HORIZONTAL, false){
            @Override
            public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, final int position) {
                LinearSmoothScroller linearSmoothScroller = new LinearSmoothScroller(recyclerView.getContext()){

                    @Override
                    public PointF computeScrollVectorForPosition(int targetPosition) {
                        // With no children there is no reference position, so no direction is
                        // returned.
                        if (getChildCount() == 0) {
                            return null;
                        } else {
                            final int firstChildPos = getPosition(getChildAt(0));
                            // The direction comes from comparing the target with the first child's
                            // position: -1 scrolls back, 1 scrolls forward.
                            final int direction = targetPosition < firstChildPos ? -1: 1;
                            return new PointF(direction, 0);
                        }
                    }

                    @Override
                    protected int getHorizontalSnapPreference() {
                        // With 5 headlines, scrolling to position 4 snaps its right edge to the
                        // end so no empty space shows after the last item; positions 0 to 3 snap
                        // to the start.
                        return position == headlines.size() -1 ? SNAP_TO_END : SNAP_TO_START;
                    }
                };
                linearSmoothScroller.setTargetPosition(position);
                startSmoothScroll(linearSmoothScroller);
            }
        };
        mCarouselRecyclerView.setLayoutManager(carouselRecyclerViewLayoutMgr);
        // Every fling is consumed by returning true, so the list never coasts freely; it moves
        // exactly one item in the fling direction, clamped at both ends, and stops autoswiping.
        mCarouselRecyclerView.setOnFlingListener(new RecyclerView.OnFlingListener() {
            @Override
            public boolean onFling(int velocityX, int velocityY) {
                if (velocityX > 0) {
                    // The pre-increment updates currentPosition before the scroll starts, so the
                    // scroll listener sees the new target when it goes idle.
                    mCarouselRecyclerView.smoothScrollToPosition(currentPosition == headlines.size() - 1 ? currentPosition : ++currentPosition);
                    mAutoswipe = false;
                } else {
                    mCarouselRecyclerView.smoothScrollToPosition(currentPosition == 0 ? currentPosition : --currentPosition);
                    mAutoswipe = false;
                }
                return true;
            }
        });
    }

    /**
     * Returns how far to scroll so the first visible item's left edge sits at viewMargin, or, when
     * that item is more than half out of view, the distance to the next item's snap point, also
     * making that item current. Example with width 864 and margin 16: left -100 gives -116 and
     * scrolls back; left -500 gives -516, whose magnitude exceeds 432, so it returns 864 + 32 -
     * 516 = 380 and moves forward. A missing holder gives 0, which the listener reads as settled.
     */
    private int getScrollDistanceOfColumnClosestToLeft(RecyclerView recyclerView) {
        int firstVisiblePosition = ((LinearLayoutManager)recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        RecyclerView.ViewHolder fistViewHolder = recyclerView.findViewHolderForAdapterPosition(firstVisiblePosition);
        if (fistViewHolder == null) {
            return 0;
        }
        int itemWidth = fistViewHolder.itemView.getMeasuredWidth();
        int scrollDistance = fistViewHolder.itemView.getLeft() - viewMargin;
        int otherScrollDistance = itemWidth + viewMargin * 2 - Math.abs(scrollDistance);
        if (Math.abs(scrollDistance) > itemWidth / 2) {
            mAutoswipe = false;
            // Moves to the next item unless the first visible item is already the last one.
            currentPosition = firstVisiblePosition != this.headlines.size() - 1 ? ++firstVisiblePosition : firstVisiblePosition;
            return otherScrollDistance;
        }
        return scrollDistance;
    }

    /**
     * Used when the last item is current: returns the distance that aligns the last visible item's
     * right edge to the container edge minus viewMargin, or, when less than half of it shows, the
     * distance back to the previous item, making it current. Example with container 1080, item 864
     * and margin 16: left 700 means 700 + 432 > 1080, so it returns 700 - 16 - 864 - 32 = -212;
     * left 200 with right 1064 gives 1064 + 16 - 1080 = 0.
     */
    private int getScrollDistanceOfColumnClosestToRight(RecyclerView recyclerView) {
        int lastVisiblePosition = ((LinearLayoutManager)recyclerView.getLayoutManager()).findLastVisibleItemPosition();
        RecyclerView.ViewHolder lastViewHolder = recyclerView.findViewHolderForAdapterPosition(lastVisiblePosition);
        if (lastViewHolder == null) {
            return 0;
        }

        int itemWidth = lastViewHolder.itemView.getMeasuredWidth();
        int containerWidth = mCarouselRecyclerView.getMeasuredWidth();
        int scrollDistanceLeft = lastViewHolder.itemView.getLeft() - viewMargin - itemWidth - viewMargin * 2;
        int scrollDistanceRight = lastViewHolder.itemView.getRight() + viewMargin - containerWidth;

        if (lastViewHolder.itemView.getLeft() + itemWidth / 2 > containerWidth) {
            mAutoswipe = false;
            currentPosition = lastVisiblePosition > 0 ? --lastVisiblePosition : 0;
            return scrollDistanceLeft;
        }
        return scrollDistanceRight;
    }

    /**
     * Nothing is registered when autoplay is NEVER, and onDetach skips its cleanup under the same
     * check, so the two stay paired.
     */
    @Override
    public void onAttach() {
        super.onAttach();

        if(AutoplayState.NEVER == mAutoplay){
            return;
        }

        if (mCarouselViewAdapter != null) {
            // Links the adapter back to this carousel so holders attached from now on read the
            // current Wi-Fi state.
            mCarouselViewAdapter.setHeadlineCarousel(this);
        }

        if (mCarouselRecyclerView != null && !headlines.isEmpty() && currentPosition >= 0) {
            // Starts the advance timer only when the current item isn't a video; a video's end
            // schedules the advance through onPlaybackEnded.
            if (!(getVisibleViewHolder() instanceof VideoObjectHolder)) {
                mUIHandler.sendEmptyMessageDelayed(MSG_ON_ITEM_CHANGED, ON_ITEM_CHANGED_DELAY);
            }
            mCarouselRecyclerView.scrollToPosition(currentPosition);
            mCarouselRecyclerView.addOnScrollListener(mOnScrollListener);
        }
        // When connectivity changes, the state is re-read and pushed to every visible video
        // holder, then a nudge scroll makes the Container re-check which player may play.
        wifiStateReceiver.register(context, () -> {
            wifiOn = DeviceMetaInfoUtils.isWifiConnected(context);
            int first = carouselRecyclerViewLayoutMgr.findFirstVisibleItemPosition();
            int last = carouselRecyclerViewLayoutMgr.findLastVisibleItemPosition();
            for (int i = first; i <= last; ++i) {
                RecyclerView.ViewHolder vh = mCarouselRecyclerView.findViewHolderForAdapterPosition(i);
                if (vh instanceof VideoHeadlineHolder) {
                    ((VideoHeadlineHolder) vh).setWifiOn(wifiOn);
                }
            }
            mUIHandler.sendEmptyMessageDelayed(MSG_AWAKE_AUTOPLAY, AWAKE_AUTOPLAY_DELAY_MILLIS);
        });
        // Nudges once after attaching so the snap logic and player selection run for the restored
        // position.
        mUIHandler.sendEmptyMessageDelayed(MSG_AWAKE_AUTOPLAY, AWAKE_AUTOPLAY_DELAY_MILLIS);
        mAutoswipe = true;
        mOnScroll = false;
    }

    @Override
    public void onDetach() {
        // Mirrors the early return in onAttach, since nothing was registered in that case.
        if(AutoplayState.NEVER == mAutoplay){
            super.onDetach();
            return;
        }
        wifiStateReceiver.unregister(context);
        mUIHandler.removeMessages(MSG_ON_ITEM_CHANGED);
        // Clears every pending message, including a queued nudge, so no message reaches the list
        // after detach.
        mUIHandler.removeCallbacksAndMessages(null);
        VideoObjectHolder videoHolder = getVisibleVideoHolder();
        if(videoHolder != null){
            // Lets the current video holder, if any, release its playback.
            videoHolder.onDetachedFromParent();
        }
        mCarouselRecyclerView.removeOnScrollListener(mOnScrollListener);

        if (mCarouselViewAdapter != null) {
            // Unlinks the adapter so holders attached later read Wi-Fi as off.
            mCarouselViewAdapter.setHeadlineCarousel(null);
        }
        super.onDetach();
    }

    @Override
    protected void onHeadlinesUpdated(List<HeadlineItem> headlines) {
        // Rebuilds only when the contents differ according to HeadlineUtils.isEqualList, so an
        // identical update keeps the position and players; a real change resets to the first item.
        if (!HeadlineUtils.isEqualList(this.headlines, headlines)) {
            this.headlines.clear();
            this.headlines.addAll(headlines);
            currentPosition = 0;

            // Before the view exists only the list is stored.
            if (mCarouselRecyclerView != null) {
                initContent();
            }
        }
    }

    /**
     * Rebuilds the adapter for the current list and resets the timer and scroll flags, so it needs
     * the view created in onViewCreated.
     */
    private void initContent() {
        mUIHandler.removeMessages(MSG_ON_ITEM_CHANGED);
        mAutoswipe = true;
        mOnScroll = false;
        ViewGroup.LayoutParams params = mCarouselRecyclerView.getLayoutParams();
        // A single item wraps its content and gets no overscroll glow, since there is nothing to
        // swipe to.
        params.width = headlines.size() > 1 ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
        mCarouselRecyclerView.setOverScrollMode(headlines.size() > 1
                ? View.OVER_SCROLL_ALWAYS
                : View.OVER_SCROLL_NEVER);
        mCarouselRecyclerView.setLayoutParams(params);

        // Unlinks the outgoing adapter before it is replaced, so it no longer holds this carousel.
        if (mCarouselViewAdapter != null) {
            mCarouselViewAdapter.setHeadlineCarousel(null);
        }

        // The carousel serves as headline context and as playback listener, and the new adapter
        // shares the same list and playedIds map.
        mCarouselViewAdapter = new CarouselViewAdapter(this, this, headlines, this, mAutoplay, playedIds);
        mCarouselRecyclerView.setAdapter(mCarouselViewAdapter);
        // The adapter also maps player order to cache keys for the Container's playback info.
        mCarouselRecyclerView.setCacheManager(mCarouselViewAdapter);
        // A view cache as large as the list keeps off-screen items cached instead of being rebound
        // from the pool.
        mCarouselRecyclerView.setItemViewCacheSize(headlines.size());
        mUIHandler.sendEmptyMessage(MSG_AWAKE_AUTOPLAY);
    }

    @Override
    public boolean isViewable() {
        // Visible only when the base card allows it and there is at least one headline.
        return super.isViewable() && headlines != null && !headlines.isEmpty();
    }

    /**
     * Read in initContent, onAttach and onDetach, so holders made by an earlier adapter keep the
     * value they were given.
     */
    public void setAutoplay(AutoplayState autoplay) {
        this.mAutoplay = autoplay;
    }

    /**
     * MSG_ON_ITEM_CHANGED advances one item and MSG_AWAKE_AUTOPLAY nudges the list by one pixel;
     * only the advance reports the message as handled.
     */
    @Override
    public boolean handleMessage(Message msg) {
        boolean result = false;
        switch (msg.what) {
            case MSG_ON_ITEM_CHANGED:
                // Drops duplicates so at most one advance is pending after this one.
                mUIHandler.removeMessages(MSG_ON_ITEM_CHANGED);
                // At the last item, FOREVER wraps: with 3 items and current 2 it goes to -1 and
                // the increment below makes it 0, with a smooth scroll back. Any other state jumps
                // to 0 at once, stops autoswiping and schedules nothing more.
                if (currentPosition >= headlines.size() - 1) {
                    if (mAutoplay == AutoplayState.FOREVER) {
                        currentPosition = -1;
                    } else {
                        currentPosition = 0;
                        mCarouselRecyclerView.scrollToPosition(currentPosition);
                        mAutoswipe = false;
                        return true;
                    }
                }
                currentPosition++;
                mCarouselRecyclerView.smoothScrollToPosition(currentPosition);

                if (!headlines.isEmpty()) {
                    final HeadlineItem headlineItem = headlines.get(currentPosition);
                    // Only items without playable content schedule the next advance here; for
                    // playable items, onPlaybackEnded does it.
                    if (!headlineItem.hasPlayableContent()) {
                        mUIHandler.sendEmptyMessageDelayed(MSG_ON_ITEM_CHANGED, ON_ITEM_CHANGED_DELAY);
                    }
                }
                result = true;
                break;
            case MSG_AWAKE_AUTOPLAY:
                // A 1-pixel scroll produces scroll events, so the idle snap logic and the
                // Container's player selection run again without visible movement.
                mCarouselRecyclerView.smoothScrollBy(1, 0);
                break;
        }
        return result;
    }

    @Override
    public void onPlaybackStarted() {
        mUIHandler.removeMessages(MSG_ON_ITEM_CHANGED);
        startPlayTime = System.currentTimeMillis();
    }

    @Override
    public void onPlaybackPaused() {
        startPlayTime = 0;
    }

    /**
     * Schedules the advance so an item stays current at least the advance delay after playback
     * started: a 4-second video waits 6000 ms more, a 12-second one advances at once. If a pause
     * reset startPlayTime to 0, the elapsed value is the whole clock time, so the advance is sent
     * immediately.
     */
    @Override
    public void onPlaybackEnded() {
        long value;
        if (mAutoswipe && !mOnScroll) {
            value = System.currentTimeMillis() - startPlayTime;
            if (value >= ON_ITEM_CHANGED_DELAY) {
                mUIHandler.sendEmptyMessage(MSG_ON_ITEM_CHANGED);
            } else {
                mUIHandler.sendEmptyMessageDelayed(MSG_ON_ITEM_CHANGED, ON_ITEM_CHANGED_DELAY - value);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        mAutoswipe = true;
        mOnScroll = false;
        //restore the saved scroll state of the carousel
        if (currentPosition > 0 && carouselViewState != null) {
            mCarouselRecyclerView.getLayoutManager().onRestoreInstanceState(carouselViewState);
            carouselViewState = null;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (currentPosition > 0) {
            carouselViewState = mCarouselRecyclerView.getLayoutManager().onSaveInstanceState();
        }
    }

    @Nullable
    private VideoObjectHolder getVisibleVideoHolder() {
        RecyclerView.ViewHolder vh;
        if (mCarouselRecyclerView != null) {
            vh = mCarouselRecyclerView.findViewHolderForAdapterPosition(currentPosition);
            if (vh instanceof VideoObjectHolder) {
                return (VideoObjectHolder) vh;
            }
        }
        return null;
    }

    @Nullable
    private RecyclerView.ViewHolder getVisibleViewHolder() {
        RecyclerView.ViewHolder vh;
        if (mCarouselRecyclerView != null) {
            vh = mCarouselRecyclerView.findViewHolderForAdapterPosition(currentPosition);
            if (vh != null) {
                return vh;
            }
        }
        return null;
    }

    /**
     * Chooses a static or a video holder per item, relays playback events from video holders to
     * the carousel, and maps Container orders to cache keys one to one.
     */
    public static class CarouselViewAdapter extends RecyclerView.Adapter<HeadlineHolder>
            implements CacheManager, OnPlaybackProgressListener {
        private static final int TYPE_STATIC = 0;
        private static final int TYPE_VIDEO = 1;

        private final List<HeadlineItem> items;
        private final HeadlineItem.HeadlinesContext headlinesContext;
        private final OnPlaybackProgressListener playbackProgressListener;
        /**
         * Not final, because the carousel clears it on detach and on adapter replacement.
         */
        private HeadlineCarousel headlineCarousel;
        private final AutoplayState autoplayState;
        private final Map<String, Float> playedIds;

        CarouselViewAdapter(@NonNull HeadlineItem.HeadlinesContext headlinesContext,
                            @NonNull OnPlaybackProgressListener playbackProgressListener,
                            @NonNull List<HeadlineItem> items,
                            HeadlineCarousel headlineCarousel, AutoplayState autoplayState,
                            Map<String, Float> playedIds) {

            this.items = items;
            this.headlinesContext = headlinesContext;
            this.playbackProgressListener = playbackProgressListener;
            this.headlineCarousel = headlineCarousel;
            this.autoplayState = autoplayState;
            this.playedIds = playedIds;
        }

        @Override
        public HeadlineHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Video items use the autoplay layout and get a VideoHeadlineHolder sharing this
            // adapter's autoplay state and playedIds map.
            final View view = LayoutInflater.from(parent.getContext()).inflate(viewType == TYPE_VIDEO
                            ? R.layout.card_headline_carousel_item_autoplay
                            : R.layout.card_headline_carousel_item,
                    parent, false);
            return viewType == TYPE_VIDEO ? new VideoHeadlineHolder(view, autoplayState, playedIds) : new HeadlineHolder(view);
        }

        @Override
        public void onBindViewHolder(HeadlineHolder holder, int position) {
            holder.bind(this, getItem(position));
        }

        @Override
        public void onViewAttachedToWindow(HeadlineHolder holder) {
            super.onViewAttachedToWindow(holder);
            // Gives each attached video holder the current Wi-Fi state; with no linked carousel it
            // is treated as off.
            if (holder instanceof VideoHeadlineHolder) {
                ((VideoHeadlineHolder) holder).setWifiOn(headlineCarousel != null && headlineCarousel.wifiOn);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            final HeadlineItem item = getItem(position);
            if (item.hasPlayableContent()) {
                // An item is a video only if it has playable content and a non-empty video URL,
                // which requires every item with playable content to be an MRSSFeedHolder.
                return StringURL.isEmpty(((MRSSFeedHolder) item).getVideoUrl()) ? TYPE_STATIC : TYPE_VIDEO;
            } else {
                return TYPE_STATIC;
            }
        }

        private HeadlineItem getItem(int position) {
            return items.get(position);
        }

        @Nullable
        @Override
        public Object getKeyForOrder(int order) {
            // The key is the order itself, and the method below reverses it, so Toro caches
            // playback info by adapter position.
            return order;
        }

        @Nullable
        @Override
        public Integer getOrderForKey(@NonNull Object key) {
            // Keys that aren't Integers map to -1.
            return (key instanceof Integer) ? (Integer) key : -1;
        }

        void doItemClick(@NonNull HeadlineItem item) {
            // Marks the item as fully played so ONCE autoplay won't start it again, then opens it
            // inline.
            playedIds.put(item.getUniqueID(), 1f);
            item.performInteraction(headlinesContext, Navigator.NavigationAction.INLINE_HOME_HEADLINE_WITHOUT_ACKNOWLEDGE);
        }

        @Override
        public void onPlaybackStarted() {
            // The three relays below pass holder events to the carousel, which owns the advance
            // timer.
            playbackProgressListener.onPlaybackStarted();
        }

        @Override
        public void onPlaybackPaused() {
            playbackProgressListener.onPlaybackPaused();
        }

        @Override
        public void onPlaybackEnded() {
            playbackProgressListener.onPlaybackEnded();
        }

        private void setHeadlineCarousel(HeadlineCarousel headlineCarousel) {
            this.headlineCarousel = headlineCarousel;
        }
    }

    /**
     * Static item holder sized from the screen width; VideoHeadlineHolder extends it and replaces
     * its view lookup and binding.
     */
    public static class HeadlineHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        TextView timestamp;
        TextView title;
        TextView details;

        /**
         * Example with a 1080-pixel screen: width 864, height 864 / 1.78 = 485, text size 485 *
         * 0.105 = 50 pixels, all truncated to int.
         */
        final int width = (int) (CardUtil.getScreenWidthPixels() * ITEM_SCREEN_PART);
        final int height = (int) (width / ITEM_RATIO);
        final int textSize = (int) (height * ITEM_TEXT_SIZE_PART);

        /**
         * The inflated view must already have layout params, which inflating with a parent
         * supplies. init runs from this constructor, so a subclass override must not read fields
         * its own constructor sets, while the sizing fields above are already initialized.
         */
        HeadlineHolder(View view) {
            super(view);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = width;
            params.height = height;
            view.setLayoutParams(params);
            init();
        }

        void init() {
            thumbnail = (ImageView) Ui.viewById(itemView, R.id.headline_thumbnail);
            timestamp = (TextView) Ui.viewById(itemView, R.id.item_headline_timestamp);
            title = (TextView) Ui.viewById(itemView, R.id.item_headline_title);
            details = (TextView) Ui.viewById(itemView, R.id.item_headline_details);
            // Text size is set in pixels, so it scales with the item height and not with the
            // user's font setting.
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            timestamp.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            details.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }

        void bind(@NonNull CarouselViewAdapter adapter, HeadlineItem item) {
            // Thumbnail precedence: a valid URL loads remotely with the placeholder as fallback,
            // otherwise a resource chosen by HeadlineUtils, otherwise the placeholder.
            if (HeadlineUtils.isValidUrl(item.getThumbnailUrl())) {
                WSIPicasso.load(item.getThumbnailUrl(), thumbnail, R.drawable.missing_thumb_blue);
            } else {
                int headlineRes = HeadlineUtils.getImageResource(itemView.getContext(), item);
                if (HeadlineUtils.isValidRes(headlineRes)) {
                    thumbnail.setImageResource(headlineRes);
                } else {
                    thumbnail.setImageResource(R.drawable.missing_thumb_blue);
                }
            }
            // A fresh listener is set on each bind so clicks open the item currently bound to this
            // recycled view.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adapter.doItemClick(item);
                }
            });
            title.setText(item.getTitle());
            details.setText(item.getDescription());
        }
    }

    /**
     * ToroPlayer that the Container initializes, plays, pauses and releases; its own event
     * callbacks relay play, pause and completion to the adapter, and playedIds stores progress
     * across rebinds.
     */
    static class VideoHeadlineHolder extends HeadlineHolder implements ToroPlayer, ToroPlayer.EventListener {
        PlayerView playerView;
        TextView videoTitle;
        ImageView exoThumbnail;
        String uniqueId;
        OnPlaybackProgressListener progressListener;
        @Nullable
        SimpleExoPlayerViewHelper helper;
        View exoController;
        boolean wifiOn;
        /**
         * Last playWhenReady seen, used to detect the change to paused for analytics.
         */
        private boolean previousPlayWhenReady = false;
        private boolean isCompleted = false;
        /**
         * Position saved on pause and sought to on the next play; completion resets it to 0.
         */
        private long previousPosition = 0;
        /**
         * Set when a saved fraction couldn't be applied because the duration was still unknown, so
         * the seek happens on the first READY state.
         */
        private boolean pendingRestore = false;
        @Nullable
        private Uri mediaUri;
        private IAnalyticsProvider analyticsProvider;
        private final AutoplayState autoplayState;
        private final Map<String, Float> playedIds;

        VideoHeadlineHolder(View view, AutoplayState autoplayState, Map<String, Float> playedIds) {
            super(view);
            this.autoplayState = autoplayState;
            this.playedIds = playedIds;
        }

        @Override
        void init() {
            playerView = (PlayerView) Ui.viewById(itemView, R.id.simple_exoplayer_view);
            videoTitle = (TextView) Ui.viewById(itemView, R.id.video_title);
            //transparent placeholder while the thumbnail is loading
            exoThumbnail = (ImageView) Ui.viewById(itemView, R.id.exo_thumbnail);
            int color = ContextCompat.getColor(exoThumbnail.getContext(), R.color.transparent);
            ColorDrawable drawable = new ColorDrawable(color);
            exoThumbnail.setImageDrawable(drawable);
            exoController = Ui.viewById(itemView, R.id.exo_controller_autoplay);
            videoTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            analyticsProvider = WSIApp.from(playerView.getContext()).getAnalyticsProvider();
            if (playerView != null) {
                View exoPlay = Ui.viewById(playerView, im.ene.toro.R.id.exo_play);
                if (exoPlay != null) {
                    //here we need to disable a default play button
                    exoPlay.setFocusable(false);
                    exoPlay.setClickable(false);
                }
                //forward ACTION_UP touch events to the controller as a click
                playerView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            exoController.callOnClick();
                        }
                        return true;
                    }
                });
            }
        }

        @Override
        void bind(@NonNull CarouselViewAdapter adapter, HeadlineItem item) {
            // Keeps the adapter as the target for play, pause and completion relays.
            progressListener = adapter;

            StringURL imageURL = item.getThumbnailUrl();

            if (!StringURL.isEmpty(imageURL)) {
                // The resource thumbnail serves as the placeholder while the remote image loads.
                WSIPicasso.load(imageURL, exoThumbnail, getThumbnailFromResources(item));
            } else {
                loadThumbnailFromResources(item);
            }

            exoController.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adapter.doItemClick(item);
                }
            });

            uniqueId = item.getUniqueID();
            // A null URI leaves the previous mediaUri in place; the helper reads mediaUri in
            // initialize, so bind must run before it.
            Uri uri = ((MRSSFeedHolder) item).getVideoUrl().getUri();

            if (uri != null) {
                mediaUri = uri;
            }

            setItemTitle(item.getTitle());
        }

        @DrawableRes
        private int getThumbnailFromResources(HeadlineItem item) {
            int headlineRes = HeadlineUtils.getImageResource(exoThumbnail.getContext(), item);
            if (!HeadlineUtils.isValidRes(headlineRes)) {
                headlineRes = R.drawable.missing_thumb_blue;
            }
            return headlineRes;
        }

        private void loadThumbnailFromResources(HeadlineItem item) {
            exoThumbnail.setImageResource(getThumbnailFromResources(item));
        }

        void setItemTitle(String title) {
            // An empty title hides the view entirely rather than leaving an empty line.
            if (!TextUtils.isEmpty(title)) {
                videoTitle.setText(title);
                videoTitle.setVisibility(View.VISIBLE);
            } else {
                videoTitle.setVisibility(View.GONE);
            }
        }

        @NonNull
        @Override
        public View getPlayerView() {
            return playerView;
        }

        @NonNull
        @Override
        public PlaybackInfo getCurrentPlaybackInfo() {
            // Without a helper an empty PlaybackInfo is reported.
            return helper != null ? helper.getLatestPlaybackInfo() : new PlaybackInfo();
        }

        /**
         * Reuses an existing helper, registers this holder for events, starts it with the
         * Container's saved info, mutes it, then resumes from the stored fraction; if the duration
         * isn't known yet, the seek waits for READY.
         */
        @Override
        public void initialize(@NonNull Container container, @Nullable PlaybackInfo playbackInfo) {
            if (helper == null) {
                helper = new SimpleExoPlayerViewHelper(container, this, mediaUri, null);
            }

            helper.addPlayerEventListener(this);

            helper.initialize(playbackInfo);

            //mute by default
            if (playerView.getPlayer() instanceof SimpleExoPlayer) {
                ((SimpleExoPlayer) playerView.getPlayer()).setVolume(0);
            }

            Float percentPlayed = playedIds.get(uniqueId);
            // For example, 0.5 stored for a 60000 ms video seeks to 30000 ms; an unknown duration
            // returns false and sets pendingRestore.
            pendingRestore = percentPlayed != null && !seekToPlayedPercent(percentPlayed);

            helper.setEventListener(new Player.EventListener() {
                @Override
                public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

                }

                @Override
                public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

                }

                @Override
                public void onLoadingChanged(boolean isLoading) {
                }

                // READY clears completion, applies a deferred seek and reports analytics when
                // playback turns to paused; ENDED marks the video as fully played unless it was
                // already at or above the watched fraction.
                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                    switch (playbackState) {
                        case Player.STATE_IDLE:
                            break;
                        case Player.STATE_BUFFERING:
                            break;
                        case Player.STATE_READY:
                            isCompleted = false;
                            if (pendingRestore) {
                                pendingRestore = false;
                                Float percent = playedIds.get(uniqueId);
                                if (percent != null) {
                                    seekToPlayedPercent(percent);
                                }
                            }
                            if (previousPlayWhenReady != playWhenReady && !playWhenReady) {
                                sendAnalytics();
                            }
                            break;
                        case Player.STATE_ENDED:
                            // Reads the recorded fraction, passing 0f as the default for an unseen
                            // item.
                            float playedEnc = DataUtils.map.get(playedIds, uniqueId, 0f);
                            if(playedEnc < PLAYED_PERCENT) {
                                sendAnalytics(100);
                                playedIds.put(uniqueId, 1f);
                            }
                            isCompleted = true;
                    }

                    // Remembered after the switch so the check in READY compares against the
                    // previous state.
                    if (previousPlayWhenReady != playWhenReady) {
                        previousPlayWhenReady = playWhenReady;
                    }
                }

                @Override
                public void onRepeatModeChanged(int repeatMode) {

                }

                @Override
                public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

                }

                @Override
                public void onPlayerError(ExoPlaybackException error) {

                }

                @Override
                public void onPositionDiscontinuity(int reason) {

                }

                @Override
                public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

                }

                @Override
                public void onSeekProcessed() {

                }
            });
        }

        /**
         * Starts playback and, for ONCE or FOREVER autoplay, seeks back to the position saved by
         * pause; a completed video has position 0 and starts over.
         */
        @Override
        public void play() {
            if (helper != null) {
                helper.play();
                if (shouldRestorePreviousPosition()){
                    helper.seekTo(previousPosition);
                }
                previousPlayWhenReady = true;
            }
        }

        /**
         * Saves the position, pauses, and records the fraction played, only ever raising the
         * stored value: 15000 of 60000 ms stores 0.25, and a later 0.1 leaves 0.25 in place.
         */
        @Override
        public void pause() {
            if (helper != null) {
                previousPosition = helper.getCurrentPosition();
                helper.pause();
                previousPlayWhenReady = false;
                double relationProgress =
                        (double) playerView.getPlayer().getCurrentPosition() / playerView.getPlayer().getDuration();
                Float percentPlayed = playedIds.get(uniqueId);

                if(percentPlayed == null || relationProgress > percentPlayed){
                    playedIds.put(uniqueId, (float)relationProgress);
                }
            }
        }

        @Override
        public boolean isPlaying() {
            return helper != null && helper.isPlaying();
        }

        /**
         * Detaches this holder's listener before releasing, and clears the helper so the next
         * initialize builds a new one.
         */
        @Override
        public void release() {
            if (helper != null) {
                helper.removePlayerEventListener(this);
                helper.release();
                helper = null;
            }
        }

        /**
         * FOREVER always qualifies and ONCE only while under 0.8 played; either way Wi-Fi must be
         * on and at least 85% of the item visible. After doItemClick stores 1f, ONCE no longer
         * autoplays that item.
         */
        @Override
        public boolean wantsToPlay() {
            boolean wantsToPlay = (autoplayState == AutoplayState.FOREVER)
                    || (autoplayState == AutoplayState.ONCE
                    && DataUtils.map.get(playedIds, uniqueId, 0f) < PLAYED_PERCENT);

            return wantsToPlay
                    && wifiOn
                    && ToroUtil.visibleAreaOffset(this, itemView.getParent()) >= 0.85;
        }

        @Override
        public int getPlayerOrder() {
            // Uses the adapter position, matching the order-to-key mapping in the adapter.
            return getAdapterPosition();
        }

        @Nullable
        @Override
        public Uri getMediaUri() {
            return mediaUri;
        }

        @Override
        public void onPlaying() {
            // The relays below go to the adapter and from there to the carousel.
            progressListener.onPlaybackStarted();
        }

        @Override
        public void onPaused() {
            progressListener.onPlaybackPaused();
        }

        @Override
        public void onCompleted() {
            // Resetting the saved position makes the next play start from the beginning.
            previousPosition = 0;
            progressListener.onPlaybackEnded();
        }

        /**
         * Set by the adapter on attach and by the carousel's Wi-Fi callback; wantsToPlay reads it.
         */
        void setWifiOn(boolean wifiOn) {
            this.wifiOn = wifiOn;
        }

        private void sendAnalytics() {
            // Percentage of the current position in the duration, truncated: 45000 of 60000 ms
            // gives 75.
            int mediaPercentage = (int) ((float) playerView.getPlayer().getCurrentPosition() / playerView.getPlayer().getDuration() * 100.0);
            sendAnalytics(mediaPercentage);
        }

        /**
         * Seeks to the given fraction of the duration; it returns false without seeking while the
         * duration is still C.TIME_UNSET, so the caller can retry on READY.
         */
        private boolean seekToPlayedPercent(float percent) {
            long duration = playerView.getPlayer().getDuration();
            if (duration == C.TIME_UNSET) {
                return false;
            }
            playerView.getPlayer().seekTo(Math.round(duration * percent));
            return true;
        }

        /**
         * Restores only when autoplay is ONCE or FOREVER and a non-zero position was saved.
         */
        private boolean shouldRestorePreviousPosition(){
            return (autoplayState == AutoplayState.ONCE ||
                    autoplayState == AutoplayState.FOREVER) &&
                    previousPosition != 0;
        }

        @Override
        public void onBuffering() {
        }

        private void sendAnalytics(int mediaPercentage) {
        }

        @Override
        public void onSettled(Container container) {
        }
    }

    /**
     * When scrolling stops, it snaps the current item; a non-zero distance starts another scroll
     * that ends idle again, repeating until the distance is 0, and then schedules the next advance
     * if autoswiping. Dragging and settling cancel the pending advance.
     */
    private class OnScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                int scrollDistance = 0;
                // The right-edge snap is used only when the last of several items is current;
                // otherwise the first visible item is aligned on the left.
                if (currentPosition == headlines.size() - 1 && headlines.size() > 1) {
                    scrollDistance = getScrollDistanceOfColumnClosestToRight(mCarouselRecyclerView);
                } else {
                    scrollDistance = getScrollDistanceOfColumnClosestToLeft(mCarouselRecyclerView);
                }

                if (scrollDistance != 0) {
                    // Cancels any pending advance, since the correcting scroll will reach idle
                    // again and decide afresh.
                    mUIHandler.removeMessages(MSG_ON_ITEM_CHANGED);
                    mCarouselRecyclerView.smoothScrollBy(scrollDistance, 0);
                } else {
                    mOnScroll = false;
                    // Schedules the next advance only while autoswiping, which user gestures and
                    // snaps to another item clear.
                    if (mAutoswipe) {
                        RecyclerView.ViewHolder vh = mCarouselRecyclerView.findViewHolderForAdapterPosition(currentPosition);
                        boolean restartVideo = vh instanceof VideoObjectHolder;
                        mUIHandler.sendEmptyMessageDelayed(MSG_ON_ITEM_CHANGED, ON_ITEM_CHANGED_DELAY);
                    }
                }

            } else if (RecyclerView.SCROLL_STATE_DRAGGING == newState) {
                // A user drag cancels the pending advance and holds off the end-of-video advance
                // until idle.
                mUIHandler.removeMessages(MSG_ON_ITEM_CHANGED);
                mOnScroll = true;
            } else if (RecyclerView.SCROLL_STATE_SETTLING == newState) {
                mUIHandler.removeMessages(MSG_ON_ITEM_CHANGED);
                mOnScroll = true;
            }
        }
    }
}
