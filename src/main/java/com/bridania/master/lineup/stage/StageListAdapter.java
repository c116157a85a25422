/*
 * Shows each stage of a StageData as a list row with its name and image, and opens the stage
 * screen when a row is tapped. A null StageData or a null stage list gives an empty list rather
 * than an error. When an EventTypeFilter was given, its ids and mode go with the tap, so the stage
 * screen receives the same filter.
 */
package com.bridania.master.lineup.stage;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridania.master.ActivityLauncher;
import com.bridania.master.R;
import com.bridania.master.adapter.ListBaseAdapter;
import com.bridania.master.lineup.lineup.EventTypeFilter;
import com.bridania.master.model.Stage;
import com.bridania.master.util.ImageLoader;

public final class StageListAdapter extends ListBaseAdapter {
    protected Context context;

    /**
     * Stays null when the two-argument constructor is used, and then no filter extras are sent.
     */
    private EventTypeFilter filter;

    private StageData stageData;

    public StageListAdapter(Context context, StageData stageData) {
        this.context = context;
        this.stageData = stageData;
    }

    public StageListAdapter(Context context, StageData data, EventTypeFilter filter) {
        this.context = context;
        this.stageData = data;
        this.filter = filter;
    }

    @Override
    public int getCount() {
        // A missing StageData or a null list counts as zero rows, so the list never asks for a
        // position.
        return !hasData() ? 0 : stageData.stages.size();
    }

    @Override
    public final Object getItem(int position) {
        return getStage(position);
    }

    private Stage getStage(int position) {
        return !hasData() ? null : stageData.stages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // getStage returns null without data, but the list only asks for positions below getCount,
        // which is then zero.
        return getStage(position).getItemId();
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        Stage stage = getStage(position);

        if (row == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflated without a parent; a recycled row is reused as is, so only a null row costs
            // an inflation.
            row = inflater.inflate(R.layout.times_and_stages_list_item, null);
        }

        TextView text = (TextView) row.findViewById(R.id.times_and_stages_stage_name);
        text.setText(stage.name);

        ImageView imageView = (ImageView) row.findViewById(R.id.stage_list_item_image);
        ImageLoader.loadImageWithFallback(imageView.getContext(), stage.listViewImageUrl, imageView, R.drawable.icon_venue);

        // The stage id is stored on the row itself so the click handler reads it from the clicked
        // view instead of capturing a position that goes stale once the row is recycled.
        row.setTag(stage.getItemId());
        row.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               Intent i = new Intent(context, ActivityLauncher.getStageActivity(v.getContext()));

               i.putExtra("StageId", (Long)v.getTag());
               
               if (filter != null) {
            	   // Both filter extras are sent together, with the mode sent by its enum name.
            	   i.putExtra("event_type_filter_ids", filter.ids);
            	   i.putExtra("event_filter_type", filter.mode.name());
               }
               
               context.startActivity(i);
           }
        });

        return row;
    }

    private boolean hasData() {
        return stageData != null && stageData.stages != null;
    }
}
