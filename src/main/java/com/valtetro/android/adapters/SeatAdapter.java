/*
 * Feeds seat names into a wheel picker: the item count is the size of the public seats list, and
 * each label is that entry's seatName.
 */
package com.valtetro.android.adapters;

import android.content.Context;

import com.valtetro.android.data.SeatNew;

import java.util.ArrayList;

import wheel.picker.widget.WheelView;

public final class SeatAdapter extends c.a.a.a.b_2 {
    /**
     * Null until a caller assigns it; null and empty both give zero items and an empty label.
     */
    public ArrayList<SeatNew> seats = null;
    
    public SeatAdapter(Context context, WheelView settings) {
        super(context, settings);
    }
    
    @Override
    protected final CharSequence a(int index) {
        return (this.seats == null || this.seats.size() <= 0) ? "" : this.seats.get(index).seatName;
    }
    
    @Override
    public final int a() {
        return (this.seats == null || this.seats.size() <= 0) ? 0 : this.seats.size();
    }
    
    @Override
    public final void b() {
        super.b();
    }
}
