/*
 * Builds one pager card per loaded event, showing whether it is starting or ending, how long until
 * then, its title and its upper-cased stage name. Each card is added to the container and returned
 * as its own key, which matches the identity check and removal in EventPagerAdapter. refresh swaps
 * in a new event list only when the source reports itself expired.
 */
package com.bridania.master.discover.nowandnext;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.model.DatabaseQueries;
import com.bridania.master.model.Event;
import com.bridania.master.util.AppUtils;
import com.bridania.master.util.TimeUtils;

import java.util.Locale;

/**
 * Pager adapter that shows a card for each current or upcoming event
 *
 */
public final class EventCardAdapter extends EventPagerAdapter {

	private View.OnClickListener itemClickListener;

	@Override
	public final Object instantiateItem(ViewGroup container, int position) {
		return createItemView(container, position);
	}

	public EventCardAdapter(EventSource source, View.OnClickListener onClickListener) {
		super(source);
		this.itemClickListener = onClickListener;
	}

	private View createItemView(ViewGroup container, int position) {
		TextView startingText, startingTime;
		TextView stageTitle;
		TextView eventTitle;

		Context context = container.getContext();
		LayoutInflater inflater = LayoutInflater.from(context);

		View pagerItem = inflater.inflate(R.layout.discover_event_item, container, false);

		startingText = (TextView) pagerItem.findViewById(R.id.discover_starting_text);
		startingTime = (TextView) pagerItem.findViewById(R.id.discover_starting_time);
		eventTitle = (TextView) pagerItem.findViewById(R.id.discover_event_title);
		stageTitle = (TextView) pagerItem.findViewById(R.id.discover_event_stage);

		Event event = getEvent(position);

		String eventTime = null;
		if (event.getStartTime() < TimeUtils.getFestivalTime()) {
			//Event has already started, so this Event is now

			eventTime = AppUtils.formatTimeUntil(event.getEndTime());
			startingText.setText(context.getResources().getString(R.string.discover_ending));

		} else {
			//Event is coming up, so this Event is next

			eventTime = AppUtils.formatTimeUntil(event.getStartTime());
			// When formatting the time until the start gives null, the card falls back to the time
			// until the end and uses the ending label.
			if (eventTime == null) {
				eventTime = AppUtils.formatTimeUntil(event.getEndTime());
				startingText.setText(context.getResources().getString(R.string.discover_ending));

			} else {
				startingText.setText(context.getResources().getString(R.string.discover_starting));
			}
		}
		// A failure in the title or stage lookup is printed, and the card is still filled with its
		// time, tag and listener.
		try {
			eventTitle.setText(event.getEventTitle());
			stageTitle.setText(""
					+ DatabaseQueries.getStageName(DatabaseManager.getActiveAppDatabase(), event.getStageId())
					.toUpperCase(Locale.getDefault()));
		} catch (Exception e) {
			e.printStackTrace();
		}

		startingTime.setText(eventTime);

		// The tag holds the event's item id as a string, and every card shares the one click
		// listener given to the constructor.
		pagerItem.setTag("" + event.getItemId());
		pagerItem.setOnClickListener(itemClickListener);

		container.addView(pagerItem);

		return pagerItem;
	}

	@Override
	public void refresh() {
		// notifyDataSetChanged makes the pager recount its pages from the newly loaded list.
		if (source.isExpired()) {
			source.events = source.loadEvents();
			notifyDataSetChanged();
		}
	}

}
