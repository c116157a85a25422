package com.garmevel.sdk.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import com.garmevel.sdk.internal.models.IntLogEvent;
import com.garmevel.sdk.internal.models.IntLogEventIDToneHeard;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps an in-memory list of log events and mirrors it into SharedPreferences as a set of JSON
 * strings under a key chosen by the subclass. Construction registers a connectivity receiver,
 * reloads any stored events and calls flush right away. Subclasses override flush to upload the
 * list and call removeEvents once the outcome is known. addEvent and removeEvents each rewrite the
 * whole stored set, so storage always matches the list after each change.
 */
public abstract class PersistentEventLog {
    protected String analyticsId;

    private Context context;
    private String prefsKey;
    /**
     * Starts empty and is replaced by the loaded list when stored events exist.
     */
    protected ArrayList<IntLogEvent> events = new ArrayList<>();
    private com.google.gson.Gson gson = new com.google.gson.Gson();
    private ConnectivityManager connectivityManager;

    protected PersistentEventLog(Context context, String analyticsId, String prefsKey) {
        this.analyticsId = analyticsId;

        //Monitor for connectivity changes. When we connect, flush
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered on the given context for the system connectivity broadcast, not through
        // LocalBroadcastManager.
        context.registerReceiver(mConnReceiver, filter);

        // context and prefsKey must be assigned before loadEvents, which reads preferences with
        // both of them.
        this.context = context;

        //Retrieve any events that haven't yet been sent
        this.prefsKey = prefsKey;
        ArrayList<IntLogEvent> loadedEvents = loadEvents();
        if (loadedEvents != null) {
            this.events = loadedEvents;
        }

        // Tries to send events left over from earlier runs as soon as the log exists.
        flush();
    }

    private BroadcastReceiver mConnReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Flushes only when an active network is connected. Broadcasts about losing the
            // connection are ignored.
            if (PersistentEventLog.this.connectivityManager.getActiveNetworkInfo() != null && PersistentEventLog.this.connectivityManager.getActiveNetworkInfo().isConnected()) {
                PersistentEventLog.this.flush();
            }
        }
    };

    protected void saveEvents() {
        // Because this is a set, two events with identical JSON are stored as a single entry.
        HashSet<String> stringSet = new HashSet<>();
        for (IntLogEvent event : events) {
            stringSet.add(gson.toJson(event));
        }

        SharedPreferences prefs = context.getSharedPreferences(com.garmevel.sdk.internal.SdkCore.sharedPreferencesName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putStringSet(prefsKey, stringSet);
        // apply() writes in the background, so the change is visible in memory at once but may not
        // yet be on disk.
        editor.apply();
    }

    /**
     * Get events from storage and deserialize the appropriate object, using the "type" parameter
     * @return List of events retrieved from shared preferences
     */
    private ArrayList<IntLogEvent> loadEvents() {
        // Stays null when nothing is stored, so the constructor keeps its empty list.
        ArrayList<IntLogEvent> events = null;

        SharedPreferences prefs = context.getSharedPreferences(com.garmevel.sdk.internal.SdkCore.sharedPreferencesName, Context.MODE_PRIVATE);
        Set<String> eventStrings = prefs.getStringSet(prefsKey, null);
        if (eventStrings != null) {
            events = new ArrayList<>();
            Type typeOfHashMap = new com.google.gson.reflect.TypeToken<Map<String, String>>() { }.getType();

            for (String eventString : eventStrings) {
                // Each entry is first read as a plain string map, only to find its "type" field.
                Map<String, String> map = gson.fromJson(eventString, typeOfHashMap);
                String logType = map.get("type");
                if (logType != null) {
                    // Only entries of the ID tone heard type are restored. Any other stored
                    // entries are skipped and vanish from storage at the next saveEvents.
                    switch (logType) {
                        case IntLogEventIDToneHeard.LOG_TYPE:
                            events.add(gson.fromJson(eventString, IntLogEventIDToneHeard.class));
                            break;
                    }
                }
            }
        }

        return events;
    }

    /**
     * The event is saved before flush, so it survives in storage if the upload fails or the
     * process ends.
     */
    protected void addEvent(IntLogEvent event) {
        events.add(event);
        saveEvents();

        flush();
    }

    protected void removeEvents(List<IntLogEvent> events) {
        // removeAll matches by equals(), and the result is then written back over the stored set.
        this.events.removeAll(events);
        saveEvents();
    }

    /**
     * Does nothing by default. Subclasses override it to upload events.
     */
    public void flush() {

    }

}
