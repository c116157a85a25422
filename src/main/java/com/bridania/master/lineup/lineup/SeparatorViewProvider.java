/*
 * Provides section headers for the lineup list when artists are grouped by event type.
 * isSectionStart decides whether a header goes between two adjacent artists. createView fills a
 * header row with the event type name of the artist it is given, taken from the artist's linked
 * event type, which must already be set.
 */
package com.bridania.master.lineup.lineup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.adapter.SectionedAdapter;
import com.bridania.master.model.Artist;

import java.util.Locale;

// List item decoration for grouping artists by type
public final class SeparatorViewProvider implements SectionedAdapter.SectionFactory {
  private final LayoutInflater inflater;

  public SeparatorViewProvider(Context context) {
    inflater = LayoutInflater.from(context);
  }

  @Override
  public View createView(Object item, View convertView) {
    // Items are assumed to be artists whose linkedModel is non-null; the sorted lineup sets it
    // while grouping.
    Artist artist = (Artist) item;

    if (convertView == null) {
      // Inflated only when no recycled header view is passed in.
      convertView = inflater.inflate(R.layout.list_separator_default, null);
    }
    String text = artist.linkedModel.eventTypeName;
    ((TextView) convertView.findViewById(R.id.text)).setText(text);

    return convertView;
  }

  @Override
  public boolean isSectionStart(Object leftItem, Object rightItem) {
    Artist left = (Artist) leftItem;
    Artist right = (Artist) rightItem;
    // A null left item means the top of the list, so a header always starts it.
    boolean passed = true;
    if (left != null) {
      if (right != null && (left.linkedModel.eventTypeName != null) && (right.linkedModel.eventTypeName != null)) {
        String value = left.linkedModel.eventTypeName.toLowerCase(Locale.US);
        String filter = right.linkedModel.eventTypeName.toLowerCase(Locale.US);
        // "Rock" followed by "rock" does not start a section, while "Rock" followed by "Jazz"
        // does.
        if (value.toLowerCase().compareTo(filter.toLowerCase()) != 0) {
          return passed;
        }
      }
      // Reached when the names match or when either name or the right item is null; none of these
      // starts a section.
      passed = false;
    }
    return passed;
  }
}
