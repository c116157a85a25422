/*
 * Feeds the lineup's checkable event-type spinner from a loaded list of event types, one entry per
 * type in list order. Each entry's checked state is read from and written to user prefs under that
 * type's item ID, so selections persist outside the adapter. A listener installed on the base
 * class in the constructor saves each toggle first and then forwards it to the listener the screen
 * registers through setListener.
 */
package com.bridania.master.lineup.lineup;

import android.content.Context;
import android.widget.CheckBox;

import com.bridania.master.R;
import com.bridania.master.adapter.CheckableSpinnerAdapter;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.model.EventType;

import java.util.Locale;

// Adapter used by the event type spinner filter in lineup.
public final class EventTypeFilterAdapter extends CheckableSpinnerAdapter {
  private final EventTypeLineupBase.EventTypeResult types;
  /**
   * The screen's listener; kept here because setListener is overridden and never reaches the base
   * class.
   */
  OnItemCheckedListener listener;
  private final String filterLabel;

  public EventTypeFilterAdapter(Context context, EventTypeLineupBase.EventTypeResult types) {
    this.types = types;
    filterLabel = context.getString(R.string.filter);

    // Calls the base setListener directly, since this class's override only stores an outside
    // listener; this internal listener is the one the base class fires.
    super.setListener(new OnItemCheckedListener() {
      @Override
      public void onItemChecked(int index, boolean isChecked) {
        EventType eventType = getEventType(index);
        PrefsRegistry.getUserPrefs().setChecked(eventType.getItemId(), isChecked);
        // Prefs are updated before the outside listener runs, so it sees the new checked state.
        if (listener != null) listener.onItemChecked(index, isChecked);
      }
    });
  }

  @Override
  public Object getItem(int index) {
    return getEventType(index);
  }

  public EventType getEventType(int index) {
    return types.eventTypes.get(index);
  }

  @Override
  public int getCount() {
    return types.eventTypes.size();
  }

  @Override
  public long getItemId(int index) {
    // The position doubles as the ID; the event type's own ID is used only for prefs.
    return index;
  }

  @Override
  public CharSequence getDropDownText(int index) {
    return getEventType(index).eventTypeName;
  }

  @Override
  public CharSequence getDropDownSubtext(int index) {
    return null;
  }

  @Override
  public CharSequence getText(int index) {
    // Every entry returns the same text, the "filter" label uppercased in the device locale,
    // whatever is checked.
    return filterLabel.toUpperCase(Locale.getDefault());
  }

  @Override
  public boolean isItemChecked(CheckBox convertView, int index) {
    EventType type = getEventType(index);
    // The checkbox argument is not used; state comes solely from user prefs.
    return PrefsRegistry.getUserPrefs().isChecked(type.getItemId());
  }

  @Override
  public void setListener(OnItemCheckedListener listener) {
    this.listener = listener;
  }
}
