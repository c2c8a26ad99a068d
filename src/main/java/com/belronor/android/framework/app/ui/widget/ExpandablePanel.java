/*
 * Implements a collapsible panel whose content child changes height between a collapsed start
 * height and the full height found in onMeasure. The height is either animated by toggle or
 * follows vertical drags handled in onInterceptTouchEvent and onTouchEvent. A shadow child's
 * background alpha is scaled by the current expansion fraction on each height change, and the
 * shadow is clickable only while expanded. Headline updates from the app's HeadlinesManager decide
 * whether dragging and the shadow respond. The handle, content and shadow children are looked up
 * in onFinishInflate, so most methods need that to have run first. Expansion state, heights and
 * translation are saved through a custom Parcelable.
 */
package com.belronor.android.framework.app.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.headlines.HeadlineItem;
import com.belronor.android.framework.app.headlines.HeadlinesManager;
import com.belronor.android.framework.app.headlines.HeadlinesUpdatesListener;
import com.belronor.android.framework.utils.Ui;
import com.belronor.android.framework.utils.WSIAppDisplayMetrics;
import com.belronor.android.weather.R;

import java.util.HashSet;
import java.util.Set;

/**
 * A panel whose content view can be expanded or collapsed by tapping or dragging its handle. A shadow view behind the
 * panel fades in and out together with the expansion.
 */
public class ExpandablePanel extends LinearLayout implements HeadlinesUpdatesListener
{
    /**
     * Default ARGB color for the shadow; only its alpha byte is scaled by the slide offset in
     * getShadowColor.
     */
    private static final int DEFAULT_FADE_COLOR = 0x99000000;
    
    public static final int EXPANDABLE_PANEL_VISIBILITY_DURATION = 400;
    
    /**
     * A gesture from down to up shorter than this many milliseconds is left to the children in
     * onInterceptTouchEvent.
     */
    private static final int MAX_CLICK_DURATION = 300;
    
    /**
     * Base tap distance in dp; the constructor converts it to pixels and stores it in
     * mTapThreshold.
     */
    private static final int TAP_THRESHOLD = 30;
    
    /**
     * Compared directly with raw pixel distances, without density scaling, both for the handle
     * drag and for intercepting moves.
     */
    private static final int MOVE_THRESHOLD = 30;
    
    private static final String EXCEPTION_ERROR = " attribute is required and must refer to a valid child.";
    
    private boolean mExpanded = false; // should the panel start expanded
    
    /**
     * Set true by onRestoreInstanceState and cleared when the next toggle animation ends, so
     * callers can tell that the current state came from a restore.
     */
    private boolean mExpandablePanelRestore = false;
    
    /**
     * Applied to the shadow's clickable flag at the next expand by DefaultOnExpandListener, not at
     * once.
     */
    private boolean mIsShadowInteractive = true; // should shadow interactive?
    
    /**
     * When true, moves inside the panel are not intercepted; the handle's touch listener sets it
     * false once the handle is dragged while expanded.
     */
    private boolean mIsUsingDragViewTouchEvents; // should the drag view handle its own touch events?
    
    /**
     * Follows the content height after each drag step and is saved and restored with the state.
     */
    private int mCollapsedHeight = 0;
    
    /**
     * Lower bound of the content height: collapse animates to it, drags are clamped to it, and it
     * is the zero point of the slide offset.
     */
    private int mCollapsedHeightStart = 0;
    
    private int mCollapsedBottomPadding = 0;
    
    /**
     * Full expanded height of the content, updated in onMeasure; stays 0 until a measure pass
     * finds a positive height.
     */
    private int mContentHeight = 0;
    
    private int mAnimationDuration = 0;
    
    private int mCoveredFadeColor = DEFAULT_FADE_COLOR;
    
    /**
     * Cleared through setOpenEnabled when headlines leave nothing worth opening; both touch
     * handlers then fall back to the LinearLayout behaviour.
     */
    private boolean mIsTouchEventEnable = true;
    
    private View mHandle;
    
    private View mContent;
    
    private View mShadow;
    
    private final DefaultOnExpandListener mDefaultOnExpandListener = new DefaultOnExpandListener();
    
    private final Set<OnExpandListener> mListeners = new HashSet<OnExpandListener>();
    
    private final Set<VisibilityChangeListener> mVisibilityChangeListener = new HashSet<VisibilityChangeListener>();
    
    /**
     * Y of the last down event seen by onInterceptTouchEvent, truncated to int; used both for drag
     * direction and for the tap distance.
     */
    private int mInitialMotionY;
    
    private long mStartClickTime;
    
    /**
     * Tap distance in pixels, derived from TAP_THRESHOLD and the display density.
     */
    private int mTapThreshold;

    /**
     * Y of the previous move; Float.MIN_VALUE marks that no move has been recorded since the last
     * up.
     */
    private float mLastY = 0;

    /**
     * Sign of the latest move step: positive for downward, negative for upward, 0 when unknown.
     */
    private float mLastDirection = 0;

    private int mHandleId;
    private int mContentId;
    private int mShadowId;
    
    /**
     * Fraction of the way from the collapsed start height to the full content height, recomputed
     * by updateSlideOffset.
     */
    private float mSlideOffset = 1f;
    
    /**
     * Becomes true once a touch on the handle has moved more than MOVE_THRESHOLD, and is reset on
     * up or cancel.
     */
    private boolean isHandleButtomEnable = false;
    private float mHandleButtonInitialMotionY;
    private boolean hasItemWithThumbnail = false;
    private int totalCount = 0;
    /**
     * Distance the whole panel is translated upward when there are no headlines at all.
     */
    private int mDefCollapsedHeight;
    private boolean mFlagRevealNeeded;
    /**
     * Reveal state read by revealIfNeeded; the flag is cleared once the reveal has run.
     */
    private int mRevealId;

    /**
     * Constructor used when inflating the view from XML.
     * 
     * @param context
     *            The Context the view is running in, through which it can access the current theme, resources, etc.
     * @param attrs
     *            The attributes of the XML tag that is inflating the view.
     */
    public ExpandablePanel(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);

        // Returns before reading attributes, so in the layout preview the ids stay 0 and no child
        // lookup data is prepared.
        if (isInEditMode())
        {
            // Don't render the contents in IDE preview
            return;
        }

        // Retrieve the collapsedHeight, if supplied
        final TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.ExpandablePanel, 0, 0);
        // Styleable index 1 gives both the drag collapsed height and the start height, so they
        // begin equal until setStartCollapsedHeight changes the latter.
        mCollapsedHeight = (int)a
                .getDimension(1, 0);
        mCollapsedHeightStart = mCollapsedHeight;

        // Retrieve the animationDuration, if supplied
        mAnimationDuration = a.getInteger(
                0, 300);

        // Index 2 gives the bottom padding that onMeasure subtracts from the panel's height when
        // the content would not fit.
        mCollapsedBottomPadding = a.getDimensionPixelSize(
                2, 0);

        final DisplayMetrics metrics = WSIAppDisplayMetrics.getDisplayMetrics(getContext());
        // Rounds to the nearest pixel; at a density of 2.0 this gives (int)(60 + 0.5) = 60 pixels.
        mTapThreshold = (int)(TAP_THRESHOLD * metrics.density + 0.5f);

        // Read from resources rather than the styled attributes, so it does not follow the
        // collapsed height set in XML.
        mDefCollapsedHeight = getResources().getDimensionPixelSize(R.dimen.headline_bar_collapsed_height);
        
        // Retrieve the ids of the handle, content and shadow views
        // - all are required, so we'll throw if they're not present
        mHandleId = a.getResourceId(4, 0);
        // A missing handle, content or shadow id makes construction fail with
        // IllegalArgumentException, since every later step depends on these children.
        if (mHandleId == 0)
        {
            // no _id -> throw an exception
            throw new IllegalArgumentException("handle" + EXCEPTION_ERROR);
        }

        mContentId = a.getResourceId(3, 0);
        if (mContentId == 0)
        {
            // no _id -> throw an exception
            throw new IllegalArgumentException("content" + EXCEPTION_ERROR);
        }

        mShadowId = a.getResourceId(5, 0);
        if (mShadowId == 0)
        {
            // no _id -> throw an exception
            throw new IllegalArgumentException("shadow" + EXCEPTION_ERROR);
        }
        
        // This is to support state saving/restoring
        setSaveEnabled(true);

        a.recycle();
    }

    @Override
    public void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // Registered only while attached, so headline updates can arrive from this point on and
        // stop at detach.
        getHeadlinesManager().registerHeadlinesUpdatesListener(this);

    }
    
    @Override
    public void onDetachedFromWindow() {
        // Visibility listeners are dropped at detach, so anyone still interested has to add itself
        // again after the view is reattached.
        mVisibilityChangeListener.clear();
        getHeadlinesManager().unregisterHeadlinesUpdatesListener(this);
        super.onDetachedFromWindow();
    }

    private HeadlinesManager getHeadlinesManager() {
        return WSIApp.from(getContext()).getHeadlinesManager();
    }

    /**
     * Set touch events availability.
     * 
     * @param enable
     */
    private void setTouchEventEnable(final boolean enable)
    {
        mIsTouchEventEnable = enable;
    }

    /**
     * Enable drag view to handle its touch events. In this mode drawer is draggable by moving the drag view, not by
     * sliding anywhere in the drawer as usual.
     * 
     * @param enable
     *            enable or disable the state
     */
    public void setEnableDragViewTouchEvents(boolean enable)
    {
        mIsUsingDragViewTouchEvents = enable;
    }

    /**
     * Sets whether the shadow reacts to clicks.
     * 
     * @param enable
     */
    private void setShadowInteractive(final boolean enable)
    {
        mIsShadowInteractive = enable;
    }

    /**
     * Set the color used to fade the shadow.
     * 
     * @param color
     *            color with alpha channel
     */
    public void setCoveredFadeColor(int color)
    {
        mCoveredFadeColor = color;
        invalidate();
    }

    /**
     * Add an expand listener.
     * 
     * @param listener
     *            the listener to add
     */
    public void addOnExpandListener(OnExpandListener listener)
    {
        mListeners.add(listener);
    }

    /**
     * Remove the expand or collapse listener.
     * 
     * @param listener
     *            the listener to remove
     */
    public void removeOnExpandListener(OnExpandListener listener)
    {
        mListeners.remove(listener);
    }

    /**
     * Resets the content to the new start height at once through initHeaderSize, which does
     * nothing if onFinishInflate has not yet found the content.
     */
    public void setStartCollapsedHeight(int height)
    {
        mCollapsedHeightStart = height;
        initHeaderSize();
        requestLayout();
    }

    public void setCollapsedHeight(int height)
    {
        // Only stores the value and requests layout; the content height itself is not changed
        // here.
        mCollapsedHeight = height;
        requestLayout();
    }
    
    /**
     * Slides the panel back to translation 0 over 100 ms and, when collapsed, expands it if any
     * live headline has a thumbnail or more than one headline exists.
     */
    public void revealIfNeeded() {
        if (mFlagRevealNeeded) {
            animate().translationY(0).setDuration(100).start();
            if (!isExpanded() && (hasItemWithThumbnail || totalCount > 1))
            {
                toggle();
            }
            
            mFlagRevealNeeded = false;
        }
    }

    /**
     * Applies the measured full height to the content's layout params when one is known, then
     * adjusts the panel for a small headline count.
     */
    public void updateContentView(int count)
    {
        ViewGroup.LayoutParams params = mContent.getLayoutParams();
        
        if (mContentHeight > 0) {
            params.height = mContentHeight;
        }
        
        mContent.setLayoutParams(params);
        
        if (count <= 1)
        {
            // With no headlines the panel is moved up by mDefCollapsedHeight; with one it is moved
            // back to 0 only if it is currently shifted.
            if (count == 0) {
                animate().translationY(-mDefCollapsedHeight).setDuration(100).start();
            } else if (getTranslationY() != 0) {
                animate().translationY(0).setDuration(100).start();
            }
            
            // Collapses an expanded panel when at most one headline remains and none of the live
            // ones has a thumbnail.
            if (!hasItemWithThumbnail && isExpanded())
            {
                toggle();
            }
        }
    }

    public void setAnimationDuration(int duration)
    {
        this.mAnimationDuration = duration;
    }

    public void setCollapsedBottomPadding(int padding)
    {
        mCollapsedBottomPadding = padding;
        invalidate();
    }

    /**
     * Returns whether the drawer is currently expanded.
     * 
     * @return whether the drawer is currently expanded
     */
    public boolean isExpanded()
    {
        return mExpanded;
    }

    public boolean isExpandablePanelRestored()
    {
        return mExpandablePanelRestore;
    }

    public void setExpandablePanelRestore(boolean propertyRestored)
    {
        mExpandablePanelRestore = propertyRestored;
    }

    private ExpandablePanelFocusChanged mExpandablePanelFocusChanged;

    public void setExpandablePanelFocusChanged(
            ExpandablePanelFocusChanged expandablePanelFocusChanged)
    {
        this.mExpandablePanelFocusChanged = expandablePanelFocusChanged;
    }

    /**
     * Toggles the expanded/collapsed state of the drawer.
     */
    public synchronized void toggle()
    {
        // Both animations start from the content's current layout height, so a toggle after a
        // partial drag continues from there; the target is picked before mExpanded is flipped
        // below.
        Animation animation = mExpanded // either we start expanded or we end up expanded.
                ? new ExpandAnimation(mContent.getLayoutParams().height, mCollapsedHeightStart)
                : new ExpandAnimation(mContent.getLayoutParams().height, mContentHeight);

        // Listeners hear about the change before the animation starts, and the shadow's
        // clickability is set here rather than at the end.
        if (mExpanded)
        {
            mDefaultOnExpandListener.onCollapse(mHandle, mContent);
        }
        else
        {
            mDefaultOnExpandListener.onExpand(mHandle, mContent);
        }
        animation.setDuration(mAnimationDuration);
        animation.setAnimationListener(new Animation.AnimationListener()
        {

            @Override
            public void onAnimationStart(Animation animation)
            {
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                // Clears the restore flag only after the animation has run, so
                // isExpandablePanelRestored stays true through the first toggle after a restore.
                mExpandablePanelRestore = false;
            }
        });
        mContent.startAnimation(animation);
        // The flag flips as soon as the animation starts, so isExpanded reports the target state
        // while the height is still changing.
        mExpanded = !mExpanded;

    }
    
    private FadeInOutAnimation mFadeInOutAnimation;

    /**
     * Sets animation.
     * 
     * @param visibility
     *            visibility value
     */
    public void setVisibilityWithAnimation(int visibility)
    {
        // A request for the current visibility does nothing, which also avoids restarting an
        // animation already heading there.
        if (visibility == getVisibility())
        {
            return;
        }

        if (visibility == VISIBLE)
        {
            // Showing grows the panel from 0 to the collapsed start height; hiding shrinks it from
            // its current height, as set in the animation's constructor.
            mFadeInOutAnimation = new FadeInOutAnimation(this,
                    FadeInOutAnimation.EXPAND);
            mFadeInOutAnimation.setHeight(mCollapsedHeightStart);
        } else
        {
            mFadeInOutAnimation = new FadeInOutAnimation(this,
                    FadeInOutAnimation.COLLAPSE);
        }
        startAnimation(mFadeInOutAnimation);
    }

    public boolean isVisibilityAnimationEnded()
    {
        // True when no visibility animation was ever started or the last one has finished.
        if (mFadeInOutAnimation == null || mFadeInOutAnimation.hasEnded())
        {
            return true;
        }

        return false;
    }

    /**
     * Animates the height of the view when it is shown or hidden.
     */
    private static class FadeInOutAnimation extends Animation
    {

        private final static int EXPAND = 0;

        private final static int COLLAPSE = 1;

        private final int mType;

        private final RelativeLayout.LayoutParams mLayoutParams;

        private final View mView;

        private int mEndHeight;

        /**
         * Constructor.
         * 
         * @param view
         *            view to expand or collapse
         * @param type
         *            expand or collapse
         */
        FadeInOutAnimation(View view, int type)
        {
            // The duration is fixed at 400 ms, the same value as
            // EXPANDABLE_PANEL_VISIBILITY_DURATION.
            setDuration(400);
            mView = view;
            mEndHeight = mView.getHeight();
            // The cast means this animation requires the panel's parent to be a RelativeLayout;
            // any other parent gives a ClassCastException here.
            mLayoutParams = (RelativeLayout.LayoutParams)view.getLayoutParams();
            mType = type;

            // The starting height is set and the view made visible in the constructor, before the
            // animation runs, so an expand starts collapsed at 0 instead of flashing at full size.
            if (mType == EXPAND)
            {
                mLayoutParams.height = 0;
            } else
            {
                mLayoutParams.height = LayoutParams.WRAP_CONTENT;
            }

            view.setVisibility(View.VISIBLE);
        }

        void setHeight(int height)
        {
            mEndHeight = height;
        }

        @Override
        protected void applyTransformation(float interpolatedTime,
                Transformation transformation)
        {
            super.applyTransformation(interpolatedTime, transformation);
            // Each frame scales the end height linearly: with an end height of 200 and
            // interpolated time 0.25, an expand sets 50 pixels and a collapse sets 150.
            if (interpolatedTime < 1.0f)
            {
                if (mType == EXPAND)
                {
                    mLayoutParams.height = (int)(mEndHeight * interpolatedTime);
                } else
                {
                    mLayoutParams.height = (int)(mEndHeight * (1 - interpolatedTime));
                }
                mView.requestLayout();
            } else
            {
                // At the final frame an expand hands sizing back to WRAP_CONTENT, while a collapse
                // hides the view with GONE and leaves the height as it is.
                if (mType == EXPAND)
                {
                    mLayoutParams.height = LayoutParams.WRAP_CONTENT;

                    mView.requestLayout();
                } else
                {
                    mView.setVisibility(View.GONE);
                }
            }
        }
    }

    /** Callback invoked when the visibility changes. */
    public interface VisibilityChangeListener
    {
        /** Called when the drawer's visibility changes. @param visibility the new visibility */
        void onVisibilityChanged(int visibility);
    }

    public void addVisibilityChangeListener(
            VisibilityChangeListener visibilityChangeListener)
    {
        mVisibilityChangeListener.add(visibilityChangeListener);
    }

    public void removeVisibilityChangeListener(
            VisibilityChangeListener visibilityChangeListener)
    {
        mVisibilityChangeListener.remove(visibilityChangeListener);
    }

    public boolean isContentVisible()
    {
        // Reports the content child's own visibility, not the panel's.
        if (mContent.getVisibility() == View.VISIBLE)
        {
            return true;
        }
        return false;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility)
    {
        // Android also calls this when an ancestor's visibility changes, so listeners may hear
        // about changes that did not start at this panel.
        super.onVisibilityChanged(changedView, visibility);

        if (mVisibilityChangeListener != null)
        {
            for (final VisibilityChangeListener visibilityChangeListener : mVisibilityChangeListener)
            {
                visibilityChangeListener.onVisibilityChanged(visibility);
            }
        }
    }

    /**
     * Saves the state of the drawer, including whether it was opened/collapsed when the activity was stopped.
     * 
     * @see android.view.View#onSaveInstanceState()
     */
    @Override
    protected Parcelable onSaveInstanceState()
    {
        final Parcelable superState = super.onSaveInstanceState();
        // Fields are written in the order expected by ExpandablePanelState's parcel constructor.
        ExpandablePanelState ss = new ExpandablePanelState(superState);

        // Save the instance of this class
        ss.mExpanded = mExpanded;

        ss.mIsUsingDragViewTouchEvents = mIsUsingDragViewTouchEvents;
        ss.mCollapsedHeightStart = mCollapsedHeightStart;
        ss.mCollapsedHeight = mCollapsedHeight;
        ss.mContentHeight = mContentHeight;
        // Recomputes the slide offset first so the saved shadow color matches the content's
        // current height.
        initShadow();
        ss.mShadowColor = getShadowColor();
        ss.childrenStates = new SparseArray<Parcelable>();
        ss.mTranslateY = getTranslationY();
        // Each child's hierarchy is saved into the state's own array because
        // dispatchSaveInstanceState stops the normal per-child save.
        for (int i = 0; i < getChildCount(); i++)
        {
            getChildAt(i).saveHierarchyState(ss.childrenStates);
        }
        return ss;
    }

    /**
     * Restores the state of the drawer as it was saved, opening or closing it as needed.
     * 
     * @see android.view.View#onRestoreInstanceState(android.os.Parcelable)
     */
    @Override
    protected void onRestoreInstanceState(Parcelable state)
    {
        // The cast assumes the state came from onSaveInstanceState of this class; any other
        // Parcelable type throws ClassCastException.
        ExpandablePanelState ss = (ExpandablePanelState)state;
        super.onRestoreInstanceState(ss.getSuperState());

        // Children are restored from the array saved in onSaveInstanceState, since
        // dispatchRestoreInstanceState skips them.
        for (int i = 0; i < getChildCount(); i++)
        {
            getChildAt(i).restoreHierarchyState(ss.childrenStates);
        }

        // Restore the instance of this class
        mExpanded = ss.mExpanded;
        // Marks the state as restored; the flag stays set until the next toggle animation ends.
        mExpandablePanelRestore = true;
        mIsUsingDragViewTouchEvents = ss.mIsUsingDragViewTouchEvents;
        mCollapsedHeightStart = ss.mCollapsedHeightStart;
        mCollapsedHeight = ss.mCollapsedHeight;
        mContentHeight = ss.mContentHeight;
        // Uses mShadow, so this runs only after onFinishInflate has found the shadow; the saved
        // color is applied directly without recomputing the slide offset.
        mShadow.setBackgroundColor(ss.mShadowColor);
        mShadow.setClickable(mExpanded);

        if (mExpanded)
        {
            // Tells listeners again about an expanded state, which also applies
            // mIsShadowInteractive to the shadow, and attaches a click listener that collapses the
            // panel.
            mDefaultOnExpandListener.onExpand(mHandle, mContent);
            
            mShadow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    toggle();
                }
            });
        }
        setTranslationY(ss.mTranslateY);
    }

    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container)
    {
        // Saves only this view's own state; children are handled inside onSaveInstanceState.
        dispatchFreezeSelfOnly(container);
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container)
    {
        dispatchThawSelfOnly(container);
    }

    /**
     * This is where the magic happens in terms of fetching the drag handle, content view, etc. Nothing can be touched
     * prior to this event in the lifeycle.
     * 
     * @see android.view.View#onFinishInflate()
     */
    
    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        // Retrieve the handle view
        mHandle = Ui.viewById(this, mHandleId);
        if (mHandle == null)
        {
            throw new IllegalArgumentException("The handle attribute is must refer"
                    + " to an existing child.");
        }
        // A plain click on the handle always toggles, whether or not touch handling is enabled
        // through setOpenEnabled.
        mHandle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg)
            {
                toggle();
            }
        });
        mHandle.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg, MotionEvent motionEvent)
            {
                int action = motionEvent.getAction();
                float motionY = motionEvent.getY();
                // Tracks how far the finger has moved on the handle since down; up and cancel
                // reset the start to Float.MIN_VALUE and clear the drag flag.
                switch (action)
                {
                    case MotionEvent.ACTION_DOWN:
                        mHandleButtonInitialMotionY = motionY;
                        break;
                    case MotionEvent.ACTION_UP:
                        mHandleButtonInitialMotionY = Float.MIN_VALUE;
                        isHandleButtomEnable = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (Math.abs(motionY
                                - mHandleButtonInitialMotionY) > MOVE_THRESHOLD)
                        {
                            isHandleButtomEnable = true;
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        mHandleButtonInitialMotionY = Float.MIN_VALUE;
                        isHandleButtomEnable = false;
                        break;
                    default:
                        // nothing
                        break;
                }
                // Once the handle is dragged while expanded, drag-view mode is turned off and
                // events go to the panel's onTouchEvent so the drag resizes the content; otherwise
                // the handle handles them itself, which leads to its click listener.
                if (mExpanded && isHandleButtomEnable)
                {
                    mIsUsingDragViewTouchEvents = false;
                    return ExpandablePanel.this.onTouchEvent(motionEvent);
                }
                return mHandle.onTouchEvent(motionEvent);
            }
        });
        
        // Retrieve the content view
        mContent = Ui.viewById(this, mContentId);
        if (mContent == null)
        {
            throw new IllegalArgumentException("The content attribute must refer"
                    + " to an existing child.");
        }
                
        mShadow = Ui.viewById(this, mShadowId);
        // Shadow clicks collapse the panel, but because setting a click listener makes a view
        // clickable, the clickable flag is cleared right after and only set again on expand.
        mShadow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                toggle();
            }
        });
        mShadow.setClickable(false);
        
        // The content starts at the collapsed start height.
        initHeaderSize();
    }

    // Measuring work. We measure the contents of this to start with, specifying an unspecified spec. We then look at the
    // size of the content. If the content would have been too big for the alloted space we set it to the alloted space
    // (this view's height minus the collapsed bottom padding)
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // First, measure how big the content wants to be
        mContent.measure(widthMeasureSpec, MeasureSpec.UNSPECIFIED);

        // getHeight is the size from the previous layout; on the first pass it is 0, the
        // difference below is not positive and mContentHeight is left unchanged. With height 500,
        // padding 50 and a wish of 600, the content height becomes 450.
        if (getHeight() < mContent.getMeasuredHeight() + mCollapsedBottomPadding)
        {
            if (getHeight() - mCollapsedBottomPadding > 0)
            {
                mContentHeight = getHeight() - mCollapsedBottomPadding;
            }
        }
        else
        {
            // When it fits, the content's wished height becomes the full height, as long as it is
            // positive.
            if (mContent.getMeasuredHeight() > 0)
            {
                mContentHeight = mContent.getMeasuredHeight();
            }

        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event)
    {
        // With touch handling off, the LinearLayout default decides interception.
        if (!mIsTouchEventEnable)
        {
            return super.onInterceptTouchEvent(event);
        }
        int action = event.getActionMasked();
        float currY = event.getY();
        switch (action)
        {
            // Down is never intercepted; it only records where and when the gesture began, for the
            // move threshold and the click duration.
            case MotionEvent.ACTION_DOWN:
                mInitialMotionY = (int)currY;
                mStartClickTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_MOVE:
                // In drag-view mode moves inside the panel reach the children and only the
                // handle's listener can start a drag.
                if (mIsUsingDragViewTouchEvents)
                {
                    return super.onInterceptTouchEvent(event);
                }
                // A vertical move beyond MOVE_THRESHOLD pixels from the down point is intercepted,
                // so later events go to onTouchEvent.
                if (Math.abs(currY - mInitialMotionY) > MOVE_THRESHOLD)
                {
                    return true;
                }
            // Without a break, a smaller move continues into this up handling and reports FOCUS_UP
            // to the focus listener.
            case MotionEvent.ACTION_UP:
                onFocusChanged(ExpandablePanelFocusChanged.FOCUS_UP);
                long clickDuration = System.currentTimeMillis() - mStartClickTime;
                // A gesture shorter than MAX_CLICK_DURATION returns right away; a longer one
                // continues into the cancel case and reports FOCUS_UP once more.
                if (clickDuration < MAX_CLICK_DURATION)
                {
                    return false;
                }
            case MotionEvent.ACTION_CANCEL:
                onFocusChanged(ExpandablePanelFocusChanged.FOCUS_UP);
                break;
            default:
                break;
        }

        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (!mIsTouchEventEnable)
        {
            return super.onTouchEvent(event);
        }
        int action = event.getActionMasked();
        float currY = event.getY();
        switch (action)
        {
            case MotionEvent.ACTION_MOVE:
                // The first move after an up is skipped because mLastY still holds the
                // Float.MIN_VALUE marker; it only records the position.
                if (mLastY != Float.MIN_VALUE)
                {
                    float deltaY = currY - mLastY;

                    final ViewGroup.LayoutParams lp = mContent.getLayoutParams();

                    // When the finger is above its down point the change is applied only if it
                    // stays at or above the start height; otherwise only while it stays below the
                    // full height. With full 400, start 100, height 380 and a step of +40, 420 is
                    // not below 400, so nothing changes.
                    if (mInitialMotionY > mLastY) {
                        if (lp.height + deltaY >= mCollapsedHeightStart) {
                            lp.height = (int)(lp.height + deltaY);
                        }
                    } else if (mContentHeight > lp.height + deltaY) {
                        lp.height = (int)(lp.height + deltaY);
                    }
                    
                    // Clamps the new height into the range from the start height to the full
                    // content height.
                    if (lp.height > mContentHeight)
                    {
                        lp.height = mContentHeight;
                    } else if (lp.height < mCollapsedHeightStart)
                    {
                        lp.height = mCollapsedHeightStart;
                    }
                    
                    // The new height is applied on the next message loop pass, together with
                    // mCollapsedHeight and a shadow refresh.
                    post(new Runnable() {
                        @Override
                        public void run()
                        {
                            mCollapsedHeight = lp.height;
                            mContent.setLayoutParams(lp);
                            initShadow();
                        }
                    });
                    onFocusChanged(ExpandablePanelFocusChanged.FOCUS_MOVE);
                    invalidate();
                }
                // The direction comes from the last historical sample of this event, so it
                // reflects only the latest step of the drag.
                mLastY = currY;
                if (event.getHistorySize() > 0)
                {
                    mLastDirection = Math.signum(mLastY - event.getHistoricalY(0));
                }
                return true;
            case MotionEvent.ACTION_UP:
                onFocusChanged(ExpandablePanelFocusChanged.FOCUS_UP);
                // Distance between the last move and the down point recorded in
                // onInterceptTouchEvent.
                int clickDelta = (int)Math.abs(mLastY - mInitialMotionY);

                // For a short movement mExpanded is set from the last direction so that the toggle
                // below collapses after a downward step (positive) and expands otherwise; a longer
                // drag just toggles from the current state.
                if (clickDelta < mTapThreshold)
                {
                    // The touch event was such a small movement we count it as a click
                    mExpanded = mLastDirection > 0;
                }
                toggle();
                // Resets direction and the last-move marker so the next drag starts fresh.
                mLastDirection = 0;
                mLastY = Float.MIN_VALUE;
                return true;
            case MotionEvent.ACTION_CANCEL:
                onFocusChanged(ExpandablePanelFocusChanged.FOCUS_UP);
                break;
            default:
                break;
        }

        return false;
    }

    private void onFocusChanged(int focus)
    {
        if (mExpandablePanelFocusChanged != null)
        {
            mExpandablePanelFocusChanged.onFocusChanged(focus);
        }
    }

    /**
     * Relays expand and collapse to every registered listener and keeps the shadow's clickability
     * in step with the state.
     */
    private class DefaultOnExpandListener implements OnExpandListener
    {
        @Override
        public void onExpand(View handle, View panel)
        {
            for (OnExpandListener listener : mListeners)
            {
                if (listener != null)
                {
                    listener.onExpand(handle, panel);
                }
            }
            
            // The shadow becomes clickable only if headline updates left it interactive.
            mShadow.setClickable(mIsShadowInteractive);
        }

        @Override
        public void onCollapse(View handle, View panel)
        {
            for (OnExpandListener listener : mListeners)
            {
                if (listener != null)
                {
                    listener.onCollapse(handle, panel);
                }
            }

            // The shadow color is refreshed at the start of a collapse, before the animation
            // changes the height.
            initShadow();

            mShadow.setClickable(false);
        }
    }

    public interface OnExpandListener
    {
        void onExpand(View handle, View panel);

        void onCollapse(View handle, View panel);
    }

    /**
     * Receives FOCUS_UP when a gesture ends or is cancelled and FOCUS_MOVE on each drag step that
     * resizes the content.
     */
    public interface ExpandablePanelFocusChanged
    {
        int FOCUS_UP = 1;
        int FOCUS_MOVE = 3;

        void onFocusChanged(int focus);
    }

    /**
     * Utility class to represent the saved state of Expandable panel. The state which this class represents is
     * represented through a set of protected properties business properties.
     */
    public static class ExpandablePanelState extends BaseSavedState
    {

        private boolean mExpanded;
        
        private boolean mIsUsingDragViewTouchEvents;

        private int mCollapsedHeightStart;

        private int mCollapsedHeight;

        private int mContentHeight;

        private int mShadowColor;

        private float mTranslateY;

        /**
         * Holds the saved hierarchy states of the panel's children, keyed by view id.
         */
        private SparseArray childrenStates;

        ExpandablePanelState(Parcelable superState)
        {
            super(superState);
        }

        /**
         * Reads values in exactly the order writeToParcel writes them; the loader is passed on so
         * child states of any class can be read back.
         */
        private ExpandablePanelState(Parcel in, ClassLoader loader)
        {
            super(in);
            mExpanded = in.readByte() != 0;
            mIsUsingDragViewTouchEvents = in.readByte() != 0;
            mCollapsedHeightStart = in.readInt();
            mCollapsedHeight = in.readInt();
            mContentHeight = in.readInt();
            mShadowColor = in.readInt();
            childrenStates = in.readSparseArray(loader);
            mTranslateY = in.readFloat();
        }

        /**
         * The write order must stay in step with the parcel constructor: two flags as bytes, four
         * ints, the child states, then the translation.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            super.writeToParcel(dest, flags);
            dest.writeByte((byte)(mExpanded ? 1 : 0));
            dest.writeByte((byte)(mIsUsingDragViewTouchEvents ? 1 : 0));
            dest.writeInt(mCollapsedHeightStart);
            dest.writeInt(mCollapsedHeight);
            dest.writeInt(mContentHeight);
            dest.writeInt(mShadowColor);
            dest.writeSparseArray(childrenStates);
            dest.writeFloat(mTranslateY);
        }

        @Override
        public String toString()
        {
            return "ExpandablePanelState [mExpanded=" + mExpanded + "] "
                    + Integer.toHexString(System.identityHashCode(this));
        }

        public static final Parcelable.ClassLoaderCreator<ExpandablePanelState> CREATOR = new Parcelable.ClassLoaderCreator<ExpandablePanelState>() {
            @Override
            public ExpandablePanelState createFromParcel(Parcel in, ClassLoader loader)
            {
                return new ExpandablePanelState(in, loader);
            }

            @Override
            public ExpandablePanelState[] newArray(int size)
            {
                return new ExpandablePanelState[size];
            }

            @Override
            public ExpandablePanelState createFromParcel(Parcel source)
            {
                return null;
            }
        };
    }

    /**
     * Animates the height of the content view between its start and end heights.
     */
    private class ExpandAnimation extends Animation
    {
        private final int mStartHeight;

        private final int mDeltaHeight;

        /**
         * Stores the start and the signed distance, so the same class animates both growing and
         * shrinking.
         */
        ExpandAnimation(int startHeight, int endHeight)
        {
            mStartHeight = startHeight;
            mDeltaHeight = endHeight - startHeight;
        }

        @Override
        protected void applyTransformation(float interpolatedTime,
                Transformation transformation)
        {
            ViewGroup.LayoutParams lp = mContent.getLayoutParams();
            // Height moves linearly: from 100 to 400 at time 0.5 gives 100 + 300 * 0.5 = 250.
            lp.height = (int)(mStartHeight + mDeltaHeight * interpolatedTime);
            mContent.setLayoutParams(lp);
            // The shadow is recolored every frame so its alpha follows the content height.
            initShadow();
        }

        @Override
        public boolean willChangeBounds()
        {
            // Tells the animation system that the layout bounds change during the animation.
            return true;
        }
    }

    /**
     * Updates the slide offset from the content's current height, then colors the shadow from it;
     * callers must have set the new height first.
     */
    private void initShadow()
    {
        updateSlideOffset();
        mShadow.setBackgroundColor(getShadowColor());
    }

    private void updateSlideOffset()
    {
        final ViewGroup.LayoutParams lp = mContent.getLayoutParams();
        final float range = mContentHeight - mCollapsedHeightStart;
        // Heights at or below the start give 0; with full 400, start 100 and height 250, the
        // offset is (250 - 100) / 300 = 0.5.
        mSlideOffset = (lp.height >= mCollapsedHeightStart ? lp.height - mCollapsedHeightStart : 0) / range;
    }

    // Scales the alpha of the fade color by the current slide offset
    private int getShadowColor()
    {
        // Keeps the color's RGB and multiplies only its alpha byte by the slide offset: 0x80112233
        // at an offset of 0.5 gives alpha 0x40 and 0x40112233.
        return (0x00FFFFFF & mCoveredFadeColor) | ((int)(((mCoveredFadeColor & 0xFF000000) >>> 24) * mSlideOffset) << 24);
    }

    private void initHeaderSize()
    {
        if (mContent != null)
        {
            // Sets the content to the collapsed start height without animation.
            ViewGroup.LayoutParams params = mContent.getLayoutParams();
            params.height = mCollapsedHeightStart;
            mContent.setLayoutParams(params);
        }
    }

    @Override
    public void onHeadlineUpdated(HeadlinesManager headlinesManager,
            Set<HeadlineItem> headlinesList) {
        // Counts all headlines and the dismissed ones; the thumbnail flag only considers headlines
        // that are not dismissed.
        hasItemWithThumbnail = false;
        totalCount = 0;
        int directionCount = 0;
        HeadlinesManager headlinesManager2 = getHeadlinesManager();
        for (HeadlineItem item : headlinesList) {
            if (headlinesManager2.isDismissed(item)) {
                directionCount++;
            } else {
                if (item.hasThumbnail())
                {
                    hasItemWithThumbnail = true;
                }
            }
            totalCount++;
        }

        // When every headline is dismissed, or the set is empty, opening is disabled.
        if (totalCount != directionCount) {
            // With exactly one live headline, opening stays enabled only if a live headline has a
            // thumbnail, whether or not the panel is expanded.
            if (totalCount - directionCount == 1) {
                if (isExpanded()) {
                    if (!hasItemWithThumbnail) {
                        setOpenEnabled(false);
                    } else {
                        setOpenEnabled(true);
                    }
                } else {
                    setOpenEnabled(hasItemWithThumbnail);
                }
                return;
            }
            
            // Three or more headlines with at least one live one reach the default case, which
            // enables opening.
            switch (totalCount)
            {
                case 0:
                    setOpenEnabled(false);
                    break;
                case 1: 
                    setOpenEnabled(directionCount == totalCount);
                    break;
                case 2: 
                    if (totalCount - directionCount > 1) {
                        setOpenEnabled(true);
                    } else {
                        setOpenEnabled(hasItemWithThumbnail);
                    }
                    
                    setOpenEnabled(true);
                    break;
                default:
                    setOpenEnabled(totalCount != directionCount);
                    break;
            }
        } else {
            setOpenEnabled(false);
        }
    }

    /**
     * Turns shadow clicks and the panel's own touch handling on or off together; the shadow flag
     * only takes effect at the next expand.
     */
    private void setOpenEnabled(boolean enable) {
        setShadowInteractive(enable);
        setTouchEventEnable(enable);
    }

}
