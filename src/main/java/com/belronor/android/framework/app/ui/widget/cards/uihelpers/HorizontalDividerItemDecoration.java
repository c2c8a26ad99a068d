package com.belronor.android.framework.app.ui.widget.cards.uihelpers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a line of a colour and height below each row of a vertical list, between the list's margins.
 */
public class HorizontalDividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Paint mPaint = new Paint();
    private final int mSize;
    private final int mMarginLeft;
    private final int mMarginRight;

    private HorizontalDividerItemDecoration(Builder builder) {
        mPaint.setColor(builder.mColor);
        mSize = builder.mSize;
        mMarginLeft = builder.mMarginLeft;
        mMarginRight = builder.mMarginRight;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, mSize);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft() + mMarginLeft;
        int right = parent.getWidth() - parent.getPaddingRight() - mMarginRight;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int top = child.getBottom() + Math.round(child.getTranslationY());
            c.drawRect(left, top, right, top + mSize, mPaint);
        }
    }

    /**
     * Makes the decoration from resources.
     */
    public static class Builder {
        private final Context mContext;
        private int mColor;
        private int mSize;
        private int mMarginLeft;
        private int mMarginRight;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder colorResId(int colorResId) {
            mColor = ContextCompat.getColor(mContext, colorResId);
            return this;
        }

        public Builder sizeResId(int sizeResId) {
            mSize = mContext.getResources().getDimensionPixelSize(sizeResId);
            return this;
        }

        public Builder marginResId(int leftMarginResId, int rightMarginResId) {
            mMarginLeft = mContext.getResources().getDimensionPixelSize(leftMarginResId);
            mMarginRight = mContext.getResources().getDimensionPixelSize(rightMarginResId);
            return this;
        }

        public HorizontalDividerItemDecoration build() {
            return new HorizontalDividerItemDecoration(this);
        }
    }
}
