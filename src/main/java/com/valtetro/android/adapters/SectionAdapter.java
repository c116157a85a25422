/*
 * Supplies section names to a wheel picker. It reports the size of the public sections list as the
 * item count and each entry's sectionName as its label.
 */
package com.valtetro.android.adapters;

import android.content.Context;

import com.valtetro.android.data.SectionNew;

import java.util.ArrayList;

import wheel.picker.widget.WheelView;

public final class SectionAdapter extends c.a.a.a.b_2 {
    /**
     * Left null until a caller assigns it; a null or empty list counts as zero items with empty
     * labels.
     */
    public ArrayList<SectionNew> sections = null;
    
    public SectionAdapter(Context context, WheelView settings) {
        super(context, settings);
    }
    
    @Override
    protected final CharSequence a(int index) {
        return (this.sections == null || this.sections.size() <= 0) ? "" : this.sections.get(index).sectionName;
    }
    
    @Override
    public final int a() {
        return (this.sections == null || this.sections.size() <= 0) ? 0 : this.sections.size();
    }
    
    @Override
    public final void b() {
        super.b();
    }
}
