/*
 * Holds one artist with its events, as a list and indexed by id, plus its stages by id, so it can
 * be cached as a ModelNode.
 */
package com.bridania.master.lineup.artist;

import com.bridania.master.model.Artist;
import com.bridania.master.model.Event;
import com.bridania.master.model.Stage;
import com.bridania.master.modelcore.cache.ModelNode;

import java.util.List;
import java.util.Map;

public final class ArtistLineupData implements ModelNode {
    public List<Event> events;
    public Map<Long, Event> eventsById;
    public Map<Long, Stage> stagesById;
    public Artist artist;
}
