/*
 * Binds a NewsData list to news_item rows for a ListView, one News per row. Each row shows a
 * relative time, the title, a plain-text excerpt of at most 200 characters and a read marker. Read
 * state comes from the NEWS_PREFS SharedPreferences under the key "news_id_<item id>", which
 * OfficialNewsFragment sets when an item is clicked. The bound News is also tagged onto the info
 * area and the share button under itemTagKey, so a click handler can get it back from the view.
 */
package com.bridania.master.social.news;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.adapter.ListBaseAdapter;
import com.bridania.master.model.News;
import com.bridania.master.modelcore.cache.ModelNode;
import com.bridania.master.util.TimeUtils;

import org.ocpsoft.prettytime.PrettyTime;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class NewsAdapter extends ListBaseAdapter {

	private NewsData data;
	private LayoutInflater inflater;

	/**
	 * Read flags keyed "news_id_" plus the item id; this adapter only reads them.
	 */
	private SharedPreferences prefs;
	/**
	 * Public so click handlers can read the bound News with getTag(itemTagKey) on the info
	 * container or the share button.
	 */
	public final static int itemTagKey = R.id.NEWS_ITEM;
	/**
	 * A keyed tag, which leaves the row's plain tag free.
	 */
	private final static int holderTagKey = R.id.NEWS_HOLDER;
	private PrettyTime timeFormatter;
	private Context context;

	public NewsAdapter(Context context, NewsData data){

		this.data = data;
		this.context = context;

		this.prefs = context.getSharedPreferences("NEWS_PREFS", Context.MODE_PRIVATE);


		this.inflater = LayoutInflater.from(context);
		this.timeFormatter = new PrettyTime();
	}

	private final class NewsItemHolder{

		public final ImageView shareButton;
		public final ViewGroup infoContainer;
		public final TextView titleView;
		public final TextView textView;
		public final TextView timeView;
		public final ImageView readIcon;

		public NewsItemHolder(View view){
			this.infoContainer = (ViewGroup) view.findViewById(R.id.news_info_container);
			this.shareButton = (ImageView) view.findViewById(R.id.news_share);
			this.titleView = (TextView) view.findViewById(R.id.news_item_title);
			this.timeView = (TextView) view.findViewById(R.id.news_time_text);
			this.textView = (TextView) view.findViewById(R.id.news_text);
			this.readIcon = (ImageView) view.findViewById(R.id.news_read);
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
		// Row ids are news ids, so ListView click callbacks receive the news id rather than a
		// position.
		return news.getItemId();
	}


	@Override
	public View getView(int pos, View view, ViewGroup parent) {

		NewsItemHolder holder;
		// Recycled rows reuse the holder stored under holderTagKey. New rows are inflated without
		// a parent and get a new holder.
		if(view == null){
			view = inflater.inflate(R.layout.news_item, null);
			holder = new NewsItemHolder(view);
			view.setTag(holderTagKey, holder);
		}else{
			holder = (NewsItemHolder) view.getTag(holderTagKey);
		}


		News news = data.items.get(pos);
		long id = news.getItemId();

		Calendar calendar = Calendar.getInstance();
		// createdDate is in seconds; it is converted to festival time, then scaled to milliseconds.
		long time = TimeUtils.userToFestivalTime(news.createdDate) * 1000L;

		calendar.setTime(new Date(time));

		holder.timeView.setText(this.timeFormatter.format(calendar.getTime()));
		holder.titleView.setText(news.title);

		// Html.fromHtml parses the markup and toString drops the styling. Newlines, non-breaking
		// spaces and the object replacement character that stands in for images all become plain
		// spaces, and the result is trimmed.
		String text = Html.fromHtml(news.text).toString().replace('\n', ' ').replace('\u00A0',' ').replace('\uFFFC',' ').trim();
		// Caps the excerpt at 200 characters. A 250-character text becomes its first 197
		// characters plus "...", which is exactly 200. A text of exactly 200 characters is left
		// whole.
		if(text.length() > 200){
			text = text.substring(0, 197);
			text += "...";
		}

		holder.textView.setText(text);

		holder.infoContainer.setTag(itemTagKey, news);
		holder.shareButton.setTag(itemTagKey, news);


		// Both branches set the background and the icon visibility, because a recycled row may
		// still show the previous item's state.
		if(prefs.getBoolean("news_id_" + id, false)){
			view.setBackgroundColor(context.getResources().getColor(R.color.news_bg_s));
			holder.readIcon.setVisibility(View.VISIBLE);
		}else{
			view.setBackgroundResource(R.drawable.news_item_selector);
			holder.readIcon.setVisibility(View.GONE);
		}

		return view;

	}


	public static final class NewsData implements ModelNode{

		/**
		 * The list the adapters display; its order is the display order.
		 */
		public final List<News> items = new ArrayList<News>();
		public final Map<Long, String> textById = new HashMap<Long, String>();

	}
}
