/*
 * Holds the event types that the lineup filter selects and whether matching types are kept or
 * dropped. The mode string from the caller is normalized, falling back to include. contains()
 * answers whether a type passes the filter. toCsv() turns the IDs into a comma-joined string.
 */
package com.bridania.master.lineup.lineup;

import java.util.Locale;

// Data object representing the current event type filter
public final class EventTypeFilter {
  public FilterMode mode = FilterMode.INCLUDE;
  public long[] ids;

  public enum FilterMode {
    INCLUDE,
    EXCLUDE
  }

  /**
   * Any filter string other than "include" or "exclude" (case-insensitive), including null, falls
   * back to include before the enum lookup, so valueOf never sees an unknown name.
   */
  public EventTypeFilter(long[] typeIds, String filterType) {
    if (filterType == null || !filterType.equalsIgnoreCase("include") && !filterType.equalsIgnoreCase("exclude")) {
      filterType = "include";
    }

    ids = typeIds;
    mode = FilterMode.valueOf(filterType.toUpperCase(Locale.US));
  }

  private boolean isExclude() {
    return mode.equals(FilterMode.EXCLUDE);
  }

  public boolean isIncluding() {
    return !isExclude();
  }

  public boolean contains(long id) {
    // With no ID array every type passes, whatever the mode.
    boolean result = true;

    if (ids != null) {
      // Start from "not found" for the mode: with ids {3, 5}, EXCLUDE gives contains(4) true and
      // contains(5) false, while INCLUDE gives the reverse.
      result = isExclude();
      for (long i : ids) {
        if (i == id) {
          result = !isExclude();
          break;
        }
      }
    }

    return result;
  }

  // Returns the IDs of the current filter as a comma-separated list
  public String toCsv() {
    // IDs {3, 5} give "3,5"; a null or empty array gives an empty string.
    StringBuilder sb = new StringBuilder();

    if (ids != null) {
      for (int i = 0; i < ids.length; i++) {
        sb.append(ids[i]);
        if (i < ids.length - 1) sb.append(",");
      }
    }

    return sb.toString();
  }

  public boolean hasIds() {
    return ids != null && ids.length > 0;
  }
}
