/*
 * Shows the items of a NewsData as notification rows. Each row has a relative time, the HTML
 * message with tappable web links, and an icon and label chosen by the item's feedId. Tapping the
 * row or any of its views opens NewsDetailActivity for that item with the title hidden. Unlike
 * NewsAdapter, it keeps no read state.
 */
package com.bridania.master.social.news;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.model.News;
import com.bridania.master.util.TimeUtils;
import com.bridania.master.view.FestImageView;

import org.ocpsoft.prettytime.PrettyTime;

import java.util.Calendar;

public final class NotificationAdapter extends BaseAdapter{

	private NewsAdapter.NewsData data;
	private LayoutInflater inflater;
	/**
	 * Feed id of on-site alerts, read once from the account preferences when the adapter is built.
	 */
	private long onSiteId;
	/**
	 * Holds AppPreferences' unset value, so the experience branch matches only items whose feedId
	 * equals that value.
	 */
	private long experienceId;
	private PrettyTime timeFormatter;

	public NotificationAdapter(Context context, NewsAdapter.NewsData data){

		this.inflater = LayoutInflater.from(context);
		this.data = data;

		this.onSiteId = com.bridania.master.config.PrefsRegistry.getAccountPrefs().getOnsiteFeedTypeId();
		experienceId = com.bridania.master.config.AppPreferences.getUnsetValue();

		this.timeFormatter = new PrettyTime();

	}

	private final class NotificationHolder{

		public final FestImageView icon;
		public final TextView titleView;
		public final TextView timeView;
		public final TextView messageView;

		public NotificationHolder(View view){

			this.icon = (FestImageView) view.findViewById(R.id.notifications_icon);
			this.titleView = (TextView) view.findViewById(R.id.notifications_title);
	    	this.messageView = (TextView) view.findViewById(R.id.notifications_msg);
			this.timeView = (TextView) view.findViewById(R.id.notifications_time);

		}

	}

	@Override
	public int getCount() {
		return data.items.size();
	}

	@Override
	public Object getItem(int pos) {
		return data.items.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		News news = data.items.get(pos);
		return news.getItemId();
	}

	@Override
	public View getView(int pos, View view, ViewGroup parent) {

		NotificationHolder holder;
		if(view == null){
			view = inflater.inflate(R.layout.notification_item, null);
			holder = new NotificationHolder(view);
			// The holder goes in the view's plain tag here, unlike NewsAdapter's keyed tag.
			view.setTag(holder);

		}else{
			holder = (NotificationHolder) view.getTag();
		}

		final News news = data.items.get(pos);

		Calendar calendar = Calendar.getInstance();
		// Converted in seconds, then scaled to milliseconds
		long time = TimeUtils.userToFestivalTime(news.createdDate) * 1000L;

		calendar.setTimeInMillis(time);


		holder.timeView.setText(this.timeFormatter.format(calendar.getTime()));

		// Linkify turns web URLs in the converted text into URL spans. LinkMovementMethod makes
		// those spans respond to taps, and BufferType.SPANNABLE keeps the spans when the text is
		// set.
		SpannableString s = new SpannableString(Html.fromHtml(news.text));
		Linkify.addLinks(s, Linkify.WEB_URLS);
		holder.messageView.setMovementMethod(LinkMovementMethod.getInstance());
		holder.messageView.setText(s, TextView.BufferType.SPANNABLE);

		// The on-site check runs first, so when onSiteId equals experienceId an item is labelled
		// "ON-SITE ALERT".
		if(news.feedId == this.onSiteId){
			holder.icon.setImageResource(R.drawable.notifications_onsite_ic);

			holder.titleView.setText("ON-SITE ALERT");

		} else if (news.feedId == this.experienceId) {
			holder.icon.setImageResource(R.drawable.notifications_onsite_ic);
			holder.titleView.setText("EXPERIENCE NOTIFICATION");
		}
		else{
			holder.icon.setImageResource(R.drawable.notifications_push_ic);
			holder.titleView.setText("PUSH NOTIFICATION");
		}

		// Captured as a final value. The listener is rebuilt on every bind, so a recycled row
		// always opens the item it currently shows.
		final long newsId = news.getItemId();

		View.OnClickListener listener = new View.OnClickListener(){

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(v.getContext(), NewsDetailActivity.class);
				intent.putExtra("OpenNewsItemById", newsId);
				intent.putExtra("showTitle", false);
				v.getContext().startActivity(intent);

			}

		};

		// The same listener is set on the row and on each child view, so a tap on any of them
		// opens the detail screen.
		view.setOnClickListener(listener);
		holder.timeView.setOnClickListener(listener);
		holder.messageView.setOnClickListener(listener);
		holder.icon.setOnClickListener(listener);
		holder.titleView.setOnClickListener(listener);


		return view;
	}


}
