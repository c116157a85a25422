/*
 * Loads all event types from the active app database as a model node for the lineup. getParent
 * reads the type IDs, fetches each type through the model core, sorts them by lowercased name and
 * caches the result. attachChild ignores the node it is given; on first use it loads the types,
 * then returns a new result holding a copy of the cached list. Subclasses inherit this as their
 * type source.
 */
package com.bridania.master.lineup.lineup;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.model.DatabaseQueries;
import com.bridania.master.model.EventType;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.cache.ModelNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public abstract class EventTypeLineupBase implements ModelNode.ModelNodeLink {
  /**
   * Null until getParent first runs; each later getParent call replaces it with a freshly loaded
   * list.
   */
  protected EventTypeResult mLoadedTypes = null;

  @Override
  public ModelNode getParent() {
    EventTypeResult loadedTypes = new EventTypeResult();
    Database db = DatabaseManager.getActiveAppDatabase();
    ModelCore core = ModelCore.getInstance();
    List<Long> typeIds = DatabaseQueries.getEventTypeIdsByName(db);

    for (long id : typeIds) {
      try {
        loadedTypes.eventTypes.add((EventType) core.getModel(Model.ModelType.EVENT_TYPE, id, true));
      } catch (Exception e) {
        // A type that fails to load is logged and left out, so the list can be shorter than the ID
        // list.
        e.printStackTrace();
      }
    }

    Collections.sort(loadedTypes.eventTypes, new Comparator<EventType>() {
      @Override
      public int compare(EventType left, EventType right) {
        // Names are compared lowercased in Locale.US, so "jazz" sorts before "Rock" regardless of
        // case.
        String value = left.eventTypeName.toLowerCase(Locale.US);
        String filter = right.eventTypeName.toLowerCase(Locale.US);
        return value.compareTo(filter);
      }
    });

    mLoadedTypes = loadedTypes;
    return loadedTypes;
  }

  @Override
  public final ModelNode attachChild(ModelNode node) {
    EventTypeResult filteredTypes = new EventTypeResult();
    // Load the types on first use
    if (mLoadedTypes == null) {
      // getParent fills mLoadedTypes as a side effect; its return value is not needed here.
      getParent();
    }

    // Copying into a new result keeps callers from changing the cached list.
    for (EventType et : mLoadedTypes.eventTypes) {
      filteredTypes.eventTypes.add(et);
    }

    return filteredTypes;
  }

  public static final class EventTypeResult implements ModelNode {
    /**
     * Package-private so the spinner adapter in this package can read it directly.
     */
    final List<EventType> eventTypes = new ArrayList<EventType>();
  }
}
