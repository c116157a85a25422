/*
 * Footer that pages automatically through current and upcoming events from the database and, when
 * there is nothing to page, shows a message instead. On each resume it reloads stale events, then
 * sets pager and message visibility from the adapter and DiscoverTimeUtil.shouldHideFooter, which
 * CountdownFragment reads the opposite way for its own flipper. Auto-scroll stops on pause.
 */
package com.bridania.master.discover.nowandnext;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bridania.master.R;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.discover.DiscoverTimeUtil;
import com.bridania.master.model.DatabaseQueries;
import com.bridania.master.util.TimeUtils;
import com.bridania.master.view.AutoScrollViewPager;
import com.bridania.master.view.FestTextView;

/**
 * Footer fragment that pages through current and upcoming events
 *
 */
public class FestNowAndNextFooterFragment extends BaseNowAndNextFooterFragment {
	
	private static final String TAG = FestNowAndNextFooterFragment.class.getSimpleName();

	private AutoScrollViewPager pager;
	private FestTextView finishedText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.now_and_next_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// This adapter replaces the one the base class built, and it is the one the pager and
		// onResume use.
		adapter = createAdapter();
		finishedText = (FestTextView) view.findViewById(R.id.now_and_next_finished_text);
		pager = (AutoScrollViewPager) view.findViewById(R.id.now_and_next_view_pager);
		pager.setPagingInterval(getResources().getInteger(R.integer.AP_NOW_AND_NEXT_SPEED));
		pager.setAdapter(adapter);

	}

	@Override
	protected final EventPagerAdapter createAdapter() {
		// Tapping any card opens the full now-and-next list.
		return new EventCardAdapter(new DatabaseEventSource(), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(v.getContext(), NowAndNextActivity.class));
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();

		// refresh() reloads once an event of the last load has ended or left the window.
		adapter.refresh();
		
		// The pager scrolls only while visible: it is hidden and stopped when there are no events
		// or when the footer is to be hidden.
		if (adapter.isEmpty() || DiscoverTimeUtil.shouldHideFooter()) {
			pager.setVisibility(View.GONE);
			pager.stopAutoScroll();
		} else {
			pager.setVisibility(View.VISIBLE);
			pager.startAutoScroll();
		}

		long current_time = TimeUtils.getFestivalTime();
		try {
			long lastDayEventEnd = DatabaseQueries.getLastScheduleDayEnd(DatabaseManager.getActiveAppDatabase());
			// For example, with no events loaded and the festival time still before the end of the
			// last schedule day, the no-shows message appears. At or after that end, the
			// festival-over message appears even if events remain, unless the footer is hidden.
			if (adapter.isEmpty() && !DiscoverTimeUtil.shouldHideFooter() && current_time < lastDayEventEnd) {
				String stringOnNoShows = getString(R.string.now_playing_no_shows);
				if (stringOnNoShows != null && !stringOnNoShows.isEmpty()) {
					finishedText.setText(stringOnNoShows);
				}
				finishedText.setVisibility(View.VISIBLE);

			} else if (current_time >= lastDayEventEnd && !DiscoverTimeUtil.shouldHideFooter()) {
				String stringOnFestOver = getString(R.string.now_playing_fest_over);
				if (stringOnFestOver != null && !stringOnFestOver.isEmpty()) {
					finishedText.setText(stringOnFestOver);
				}
				finishedText.setVisibility(View.VISIBLE);

			} else {
				// otherwise hide the message
				finishedText.setVisibility(View.GONE);
			}
		} catch (IllegalStateException ex){
			// If looking up the schedule end throws IllegalStateException, the message stays
			// hidden.
			finishedText.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		pager.stopAutoScroll();
	}

}
