/*
 * Stand-in for the wheel picker library's text adapter (AbstractWheelTextAdapter, short name c.a.a.a.b_2):
 * a(int) is the item text, a() the item count, b() tells the wheel the data changed, b(int) sets the item
 * layout; setTextViewId and the text fields style the item views.
 */
package c.a.a.a;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import wheel.picker.widget.WheelView;

public abstract class b_2 {
    protected final Context context;
    public WheelView wheel;
    private int itemResource;
    private int textViewId;
    public int textSize;
    public int textColor;
    public int padding;
    public int margin;

    protected b_2(Context context) {
        this.context = context;
    }

    protected b_2(Context context, WheelView wheel) {
        this.context = context;
        this.wheel = wheel;
    }

    protected abstract CharSequence a(int index);

    public abstract int a();

    /** notifyDataChangedEvent */
    public void b() {
        if (wheel != null) {
            wheel.setViewAdapter(this);
        }
    }

    /** setItemResource */
    public void b(int layoutId) {
        itemResource = layoutId;
    }

    public void setTextViewId(int id) {
        textViewId = id;
    }

    public View getItem(int index, ViewGroup parent) {
        View view = itemResource != 0 ? LayoutInflater.from(context).inflate(itemResource, parent, false)
                : new TextView(context);
        TextView text = view instanceof TextView ? (TextView) view
                : (TextView) view.findViewById(textViewId);
        if (text != null) {
            text.setText(a(index));
            if (textSize > 0) {
                text.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            }
            if (textColor != 0) {
                text.setTextColor(textColor);
            }
            text.setPadding(padding, padding / 2, padding, padding / 2);
        }
        return view;
    }
}
