/*
 * Binds a list of Filter entries to RecyclerView rows, each showing a name and a thumbnail, and
 * reports taps on a row by adapter position through OnFilterClickListener. onCreateViewHolder
 * inflates a row and wraps it in a FilterViewHolder, which looks up its two views once and
 * registers itself as the row's click handler. onBindViewHolder then fills those views for a
 * position. Position 0 is treated as the no-filter entry, which is where Filter.loadAll puts it,
 * and gets a fixed label and bundled image instead of the filter's own data.
 */
package com.bridania.master.camera;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.camera.filter.Filter;
import com.squareup.picasso.Picasso;

import java.util.List;

public class FilterAdapter extends RecyclerView.Adapter {
	private static final String TAG = FilterAdapter.class.getSimpleName();
	private List<Filter> filters;
    private Context context;

    /**
     * Receives onFilterClick from every row's holder. It must be assigned before the first tap,
     * since onClick calls it directly.
     */
    FilterAdapter.OnFilterClickListener filterClickListener;

    public interface OnFilterClickListener {
    	void onFilterClick(int position);
	}

    public FilterAdapter(Context context, List<Filter> filters) {
        this.context = context;
        this.filters = filters;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder genericHolder, int position) {
        FilterViewHolder holder = (FilterViewHolder)genericHolder;
        Filter filter = filters.get(position);
        {
            // A null entry leaves the recycled row showing whatever it was last bound to.
            if (filter != null) {
                if (position == 0) {
                    holder.nameView.setText(context.getString(R.string.camera_no_filter));
                    holder.thumbView.setImageResource(R.drawable.camera_sample_thumb);
                } else {
                    holder.nameView.setText(filter.name);
                    // Clearing the bitmap first keeps a recycled row from showing the previous
                    // filter's thumbnail while Picasso loads the new one.
                    holder.thumbView.setImageBitmap(null);
                    Picasso.with(holder.thumbView.getContext())
                        .load(filter.sampleImageUrl)
                        .into(holder.thumbView, null);
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.filter_view, parent, false);
        return new FilterViewHolder(v);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return filters.size();
    }

    public final class FilterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected TextView nameView;
        protected ImageView thumbView;

        public FilterViewHolder(View v) {
            super(v);

            nameView = (TextView) v.findViewById(R.id.filter_text);
            thumbView = (ImageView) v.findViewById(R.id.filter_image);

            v.setOnClickListener(this);
        }

		@Override
		public final void onClick(View v) {
			// getPosition gives the holder's current adapter position, which is the index into
			// filters that the listener receives.
			filterClickListener.onFilterClick(getPosition());
		}
    }
}
