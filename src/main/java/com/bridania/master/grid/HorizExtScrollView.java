/*
 * Horizontal scroll view that reports each scroll offset change to an optional ScrollViewListener,
 * after the base class has handled it.
 */
package com.bridania.master.grid;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class HorizExtScrollView extends HorizontalScrollView {
  private ScrollViewListener scrollListener = null;

  public HorizExtScrollView(Context context) {
    super(context);
  }

  public HorizExtScrollView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public HorizExtScrollView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public void setScrollViewListener(ScrollViewListener scrollViewListener) {
    this.scrollListener = scrollViewListener;
  }

  @Override
  protected void onScrollChanged(int l, int t, int oldl, int oldt) {
    super.onScrollChanged(l, t, oldl, oldt);
    if (scrollListener != null) {
      // Passing this with its static type selects the HorizExtScrollView overload of onScrolled;
      // only the new offsets l and t are forwarded.
      scrollListener.onScrolled(this, l, t);
    }
  }
}
