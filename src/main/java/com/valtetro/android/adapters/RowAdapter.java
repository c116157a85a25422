/*
 * Feeds row names into a wheel picker: the item count is the size of the public rows list, and
 * each label is that entry's rowName.
 */
package com.valtetro.android.adapters;

import android.content.Context;

import com.valtetro.android.data.RowNew;

import java.util.ArrayList;

import wheel.picker.widget.WheelView;

public final class RowAdapter extends c.a.a.a.b_2 {
    /**
     * Null until a caller assigns it; a null or empty list gives zero items.
     */
    public ArrayList<RowNew> rows = null;
    
    public RowAdapter(Context context, WheelView settings) {
        super(context, settings);
    }
    
    @Override
    protected final CharSequence a(int index) {
        return (this.rows == null || this.rows.size() <= 0) ? "" : this.rows.get(index).rowName;
    }
    
    @Override
    public final int a() {
        return (this.rows == null || this.rows.size() <= 0) ? 0 : this.rows.size();
    }
    
    @Override
    public final void b() {
        super.b();
    }
}
