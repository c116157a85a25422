/*
 * Binds review records from a ReviewList to list rows, one row per record in list order. Each row
 * shows the trimmed title, hidden when it reads as the text null, and the trimmed body text. It
 * also shows a short date and a star rating taken from the record's sort order, on a background
 * that alternates between two grays.
 */
package com.bridania.master.profile;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.model.RecordInfo;
import com.bridania.master.retail.RatingHolder;
import com.bridania.master.util.AppUtils;

public class ReviewAdapter extends BaseAdapter {

	private static final String TAG = ReviewAdapter.class.getSimpleName();


	private ReviewList reviews;

	@Override
	public Object getItem(int position) {
		return getReview(position);
	}

	/**
	 * The ReviewList is kept by reference, so changes to its reviews show up at the next getCount
	 * or getView call.
	 */
	public ReviewAdapter(ReviewList dealList) {

		reviews = dealList;

	}

	@Override
	public int getCount() {
		return reviews.reviews.size();
	}

	private RecordInfo getReview(int position) {
		return reviews.reviews.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids come from each record's own item id, not from its position.
		return getReview(position).getItemId();
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		if (view == null)
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vendor_detail_review_item, null);

		if (reviews != null && reviews.reviews.size() != 0) {

			RecordInfo reviews = getReview(position);

			// A fresh holder is looked up on every call, whether the view is recycled or newly
			// inflated.
			ReviewViewHolder holder = new ReviewViewHolder(view);
			view.setTag(holder);

			// Hide the title when it is missing
			if (reviews.getTitle().trim().equalsIgnoreCase("null") || reviews.getTitle().trim() == null)
				holder.titleView.setVisibility(View.GONE);
			else {
				holder.titleView.setVisibility(View.VISIBLE);
				holder.titleView.setText(reviews.getTitle().trim());
			}

			holder.textView.setText(reviews.getSubtitle().trim());
			holder.dateView.setText(AppUtils.formatShortDate(reviews.getTimestamp()));

			holder.ratingView.setRating(reviews.getSortOrder());

			// Setting background of card
			if (position % 2 == 0) {
				view.setBackgroundColor(Color.parseColor("#ECECEC"));	
			} else {
				view.setBackgroundColor(Color.parseColor("#DCDCDC"));
			}

			return view;
		}
		return null;
	}

	// view holder pattern
	private final class ReviewViewHolder {

		public TextView titleView;
		public TextView textView;
		public TextView dateView;
		public RatingHolder ratingView;

		public ReviewViewHolder(View view) {

			titleView = (TextView) view.findViewById(R.id.reviewed_title);
			textView = (TextView) view.findViewById(R.id.reviewed_text);
			dateView =  (TextView) view.findViewById(R.id.reviewed_date);
			ratingView = (RatingHolder) view.findViewById(R.id.reviewed_stars);

		}
	}
}
