/*
 * Extends LinearLayoutManager so that an optional callback sees each child view just before it is
 * removed and recycled, whether by view or by index.
 */
package im.ene.toro.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class CustomLifeLinearLayout extends LinearLayoutManager {

  /**
   * Stays null unless set, and then both overrides only recycle.
   */
  HowToDestroyView mHowToDestroyView = null;

  public CustomLifeLinearLayout(Context context) {
    super(context);
  }

  public CustomLifeLinearLayout(Context context, int orientation, boolean reverseLayout) {
    super(context, orientation, reverseLayout);
  }

  public CustomLifeLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
  }

  public void setHowToDestroyView(HowToDestroyView howToDestroyView) {
    mHowToDestroyView = howToDestroyView;
  }

  /**
   * The callback runs before the super call, while the view is still a child of the layout.
   */
  @Override public void removeAndRecycleView(View child, RecyclerView.Recycler recycler) {
    if (mHowToDestroyView != null) {
      mHowToDestroyView.onDestroyView(child);
    }
    super.removeAndRecycleView(child, recycler);
  }

  @Override public void removeAndRecycleViewAt(int index, RecyclerView.Recycler recycler) {
    // The child is read before the super call, because after removal this index points to a
    // different child.
    final View view = getChildAt(index);
    if (mHowToDestroyView != null) {
      mHowToDestroyView.onDestroyView(view);
    }
    super.removeAndRecycleViewAt(index, recycler);
  }

  public interface HowToDestroyView {

    void onDestroyView(View view);
  }
}
