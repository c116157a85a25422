/*
 * Callback for new scroll offsets, one overload per custom scroll view.
 */
package com.bridania.master.grid;

public interface ScrollViewListener {
	void onScrolled(HorizExtScrollView vscrl, int l, int t);
	void onScrolled(VertExtScrollView vscrl, int l, int t);
}
