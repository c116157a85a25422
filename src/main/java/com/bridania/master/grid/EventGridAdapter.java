/*
 * Lays events out as a time grid on a RelativeLayout: each stage that has events gets a row, and
 * each event becomes a cell whose left offset and width come from its start time and duration in
 * seconds, scaled per minute. The constructor collects the stage ids in use and rounds the
 * earliest start down to the hour as gridStartTime, from which both cells and hourly time labels
 * are measured. addEventViews should run before addDividers, which reads the contentWidth it sets
 * so dividers span every cell. Taps on cells and stage labels reach the EventClickListener as item
 * ids.
 */
package com.bridania.master.grid;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.lineup.event.EventData;
import com.bridania.master.lineup.event.EventListAdapter;
import com.bridania.master.model.Artist;
import com.bridania.master.model.DatabaseQueries;
import com.bridania.master.model.Event;
import com.bridania.master.model.ScheduleDay;
import com.bridania.master.model.Stage;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.theme.ThemeColors;
import com.bridania.master.util.AppUtils;
import com.bridania.master.util.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class EventGridAdapter extends EventListAdapter implements View.OnClickListener {
  private static final String TAG = EventGridAdapter.class.getSimpleName();
  private final Context context;
  private final  List<ScheduleDay> scheduleDays;
  /**
   * Stage ids loaded from the active database; static, so each new adapter replaces the list seen
   * by all instances.
   */
  public static ArrayList<Long> allEventIds = null;
  /**
   * Stage ids that at least one event uses, one per grid row; the index in this list is the row
   * number used by getRowTop and addDividers.
   */
  public ArrayList<Long> visibleEventIds;
  /**
   * Stage models loaded and sorted by order in addStageLabels for display modes 20, -1 and 30;
   * each call appends to it.
   */
  public ArrayList<Stage> stages;

  private long firstEventTime;

  /**
   * Earliest event start rounded down to a whole hour, in seconds; the x origin of the grid.
   */
  private long gridStartTime;

  /**
   * Row height and the gap below each row, in pixels; one row step is their sum.
   */
  private final float cellHeight;
  private final float cellMarginBottom;
  /**
   * Pixels per minute of event time, used for both cell widths and left offsets.
   */
  private final int minuteScale;
  private final int textSize;


  private String likeLabel;
  private String likesLabel;

  private final long startTime;
  private final long endTime;

  /**
   * Rightmost edge in pixels of any event cell, set by addEventViews.
   */
  private int contentWidth;
  private final int defaultIndex = -1;
  /**
   * Chooses how stage labels are loaded and ordered: mode 10 loads each stage in row order, while
   * modes 20, -1 and 30 sort the loaded stages by their order field.
   */
  private int displayMode = 0;

  /**
   * Receives the item id of a tapped event cell or stage label.
   */
  public interface EventClickListener {
    void onEventClick(long itemId);
    void onStageClick(long itemId);
  }

  private final EventClickListener listener2;

  /**
   * Stage labels added by addStageLabels.
   */
  private ArrayList<TextView> stageViews;

  public EventGridAdapter(Context context, EventData eventData, long startTime, long endTime, int displayMode, EventClickListener listener) {
    super(eventData);

    this.context = context;

    this.cellHeight = context.getResources().getDimension(R.dimen.grid_view_cell_height);
    this.cellMarginBottom = context.getResources().getDimension(R.dimen.grid_view_cell_margin_btm);
    this.minuteScale = context.getResources().getInteger(R.integer.grid_view_minute_scale);
    this.textSize = context.getResources().getDimensionPixelSize(R.dimen.grid_view_text_size);
    this.displayMode = displayMode;

    scheduleDays = new ArrayList<ScheduleDay>();
    scheduleDays.addAll(ScheduleDay.getAllDays());

    this.startTime = startTime;
    this.endTime = endTime;

    stageViews = new ArrayList<TextView>();

    visibleEventIds = new ArrayList<Long>();
    stages = new ArrayList<Stage>();

    // The stage ids must be loaded before collectVisibleEventIds filters them against the events.
    allEventIds = DatabaseQueries.getStageIds(DatabaseManager.getActiveAppDatabase());
    collectVisibleEventIds();

    // Finds the earliest event start; with no events firstEventTime stays 0, so gridStartTime is 0
    // too.
    for (int i = 0; i < getCount(); i++) {
      if (i == 0) {
        firstEventTime = getEvent(i).getStartTime();
      } else if (getEvent(i).getStartTime() < firstEventTime){
        firstEventTime = getEvent(i).getStartTime();
      }
    }

    // The start of the grid should be an increment of an hour
    if (firstEventTime %  3600 != 0) {
      // For example a first start of 7260 leaves 7260 % 3600 = 60, so the grid starts at 7200.
      gridStartTime = firstEventTime - (firstEventTime % 3600);
    }
    else {
      gridStartTime = firstEventTime;
    }

    this.listener2 = listener;
  }

  @Override
  public void onClick(View view) {
  }

  /**
   * Keeps the stage ids of allEventIds (sorted by stage order) that some event uses, in that order
   * and without duplicates, so the rows follow the same order as the sorted stage labels.
   */
  private void collectVisibleEventIds() {
    for (Long stageId : allEventIds) {
      for (int i = 0; i < getCount(); i++) {
        if (getEvent(i).getStageId() == stageId && !visibleEventIds.contains(stageId)) {
          visibleEventIds.add(stageId);
        }
      }
    }
  }

  /**
   * Returns the top margin of the stage's row, i * (cellHeight + cellMarginBottom) +
   * cellMarginBottom; with a 100 px row and 10 px gap, row 2 starts at 230 px.
   */
  private long getRowTop(Event e) {
    int i = 0;
    // If the stage id is not in visibleEventIds the loop ends with i equal to the list size,
    // placing the event one row below the last.
    for (i = 0; i < visibleEventIds.size(); i++) {
      if (e.getStageId() == visibleEventIds.get(i).longValue()) {
        break;
      }
    }
    return (long) (i * cellHeight + i * cellMarginBottom + cellMarginBottom);
  }

  public final void addEventViews(RelativeLayout Layout) {
    // Reset so contentWidth reflects only the cells added in this call.
    contentWidth = 0;
    for (int i = 0; i < getCount(); i++) {
      View view = getView(i, null, Layout);
      Event event = getEvent(i);
      // Duration in seconds is divided down to whole minutes before scaling: a 5430-second event
      // counts as 90 minutes, so with a scale of 2 it is 180 px wide.
      int width = (int) ((event.getEndTime() - event.getStartTime())/60 * minuteScale);

      view.setBackgroundResource(R.drawable.grid_activity_event_background);
      RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, (int) cellHeight);
      params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
      params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
      // Offset from the grid's hour-aligned start, scaled the same way, so an event starting 30
      // minutes after gridStartTime sits 30 * minuteScale px from the left.
      params.leftMargin= (int) ((event.getStartTime()-gridStartTime)/60 * minuteScale);
      params.topMargin = (int) getRowTop(event);

      // Tracks the widest right edge so addDividers can span all cells.
      if (params.leftMargin + params.width > contentWidth) {
        contentWidth = params.leftMargin + params.width;
      }

      Layout.addView(view, params);
    }
  }

  /**
   * Adds one 2 px horizontal line per row, placed just below that row's cell.
   */
  public final void addDividers(RelativeLayout Layout) {
    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    Display display = wm.getDefaultDisplay();

    for (int i = 0; i < visibleEventIds.size(); i++) {
      View divider = new View(context);
      divider.setBackgroundColor(context.getResources().getColor(R.color.divider_bg));
      // The divider spans the wider of the screen and the event content, so it reaches past the
      // last cell when the grid is wider than the display.
      RelativeLayout.LayoutParams dividerParams = new RelativeLayout.LayoutParams(display.getWidth() > contentWidth ? display.getWidth() : contentWidth, 2);
      // (i + 1) row steps down equals the row's top plus its height: with a 100 px row and 10 px
      // gap, row 0's cell runs from 10 to 110 px and its divider sits at 110.
      dividerParams.topMargin = (int) ((i + 1) * (cellHeight + cellMarginBottom));
      dividerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
      Layout.addView(divider, dividerParams);
    }
  }

  /**
   * Adds a clickable label per visible stage row, aligned with its event row; rows whose stage
   * cannot be resolved get no label.
   */
  public final void addStageLabels(RelativeLayout Layout) {

    /* load the stages and sort them by their order for these display modes */
    if (displayMode == 20 || displayMode == -1 || displayMode == 30 ) {
      for (int i = 0; i < visibleEventIds.size(); i++) {
        try {
          Stage tmpStage = (Stage) ModelCore.getInstance().getModel(Model.ModelType.STAGE, visibleEventIds.get(i), true);
          stages.add(tmpStage);
        }catch (Exception ex) {
          ex.printStackTrace();
        }
      }
      // Sorts ascending by the order field; equal orders compare as 0.
      Collections.sort(stages, new Comparator(){
        public int compare(Object o1, Object o2) {
          Stage p1 = (Stage) o1;
          Stage p2 = (Stage) o2;
          return p1.order > p2.order ? 1 : (p1.order == p2.order ? 0 : -1);
        }});
    }

    for (int i = 0; i < visibleEventIds.size(); i++) {
      RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) cellHeight);

      Stage stage = null;
      // This is the same top that getRowTop gives for row i, since i * cellHeight + (i + 1) *
      // cellMarginBottom equals its formula.
      params.topMargin = (int) (i * cellHeight + (i + 1) * cellMarginBottom);
      params.leftMargin = 8;
      params.rightMargin = 12;
      params.addRule(RelativeLayout.CENTER_HORIZONTAL);

      TextView stageLabel = new TextView(context);

      final long stageId;

      // Mode 10 loads the stage for this row directly, keeping the visibleEventIds order.
      if (displayMode == 10) {
        try {
          stage = (Stage) ModelCore.getInstance().getModel(Model.ModelType.STAGE, visibleEventIds.get(i), true);
        }catch (Exception ex) {
          ex.printStackTrace();
        }
      }else {
        // Other modes take the i-th stage in sorted order; if stages is empty, stage stays null
        // and this row gets no label.
        if (stages.size() > 0) {
          stage = stages.get(i);
        }
      }

      if (stage != null) {

        // Assigned only when a stage exists, so the click handler below has an id to report.
        stageId = stage.getItemId();

        stageLabel.setText(stage.name);
        stageLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        stageLabel.setTextColor(context.getResources().getColor(R.color.grid_stage_text_selector));
        stageLabel.setGravity(Gravity.CENTER);
        stageLabel.setTypeface(null, Typeface.BOLD);
        stageLabel.setVisibility(View.VISIBLE);
        // Single-word names are kept on one line; names with a space may wrap to three lines.
        if (!stageLabel.getText().toString().contains(" ")) {
          stageLabel.setMaxLines(1);
        }
        else {
          stageLabel.setMaxLines(3);
        }

        stageLabel.setClickable(true);
        stageLabel.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View v) {
            listener2.onStageClick(stageId);
          }
        });

        Layout.addView(stageLabel, params);
        stageViews.add(stageLabel);
      }
    }
  }

  /**
   * Label i shows the hour gridStartTime + i * 3600, in 12- or 24-hour form per
   * GP_24_HOUR_TIME_ENABLED; with gridStartTime 7200, label 2 shows the hour for 14400.
   */
  public final void updateTimeLabels(List<TextView> timeLabels) {
    for (int i = 0; i < timeLabels.size(); i++) {
      TextView timeLabel = timeLabels.get(i);

      if (i == 0) {
        if (!PrefsRegistry.getConfig().getResBoolean(R.bool.GP_24_HOUR_TIME_ENABLED)) { // 12 hour time
          timeLabel.setText(" " + AppUtils.formatHourAmPm(gridStartTime));
        }
        else{ // 24 hour time
          timeLabel.setText(" " + AppUtils.formatHour24(gridStartTime));
        }
      }
      else{
        if (!PrefsRegistry.getConfig().getResBoolean(R.bool.GP_24_HOUR_TIME_ENABLED)) { // 12 hour time
          timeLabel.setText(" " + AppUtils.formatHourAmPm((gridStartTime + (i * 3600))));
        }
        else{ // 24 hour time
          timeLabel.setText(" " + AppUtils.formatHour24(gridStartTime + (i * 3600)));
        }
      }
    }
  }

  /**
   * Binds one event cell: artist image with a default fallback, artist label or event title,
   * likes, formatted start time and a click handler reporting the event id. A null convertView
   * inflates a new grid_view_item.
   */
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View view = convertView;
    if (convertView == null) {
      final LayoutInflater inflater =
          LayoutInflater.from(context);
      view = inflater.inflate(R.layout.grid_view_item, parent, false);
    }
    // A new holder looks the child views up on every call; nothing is stored in the view's tag.
    ViewHolder holder = new ViewHolder(view);
    // Looks the event up in the adapter data directly, by the same position that getEvent uses elsewhere.
    final Event event = data.events.get(position);
    // The artist is missing when it failed to load; the cell then shows the default image, the event's title and no likes.
    final Artist artist = data.artistsById.get(event.getArtistId());

    ImageLoader.loadImageWithFallback(holder.imageView.getContext(), artist != null ? artist.listViewImage : null,
        holder.imageView, R.drawable.list_view_default_ic);
    holder.nameView.setText(artist != null ? artist.getLabel() : event.getEventTitle());

    // Local events use the theme's action bar colour for the name; others use black.
    if ( event.isLocal() ) {
      holder.nameView.setTextColor( ThemeColors.getActionBarColor( context ) );
    } else {
      holder.nameView.setTextColor( context.getResources().getColor( R.color.black ) );
    }


    long likeCount = artist != null ? artist.getLikeScore() : 0;
    likeLabel = context.getString(R.string.like_label);
    likesLabel = context.getString(R.string.likes_label);

    // Likes are hidden when artist likes are disabled or when the likes view is already INVISIBLE.
    if (!PrefsRegistry.getAccountPrefs().isArtistLikesEnabled() || holder.likesView.getVisibility() == View.INVISIBLE) {
      holder.likesView.setVisibility(View.GONE);
    }
    else{
      // One like uses the singular label and any other count the plural, so 0 and 2 both read as
      // plural.
      holder.likesView.setText(likeCount + (likeCount == 1 ? " " + likeLabel : " " + likesLabel));
    }


    if (!PrefsRegistry.getConfig().getResBoolean(R.bool.GP_24_HOUR_TIME_ENABLED)) {
      holder.startTimeView.setText(AppUtils.formatTimeAmPm(event.getStartTime()));
    }
    else{
      holder.startTimeView.setText(AppUtils.formatTime24h(event.getStartTime()));
    }

    // The tag holds the event's item id as a Long.
    view.setTag(Long.valueOf(event.getItemId()));
    view.setClickable(true);
    view.setFocusable(false);
    view.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        listener2.onEventClick(event.getItemId());
      }
    });

    return view;
  }

  /**
   * Holds the four child views of a grid_view_item cell.
   */
  protected static final class ViewHolder {
    public final ImageView imageView;
    public final TextView nameView;
    public final TextView likesView;
    public final TextView startTimeView;

    public ViewHolder(View view) {
      imageView = (ImageView) view.findViewById(R.id.grid_view_item_image);
      nameView = (TextView) view.findViewById(R.id.grid_view_item_name);
      likesView = (TextView) view.findViewById(R.id.grid_view_item_likes);
      startTimeView = (TextView) view.findViewById(R.id.grid_view_item_start_time);
    }
  }
}
