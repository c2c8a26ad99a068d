package com.belronor.android.weather.ui.adapter.locationsearch;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a divider (a drawable of its own height) below the rows of a location list, inset from the list's sides.
 */
public class LocationItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable mDivider;
    private final float mPaddingLeft;
    private final float mPaddingRight;
    private final boolean mNoDividerAfterLast;

    /**
     * @param padding the inset at both sides
     */
    public LocationItemDecoration(Drawable divider, int padding) {
        this(divider, padding, padding, false);
    }

    /**
     * @param paddingLeft the inset at the left
     * @param noDividerAfterLast whether the last row, which closes the list, has no divider
     */
    public LocationItemDecoration(Drawable divider, float paddingLeft, boolean noDividerAfterLast) {
        this(divider, paddingLeft, 0, noDividerAfterLast);
    }

    private LocationItemDecoration(Drawable divider, float paddingLeft, float paddingRight,
                                   boolean noDividerAfterLast) {
        mDivider = divider;
        mPaddingLeft = paddingLeft;
        mPaddingRight = paddingRight;
        mNoDividerAfterLast = noDividerAfterLast;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, hasDivider(view, parent) ? mDivider.getIntrinsicHeight() : 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft() + Math.round(mPaddingLeft);
        int right = parent.getWidth() - parent.getPaddingRight() - Math.round(mPaddingRight);
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (hasDivider(child, parent)) {
                int top = child.getBottom() + Math.round(child.getTranslationY());
                mDivider.setBounds(left, top, right, top + mDivider.getIntrinsicHeight());
                mDivider.draw(c);
            }
        }
    }

    private boolean hasDivider(View child, RecyclerView parent) {
        return !mNoDividerAfterLast
                || parent.getChildAdapterPosition(child) < parent.getAdapter().getItemCount() - 1;
    }
}
