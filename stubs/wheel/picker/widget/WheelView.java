/*
 * Stand-in for the wheel picker library's WheelView under its readable name (the same wheel as c.a.a.f):
 * adds the listener methods under their readable names.
 */
package wheel.picker.widget;

import android.content.Context;
import android.util.AttributeSet;

public class WheelView extends c.a.a.f {
    public WheelView(Context context) {
        super(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addChangingListener(final OnWheelChangedListener listener) {
        a(new c.a.a.b_2() {
            @Override
            public void a(int index) {
                listener.onChanged(index);
            }
        });
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
    }
}
