/*
 * Adapts a list of event types to a ListView, one row per type showing its name. A null list
 * counts as empty. A position past the end yields a null item, an id of -1 and a blank row instead
 * of an exception.
 */
package com.bridania.master.lineup.event;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.model.EventType;

import java.util.ArrayList;

public final class EventTypeAdapter extends BaseAdapter {

    private ArrayList<EventType> eventTypes;

    public EventTypeAdapter(ArrayList<EventType> eventTypes) {
        this.eventTypes = eventTypes;
    }

    @Override
    public final int getCount() {
        return (eventTypes == null) ? 0 : eventTypes.size();
    }

    private EventType getEventType(int position) {
        // Positions at or past getCount give null; the list is used exactly as passed in.
        return (position >= getCount()) ? null : eventTypes.get(position);
    }

    @Override
    public final Object getItem(int position) {
        return getEventType(position);
    }

    @Override
    public final long getItemId(int position) {
        final EventType eventType = getEventType(position);
        // The row id is the event type's item id, which a list click handler receives as its id
        // argument.
        return (eventType != null) ? eventType.getItemId() : -1;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.event_type_list_item, parent, false);
        }

        final EventType eventType = getEventType(position);
        final TextView eventTypeName = (TextView) convertView.findViewById(R.id.event_type_list_item_name);
        if (eventType != null) {
            eventTypeName.setText(eventType.eventTypeName);
        } else {
            eventTypeName.setText("");
        }

        return convertView;
    }

}
