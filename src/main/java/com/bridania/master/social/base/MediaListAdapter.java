/*
 * Supplies rows for a media list. getView inflates a media_list_item row or reuses a recycled one,
 * keeps its child views in a ViewHolder stored as the row's tag, and puts any flipper back on its
 * first child. It then passes the row to the subclass's bindView to fill in the data.
 */
package com.bridania.master.social.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bridania.master.R;

public abstract class MediaListAdapter extends BaseAdapter {

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so an id only matches its item while the list order is
		// unchanged.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v;
		ViewHolder holder;

		if(convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			v = inflater.inflate(R.layout.media_list_item, parent, false);
			holder = new ViewHolder(v);
			v.setTag(holder);
		} else {
			v = convertView;
			holder = (ViewHolder) v.getTag();
		}

		// A recycled row may still show a later flipper child from its previous item. Clearing the
		// animations first makes the reset to child 0 instant rather than animated.
		if(holder.flipper != null && holder.flipper.getDisplayedChild() != 0) {
			holder.flipper.setInAnimation(null);
			holder.flipper.setOutAnimation(null);
			holder.flipper.setDisplayedChild(0);
		}

		// isNew is true only for a freshly inflated row, so bindView can limit one-time setup to
		// that case.
		bindView(position, v, holder, convertView == null);

		return v;
	}

    public abstract void bindView(int position, View view, ViewHolder holder, boolean isNew);

	public static final class ViewHolder {
		public ViewFlipper flipper;
		public TextView username;
		public TextView created;
		public ImageView thumbnail;
		public TextView status;
		public ImageView picture;

		public ViewHolder(View v) {
			flipper = (ViewFlipper) v.findViewById(R.id.media_viewflipper);
			username = (TextView) v.findViewById(R.id.media_username);
			created = (TextView) v.findViewById(R.id.media_created);
			thumbnail = (ImageView) v.findViewById(R.id.media_thumbnail);
			status = (TextView) v.findViewById(R.id.media_status);
			picture = (ImageView) v.findViewById(R.id.media_picture);
		}
	}
}
