/*
 * Vertical scroll view that reports each scroll offset change to an optional ScrollViewListener
 * after base handling.
 */
package com.bridania.master.grid;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class VertExtScrollView extends ScrollView {
  private ScrollViewListener scrollListener = null;

  public VertExtScrollView(Context context) {
    super(context);
  }

  public VertExtScrollView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public VertExtScrollView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public void setScrollViewListener(ScrollViewListener scrollViewListener) {
    this.scrollListener = scrollViewListener;
  }

  @Override
  protected void onScrollChanged(int l, int t, int oldl, int oldt) {
    super.onScrollChanged(l, t, oldl, oldt);
    if (scrollListener != null) {
      // The VertExtScrollView overload of onScrolled is chosen here, so one listener can tell the
      // two scroll views apart.
      scrollListener.onScrolled(this, l, t);
    }
  }
}
