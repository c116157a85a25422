/*
 * Lists news items under a header that shows a title and today's date, loading the data through
 * ModelCore. onResume calls loadAsync with this fragment as the link, and getParent, reached
 * through attachChild, builds a NewsData from the database. detachChild receives that node, hides
 * the progress bar and installs a NewsAdapter. onPause saves the first visible row under TAG in
 * the account preferences, and detachChild scrolls back to it. Clicking an item opens
 * NewsDetailActivity and marks the item read in NEWS_PREFS, which NewsAdapter uses to highlight
 * read rows.
 */
package com.bridania.master.social.news;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsTracker;
import com.bridania.master.base.BaseListFragment;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.model.DatabaseQueries;
import com.bridania.master.model.News;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.cache.ModelNode;
import com.bridania.master.util.AppUtils;
import com.bridania.master.util.TimeUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class OfficialNewsFragment extends BaseListFragment implements ModelNode.ModelNodeLink {

	public static final String TAG = OfficialNewsFragment.class.getSimpleName();

	private LinearLayout emptyLayout;
	private ProgressBar progressBar;
	/**
	 * Set once data has arrived, so a recreated view does not show the progress bar again.
	 */
	private boolean dataLoaded = false;
	protected TextView headerTitle;
	protected TextView headerDetail;
	public SharedPreferences prefs;
	private View headerView;
	private NewsAdapter newsAdapter;

	public OfficialNewsFragment(){

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {

		// Inflated without a parent; onViewCreated attaches it to the list as a header.
		headerView = inflater.inflate(R.layout.news_header, null);

		View view = inflater.inflate(
				R.layout.news_activity, container,
				false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		emptyLayout = (LinearLayout) view.findViewById(R.id.empty_layout);
		progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
		if (!dataLoaded) {
			progressBar.setVisibility(View.VISIBLE);
		}

		prefs = getActivity().getSharedPreferences("NEWS_PREFS", Context.MODE_PRIVATE);

		// Detach the current adapter so the header view can be added, then restore it
		ListAdapter listAdapter = null;
		if(getListAdapter() != null){
			listAdapter = getListAdapter();
			setListAdapter((ListAdapter)null);
		}

        String newsTitle;
        // Unless the account asks for a custom title, the festival year and a postfix are appended
        // to the base title, joined by single spaces.
        if (!PrefsRegistry.getAccountPrefs().getResBoolean(R.bool.AP_CUSTOM_NEWS_OVERLAY_TITLE)) {
            newsTitle = getString(R.string.news_header_title) + " " + AppUtils.formatYear(TimeUtils.getFestivalTime()) + " " + getString(R.string.news_header_title_postfix);
        }
        else {
            newsTitle = getString(R.string.news_header_title);
        }

        // The current time in milliseconds is divided by 1000, because formatLongDate takes
        // seconds.
        String newsDate = AppUtils.formatLongDate(System.currentTimeMillis() / 1000);

        headerTitle = (TextView) headerView.findViewById(R.id.header_title_text);
        headerTitle.setText(newsTitle);
        headerDetail = (TextView) headerView.findViewById(R.id.header_detail_text);
        headerDetail.setText(newsDate);
        // Added as not selectable, so taps on the header never reach onListItemClick. The header
        // still takes position 0 and moves every item down by one.
        getListView().addHeaderView(headerView, null, false);

        // The empty view carries its own copy of the header and gets the same texts, so they show
        // when there are no items. From here on the header fields point at the empty view's text
        // views.
        headerTitle = (TextView) getListView().getEmptyView().findViewById(R.id.header_title_text);
        headerTitle.setText(newsTitle);
        headerDetail = (TextView) getListView().getEmptyView().findViewById(R.id.header_detail_text);
        headerDetail.setText(newsDate);


		if(listAdapter != null){
			setListAdapter(listAdapter);
		}
	}


	@Override
	public void onPause(){
		super.onPause();
		// The saved index includes the header row, which is position 0.
		final int index = getListView().getFirstVisiblePosition();
		com.bridania.master.config.PrefsRegistry.getAccountPrefs().setCheckInCount(index, TAG);
	}

	@Override
	public void onResume(){

		// Redraws the current rows right away, so read markers set on the detail screen appear
		// before the reload finishes.
		if (this.newsAdapter != null) {
			this.newsAdapter.notifyDataSetChanged();
		}

		// Starts the reload. The result arrives in detachChild, which replaces the adapter.
		ModelCore.getInstance().loadAsync(TAG, this);

		super.onResume();

		AnalyticsTracker.trackScreen(getActivity(), "News & Social: News");

	}

	protected static String getLogTag(){
		return TAG;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position,
			long id) {

		Intent i = new Intent(getActivity(), NewsDetailActivity.class);
		// id is the adapter's item id, which is the news id from NewsAdapter.getItemId, not the
		// row position that the header shifts.
		i.putExtra("OpenNewsItemById", id);
		startActivity(i);


		// commit writes the flag synchronously. NewsAdapter reads the same "news_id_" key on the
		// next bind.
		this.prefs.edit().putBoolean("news_id_" + id, true).commit();

	}

	@Override
	public ModelNode getParent(){

		ModelCore core = ModelCore.getInstance();

		NewsAdapter.NewsData data =
				new NewsAdapter.NewsData();

		// Each id is loaded as a News model; ids whose load throws are skipped.
		List<Long> newsIds = DatabaseQueries.getNewsIds();

		// Only items whose feedId equals this account preference value are kept.
		long feedId = PrefsRegistry.getAccountPrefs().getLastPollTime();
		for(long newsId : newsIds){

			try{
				News news = (News) core.getModel(Model.ModelType.NEWS, newsId, true);

				if(Long.valueOf(news.feedId).equals(feedId)){
					data.items.add(news);
				}
			}
			catch(Exception e){ }
		}

		// Newest first
		Collections.sort(data.items, new Comparator<News>(){

			@Override
			public int compare(News lhs, News rhs) {
				// Sorts by createdDate, highest first. For example, compare(lhs=100, rhs=200)
				// returns 100, which is positive, so the item created at 200 comes first.
				return (int)(rhs.createdDate - lhs.createdDate);
			}

		});

		return data;
	}

	@Override
	public ModelNode attachChild(ModelNode m) {
		// Builds a new node on every call rather than using m.
		return getParent();
	}

	@Override
	public void detachChild(ModelNode m) {

		// getActivity returns null once the fragment has left its activity. In that case the
		// result is dropped and the views are left as they are.
		if(this.getActivity() != null){
			progressBar.setVisibility(View.GONE);
			dataLoaded = true;

			NewsAdapter.NewsData data =
					(NewsAdapter.NewsData)m;

			if (data.items.size() == 0) {
				emptyLayout.setVisibility(View.VISIBLE);
			}

			this.newsAdapter = new NewsAdapter(this.getActivity(), data);

			setListAdapter(this.newsAdapter);

			// Posting the scroll delays it until the new adapter has been laid out. If the list's
			// content view is gone by then, getListView throws IllegalStateException, which is
			// logged.
			if(com.bridania.master.config.PrefsRegistry.getAccountPrefs().hasCheckIn(TAG)){
				new Handler().post(new Runnable(){

					@Override
					public void run() {
						final int index = PrefsRegistry.getAccountPrefs().getCheckInCount(getLogTag());
						try{
							getListView().setSelectionFromTop(index, 0);
						}
						catch(IllegalStateException e){
							Log.e(TAG, "Unable to restore list position.");
						}
					}

				});
			}
		}

	}

}
