/*
 * Gathers, for one list of events, the lookup tables a list view reads: the events, their artists
 * keyed by artist id, every stored event of each of those artists, a stage name per event, and the
 * artists of each event. Both factories fill the public fields in the same order. eventsByArtist
 * is built from artistsById, which is built from the event list, so those three steps cannot be
 * reordered. The stage and artist maps each run one database query per event. Adapters read the
 * resulting public fields directly.
 */
package com.bridania.master.lineup.event;

import com.bridania.master.database.Database;
import com.bridania.master.model.Artist;
import com.bridania.master.model.DatabaseQueries;
import com.bridania.master.model.Event;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.cache.ModelNode;
import com.bridania.master.util.AppUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Packages up data needed by a set of events to generate a list view
 */
public final class EventData implements ModelNode {

    public List<Event> events;
    /**
     * Keyed by the loaded artist's item id. An artist that failed to load in indexArtists has no
     * entry, so a lookup here can return null.
     */
    public Map<Long, Artist> artistsById;
    /**
     * Keyed by artist id. Each list holds every event the database links to that artist, not only
     * the ones in events.
     */
    public Map<Long, List<Event>> eventsByArtist;
    /**
     * Keyed by event item id. The value is whatever DatabaseQueries.getStageName returned, so
     * readers check it for null or empty.
     */
    public Map<Long, String> stageNames;
    public Map<Long, List<Artist>> artistsByEvent;

    /**
     * Delegates with useCache set to true.
     */
    public static EventData load(List<Long> eventIds, Database db) {
        return load(eventIds, db, true);
    }

    public static EventData load(List<Long> eventIds, Database db, boolean useCache) {
        EventData data = new EventData();
        if(data.events != null) {
            data.events.clear();
        }
        // useCache only affects this load. groupEventsByArtist below always loads with caching
        // off.
        data.events = AppUtils.loadEvents(eventIds, useCache);
        // Must run before groupEventsByArtist, which iterates the artists indexed here.
        data.artistsById = indexArtists(data.events);
        data.eventsByArtist = groupEventsByArtist(data.artistsById, db);
        data.stageNames = buildStageNames(data.events, db);
        data.artistsByEvent = buildArtistsByEvent(data.events, db);
        return data;
    }

    /**
     * Builds EventData from a pre-loaded list of events.
     */
    public static EventData fromEvents(List<Event> preloadedEvents, Database db) {
        EventData data = new EventData();
        if(data.events != null) {
            data.events.clear();
        }
        // The caller's list is stored by reference, so later changes to it show through events.
        data.events = preloadedEvents;
        data.artistsById = indexArtists(data.events);
        data.eventsByArtist = groupEventsByArtist(data.artistsById, db);
        data.stageNames = buildStageNames(data.events, db);
        data.artistsByEvent = buildArtistsByEvent(data.events, db);
        return data;
    }

    /**
     * Indexes the artists for provided events into a map, where the artist ids is the key
     *
     * @return artists map
     */
    public static HashMap<Long, Artist> indexArtists(List<Event> events) {
        ModelCore mc = ModelCore.getInstance();
        HashMap<Long, Artist> artists = new HashMap<Long, Artist>();
        for (Event event : events) {
            long artistId = event.getArtistId();
            try {
                // A failed artist load is printed and skipped, so the map can hold fewer entries
                // than there are events. Events sharing an artist collapse into one entry.
                Artist a = (Artist) mc.getModel(Model.ModelType.ARTIST, artistId, true);
                artists.put(a.getItemId(), a);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return artists;
    }

    /**
     * Loads the events for each provided artist
     *
     * @return lists of events, indexed by artist id
     */
    public static HashMap<Long, List<Event>> groupEventsByArtist(Map<Long, Artist> artists, Database db) {
        HashMap<Long, List<Event>> eventsByArtist = new HashMap<Long, List<Event>>();
        Collection<Artist> allArtists = artists.values();
        for (Artist artist : allArtists) {
            // One id query and one uncached event load per distinct artist, so cost grows with the
            // number of artists.
            List<Long> eventIds = DatabaseQueries.getEventIdsForArtist(db, artist.getItemId());
            List<Event> events = AppUtils.loadEvents(eventIds, false);
            eventsByArtist.put(artist.getItemId(), events);
        }
        return eventsByArtist;
    }


    private static HashMap<Long, String> buildStageNames(List<Event> events, Database db) {
        HashMap<Long, String> map = new HashMap<>();
        for (Event event : events) {
            // One stage query per event. Events with the same item id overwrite each other's
            // entry.
            String stageName = DatabaseQueries.getStageName(db, event.getStageId());
            map.put(event.getItemId(), stageName);
        }
        return map;
    }

    private static HashMap<Long, List<Artist>> buildArtistsByEvent(List<Event> events, Database db) {
        HashMap<Long, List<Artist>> map = new HashMap<>();
        for (Event event : events) {
            // Holds all artists the event table links to this event. TourEventListAdapter joins
            // them into a participants line.
            List<Artist> artists = Event.EventTable.getArtistsForEvent(db, event);
            map.put(event.getItemId(), artists);
        }
        return map;
    }

}
