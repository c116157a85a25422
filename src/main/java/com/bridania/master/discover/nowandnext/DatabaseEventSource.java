/*
 * Loads events from the active app database that fall between the festival time and getWindowEnd,
 * and judges when that loaded list has gone stale. The query keeps events that start or end inside
 * the window, plus those already running, sorted by start time and then by title. Rows that
 * convert to null are left out.
 */
package com.bridania.master.discover.nowandnext;

import android.database.Cursor;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.model.Event;
import com.bridania.master.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * An EventSource that retrieves Events from the app database
 *
 */
public class DatabaseEventSource extends EventSource{
	private static final String TAG = DatabaseEventSource.class.getSimpleName();

	@Override
	public final List<Event> loadEvents() {

		List<Event> new_events;
		try{
			Database database = DatabaseManager.getActiveAppDatabase();


			final Cursor cursor;
			long current_time = TimeUtils.getFestivalTime();
			// Both bounds come from TimeUtils.getFestivalTime, so the window has the length set in
			// EventSource, one hour by default.
			long window_end = getWindowEnd();

			String eventsQuery = "SELECT * FROM Events";
			eventsQuery += " WHERE (StartTime >= " + current_time + " AND StartTime < " + window_end + ")";
			eventsQuery += " OR (EndTime >= " + current_time + " AND EndTime < " + window_end + ")";
			eventsQuery += " OR (EndTime >= " + current_time + " AND StartTime <= " + current_time + ")";
			eventsQuery += " ORDER BY StartTime ASC, EventTitle ASC";

			cursor = database.rawQuery(eventsQuery);

			new_events = new ArrayList<Event>();

			try {
				if (cursor.moveToFirst()) {
					do {
						Event event = (Event) Event.TABLE.fromCursor(cursor);
						if (event != null) {
							new_events.add(event);
						}
					}
					while (cursor.moveToNext());
				}
			} catch (Exception e) {
			} finally {
				// The cursor is closed even when reading a row throws, and the events read before
				// the failure are kept.
				cursor.close();
			}

		} catch (IllegalStateException e){
			// An IllegalStateException thrown while getting the database or querying it yields an
			// empty list.
			new_events = new ArrayList<>();
		}

		return new_events;
	}

	@Override
	public final boolean isExpired() {
		
		boolean is_expired = true;
		
		for (int i = 0; i < events.size(); i++) {
			Event event = events.get(i);
			
			// The source is expired as soon as one event has ended or lies past the window; an
			// empty list counts as expired too, so later events are looked for again.
			if ((event.getStartTime() < TimeUtils.getFestivalTime() && event.getEndTime() < TimeUtils.getFestivalTime())
				|| event.getStartTime() > getWindowEnd()) {
			
				return is_expired;
			}
		}
		
		is_expired = events.isEmpty();
		return is_expired;
	}

}
