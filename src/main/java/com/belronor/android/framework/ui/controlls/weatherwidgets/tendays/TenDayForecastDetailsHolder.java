/*
 * Shows one day of a ten-day forecast at a time in a two-child ViewSwitcher, with flings and the
 * left and right arrows stepping between days 1 and 10. Only two detail panels exist. On each step
 * the on-screen and off-screen references are swapped, the panel about to appear is filled from
 * the forecast map by day number, and the switcher then animates to it. currentScreen, the data
 * map and the arrow drawable levels are the state that every navigation path updates together.
 * Showing and hiding change the visibility of the holder and both arrows and start their
 * animations.
 */
package com.belronor.android.framework.ui.controlls.weatherwidgets.tendays;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.belronor.android.framework.settings.skins.SimpleTextView;
import com.belronor.android.framework.settings.skins.TenDayDetailView;
import com.belronor.android.framework.ui.settings.UISettings;
import com.belronor.android.framework.wxdata.weather.wo.DailyForecast;

import java.util.Map;

public class TenDayForecastDetailsHolder extends ViewSwitcher {
	
	/**
	 * Fraction of the screen width left as padding on each side of a panel; see init for the
	 * resulting widths.
	 */
	private static final float SCREEN_EDGE_OFFSET_PERCENT = 0.09f;
	private static final int MINIMAL_FLING_SNAP = 400;
	/**
	 * Highest day number; nextScreen stops here and setCurrentScreen ignores larger values.
	 */
	private static final int NUM_OF_PANELS = 10;

	/**
	 * Forecasts keyed by day number, 1 to 10; when null, the visible panel is reset instead of
	 * filled.
	 */
	private Map<Integer, DailyForecast> dailyWeatherData;
	
	private GestureDetector gestureDetector;
	/**
	 * One-based day number of the visible panel; it is the map key and, minus one, the arrow
	 * drawable level.
	 */
	private int currentScreen = 1;
	/**
	 * Swapped with offScreenPanel on every step, so it names the panel the switcher is showing or
	 * about to show.
	 */
	private TenDayForecastDetails onScreenPanel;
	private TenDayForecastDetails offScreenPanel;
	private UISettings settings;
	private TenDayDetailView detailViewConfig;
	private SimpleTextView dayOfWeekConfig;
	private Animation leftIn;
	private Animation leftOut;
	private Animation rightIn;
	private Animation rightOut;
	private Animation showAnim;
	private Animation hideAnim;
	private Animation showArrowsAnim;
	private Animation hideArrowsAnim;
	private ImageView leftArrow;
	private ImageView rightArrow;
	private OnClickListener doneClickListener;

	public TenDayForecastDetailsHolder(Context context, UISettings settings,
			TenDayDetailView detailViewConfig, SimpleTextView dayOfWeekConfig,
			ImageView leftArrow, ImageView rightArrow,
			Animation leftIn, Animation leftOut,
			Animation rightIn, Animation rightOut,
			Animation showAnim, Animation hideAnim,
			Animation showArrowsAnim, Animation hideArrowsAnim) {
		super(context);
		this.settings = settings;
		this.detailViewConfig = detailViewConfig;
		this.dayOfWeekConfig = dayOfWeekConfig;
		this.leftIn = leftIn;
		this.leftOut = leftOut;
		this.rightIn = rightIn;
		this.rightOut = rightOut;
		this.showAnim = showAnim;
		this.hideAnim = hideAnim;
		this.showArrowsAnim = showArrowsAnim;
		this.hideArrowsAnim = hideArrowsAnim;
		this.leftArrow = leftArrow;
		this.rightArrow = rightArrow;
		
		// Given to both panels so their done control hides the whole holder.
		doneClickListener = new OnClickListener() {
			
			public void onClick(View v) {
				hideDeatilsPanel();
			}
		};
		
		init();
	}

	public void updateWithData(Map<Integer, DailyForecast> dailyForecasts) {
		dailyWeatherData = dailyForecasts;
		updateOnScreenPanelWithData();
	}

	/**
	 * Fills only the visible panel; the off-screen one is refreshed when a later step brings it on
	 * screen.
	 */
	private void updateOnScreenPanelWithData() {
		if (dailyWeatherData != null) {
			onScreenPanel.updateWithData(dailyWeatherData.get(currentScreen));
		} else {
			onScreenPanel.resetData();
		}
	}

	private void init() {
		WindowManager windowManager = (WindowManager) getContext()
				.getSystemService(Context.WINDOW_SERVICE);
		// Example: a 480 px wide screen gives an offset of (int)(0.09 * 480) = 43, so each panel
		// is 480 - 86 = 394 px wide and is centred by the frame's equal side padding.
		int screenWidth = windowManager.getDefaultDisplay().getWidth();
		int screenOffset = (int) (SCREEN_EDGE_OFFSET_PERCENT * screenWidth);

		// Exactly two frames are made, one for each child a ViewSwitcher alternates between; the
		// first panel starts on screen.
		for (int i = 0; i < 2; i++) {
			FrameLayout spaceFrame = new FrameLayout(getContext());
			spaceFrame.setPadding(screenOffset, 0, screenOffset, 0);
			LayoutParams layoutParams = new FrameLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

			addView(spaceFrame, layoutParams);

			final TenDayForecastDetails view = new TenDayForecastDetails(
					getContext(), settings, detailViewConfig, dayOfWeekConfig, doneClickListener);
			layoutParams = new FrameLayout.LayoutParams(
					screenWidth - 2 * screenOffset, LayoutParams.FILL_PARENT);
			spaceFrame.addView(view, layoutParams);

			if (i == 0) {
				onScreenPanel = view;
			} else {
				offScreenPanel = view;
			}
		}
		
		setupScrolling();
		setupNextPreviousArrows();
	}
	
	private void setupNextPreviousArrows() {
		leftArrow.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				previousScreen();
			}
		});
		
		rightArrow.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				nextScreen();
			}
		});
	}

	private void setupScrolling() {
		// Empty listener keeps the holder clickable so it consumes clicks
		setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
			}
		});
		gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2,
					float velocityX, float velocityY) {
				// Flings slower than 400 pixels per second along X are consumed without changing
				// the day.
				if (Math.abs(velocityX) < 400) {
					return true;
				}

				// A positive velocity moves to the previous day
				if (velocityX > 0) {
					previousScreen();
				} else {
					nextScreen();
				}
				return true;
			}

		});
	}

	/**
	 * Does nothing on day 1. The panel references are swapped before the data update, so the
	 * incoming panel receives the new day rather than the one being shown. With two children,
	 * showPrevious then animates to it. Example: from day 3 this shows day 2 and sets arrow level
	 * 1.
	 */
	public void previousScreen() {
		if (currentScreen == 1) {
			return;
		}
		currentScreen--;
		setOutAnimation(rightOut);
		setInAnimation(leftIn);
		switchOnOffScreen();
		updateOnScreenPanelWithData();
		setLevelOnArrows(currentScreen - 1);
		showPrevious();
	}

	/**
	 * Mirror of previousScreen that stops at day 10 and slides in from the right; from day 3 it
	 * shows day 4 and sets arrow level 3.
	 */
	public void nextScreen() {
		if (currentScreen == NUM_OF_PANELS) {
			return;
		}
		currentScreen++;
		setOutAnimation(leftOut);
		setInAnimation(rightIn);
		switchOnOffScreen();
		updateOnScreenPanelWithData();
		setLevelOnArrows(currentScreen - 1);
		showNext();
	}

	/**
	 * Both arrow drawables get the zero-based day index, 0 to 9, so a level-aware drawable can
	 * reflect the position.
	 */
	private void setLevelOnArrows(int number) {
		leftArrow.getDrawable().setLevel(number);
		rightArrow.getDrawable().setLevel(number);
	}

	private void switchOnOffScreen() {
		TenDayForecastDetails tmpView = onScreenPanel;
		onScreenPanel = offScreenPanel;
		offScreenPanel = tmpView;
	}
	
	/**
	 * Jumps without animation or a panel swap and refreshes the visible panel in place; numbers
	 * above 10 are ignored.
	 */
	public void setCurrentScreen(final int number) {
		if (number <= NUM_OF_PANELS) {
			currentScreen = number;
			updateOnScreenPanelWithData();
			setLevelOnArrows(currentScreen - 1);
		}
	}
	
	/**
	 * Acts only when the holder is not already visible, so repeated calls don't restart the
	 * animations.
	 */
	public void showDeatilsPanel() {
		if (getVisibility() != View.VISIBLE) {
			setVisibility(View.VISIBLE);
			leftArrow.setVisibility(View.VISIBLE);
			rightArrow.setVisibility(View.VISIBLE);
			startAnimation(showAnim);
			leftArrow.startAnimation(showArrowsAnim);
			rightArrow.startAnimation(showArrowsAnim);
		}
	}

	/**
	 * Returns early when already hidden; otherwise the holder and both arrows become GONE and
	 * their hide animations start.
	 */
	public void hideDeatilsPanel() {
		if (getVisibility() == View.GONE || getVisibility() == View.INVISIBLE) {
			return;
		}
		setVisibility(View.GONE);
		leftArrow.setVisibility(View.GONE);
		rightArrow.setVisibility(View.GONE);
		startAnimation(hideAnim);
		leftArrow.startAnimation(hideArrowsAnim);
		rightArrow.startAnimation(hideArrowsAnim);
	}
	
	/**
	 * Takes the gesture from the child panels only when the detector reports handling the event,
	 * such as a fling, so taps still reach the panels' controls.
	 */
	@Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return gestureDetector.onTouchEvent(ev);
    }
	
	/**
	 * Always returns true so the holder keeps receiving the rest of a gesture that begins on it,
	 * which fling detection needs.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		gestureDetector.onTouchEvent(event);
		return true;
	}
}
