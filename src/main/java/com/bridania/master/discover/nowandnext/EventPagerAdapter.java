/*
 * Base pager adapter over an EventSource's event list: the page count, lookups and emptiness all
 * read source.events directly. Pages are the views themselves and are removed from the container
 * when destroyed.
 */
package com.bridania.master.discover.nowandnext;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.bridania.master.model.Event;

/**
 * This class is the ViewPagerAdapter base class for a CardAdapter for Events
 *
 */
public abstract class EventPagerAdapter extends PagerAdapter {
	
	protected EventSource source;
	
	public EventPagerAdapter(EventSource source) {
        this.source = source;
    }

	@Override
    public int getCount() {
		return source!=null? source.events.size() : -1;
    }
	
	@Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

	@Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }
	
	protected final Event getEvent(int position) {
		// Positions past the end of the list give null instead of throwing.
		return position < source.events.size()? source.events.get(position) : null;
	}
	
	protected final boolean isEmpty() {
		return getCount() == 0;
	}

	public abstract void refresh();
	
}
