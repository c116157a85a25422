/*
 * Stand-in for the wheel picker library (kankan-style WheelView; the code also names its text adapter by the short
 * name c.a.a.a.b_2), which is not served. A vertical list of the adapter's items; tapping an item makes it the
 * current one and tells the changing listeners.
 */
package wheel.picker.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class WheelView extends LinearLayout {

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private c.a.a.a.b_2 adapter;
    private int visibleItems = 5;
    private int currentItem;

    public WheelView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
    }

    public void setViewAdapter(c.a.a.a.b_2 adapter) {
        this.adapter = adapter;
        adapter.wheel = this;
        currentItem = 0;
        rebuild();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        if (adapter == null || index < 0 || index >= adapter.a() || index == currentItem) {
            return;
        }
        currentItem = index;
        rebuild();
        for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
            listener.onChanged(index);
        }
    }

    void rebuild() {
        removeAllViews();
        if (adapter == null) {
            return;
        }
        int count = adapter.a();
        if (currentItem >= count) {
            currentItem = 0;
        }
        for (int i = 0; i < count; i++) {
            final int index = i;
            View item = adapter.getItem(i, this);
            item.setSelected(i == currentItem);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentItem(index);
                }
            });
            addView(item);
        }
    }
}
