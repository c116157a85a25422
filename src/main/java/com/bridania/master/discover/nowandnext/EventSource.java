package com.bridania.master.discover.nowandnext;

import com.bridania.master.model.Event;
import com.bridania.master.util.TimeUtils;

import java.util.List;

/**
 * This class provides a general source for Events
 *
 */
public abstract class EventSource {

	/**
	 * Events are looked for within one hour after the current festival time.
	 */
	private long windowSeconds = 60l * 60l; //one hour
	
	protected List<Event> events;

	/**
	 * Instantiates a new Event Source
	 */
	public EventSource() {
		// The constructor loads the first list, so subclasses must be ready to query here.
		events = loadEvents();
	}


	/**
	 * Get the end of the time window for Events
	 * @return window end
	 */
	protected final long getWindowEnd() {
		// Festival time is in seconds, matching the window in seconds.
		return TimeUtils.getFestivalTime() + windowSeconds;
	}

	/**
	 * Loads a list of Events from the source
	 * @return The list of Events
	 */
	public abstract List<Event> loadEvents();
	
	/**
	 * Checks if the Source is expired
	 * @return boolean whether the source is expired or not
	 */
	public abstract boolean isExpired();

}
