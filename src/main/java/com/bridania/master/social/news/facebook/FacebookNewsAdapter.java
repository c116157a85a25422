/*
 * Binds a list of FacebookPost objects to list rows, filling each row with the author name, a
 * relative creation time, the message and an optional picture. The list is stored by reference, so
 * later changes to it change the count and rows this adapter reports.
 */
package com.bridania.master.social.news.facebook;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.model.FacebookPost;
import com.bridania.master.social.base.MediaListAdapter;
import com.bridania.master.util.ImageLoader;

import java.util.Date;
import java.util.List;

public final class FacebookNewsAdapter extends MediaListAdapter {

	private List<FacebookPost> items;

	public FacebookNewsAdapter(List<FacebookPost> posts) {
		items = posts;
	}

	@Override
	public final Object getItem(int position) {
		return getPost(position);
	}

	@Override
	public final int getCount() {
		return items.size();
	}

	private FacebookPost getPost(int position) {
		return items.get(position);
	}

	@Override
	public final void bindView(int position, View convertView, ViewHolder holder, boolean isDefaultTextNeeded) {
		if (isDefaultTextNeeded) {
			// The default thumbnail is set only when the caller asks for it; otherwise the
			// thumbnail is left as it is.
			holder.thumbnail.setImageResource(R.drawable.list_view_default_ic);
		}
		FacebookPost post = getPost(position);

        holder.username.setText(post.authorName);
        TextView created = holder.created;
        created.setText(createdTimeString(post.createdTime, convertView.getContext()));
        holder.status.setText(post.message);
        // Clearing the picture first means a reused holder never keeps the previous post's image
        // when this post has no picture URL.
        holder.picture.setImageBitmap(null);

		if (!TextUtils.isEmpty(post.picture)) {
			ImageLoader.loadImage(holder.picture.getContext(), post.picture, holder.picture);
		}
	}

	/**
	 * Builds a relative-age label from chained rounded-up minutes, hours and days, using the
	 * largest unit whose count exceeds one.
	 */
	private static String createdTimeString(Date date, Context context) {
        Date tempCal = new Date(System.currentTimeMillis());
        long now = tempCal.getTime();
        long timeDiff =  now - date.getTime();
        // Each unit is rounded up from the one before it, so 90 seconds gives 2 minutes, 1 hour
        // and 1 day, which returns "2" plus the minutes-ago text. 30 seconds gives 1 minute, so it
        // returns the moments-ago text. 25 hours gives 25 hours and 2 days, which returns the
        // days-ago text.
        double minutesDiff = Math.ceil(timeDiff / 1000.0 / 60.0);
        double hoursDiff = Math.ceil(minutesDiff / 60.0);
        double daysDiff = Math.ceil(hoursDiff / 24.0);

        if(daysDiff > 1) {
            return (long)daysDiff + " " + context.getString(R.string.utils_days_ago);
        }

        if(hoursDiff > 1) {
            return (long)hoursDiff + " " + context.getString(R.string.utils_hours_ago);
        }

        if(minutesDiff > 1) {
            return (long)minutesDiff + " " + context.getString(R.string.utils_minutes_ago);
        }

        return context.getString(R.string.utils_moments_ago);
	}
}
