/*
 * Wraps a single event id, kept in a mutable public field.
 */
package com.bridania.master.lineup;

public final class LineupEvent {
	public long eventId;

	public LineupEvent(long eventId) {
		this.eventId = eventId;
	}
}
