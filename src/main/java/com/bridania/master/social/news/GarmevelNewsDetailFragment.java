/*
 * Shows a single news item whose attached content is a video, an image or a web link.
 * onViewCreated reads the item id from its arguments, looks the item up in ModelCore, fills the
 * date, title and message views, and then makes visible only the view that matches the item's
 * content type. If the lookup throws or yields null, nothing is filled in and the inflated layout
 * is shown as is.
 */
package com.bridania.master.social.news;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.bridania.master.R;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.model.News;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.util.AppUtils;
import com.bridania.master.util.AppUtils.CachedImageTask;
import com.bridania.master.view.FestButton;
import com.bridania.master.view.FestImageView;
import com.bridania.master.view.FestTextView;

public class GarmevelNewsDetailFragment extends BaseFragment{
	
	public static final String TAG = GarmevelNewsDetailFragment.class.getSimpleName();
	private News newsItem;
	private long newsId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.garmevel_news_detail_fragment, container, false);
	}
	
	@Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
	   
	   // The id comes from the OpenNewsItemById entry that NewsDetailActivity puts in the
	   // fragment's bundle.
	   newsId = getArguments().getLong("OpenNewsItemById");
		
		try {
	        // Any failure is swallowed so that the null check below is the one place deciding
	        // whether to show content.
	        newsItem = (News) ModelCore.getInstance().getModel(Model.ModelType.NEWS, newsId, true);
        } catch (Exception e) {
        	// do nothing, null is handled below
        }
		
		if (newsItem != null) {
			long date = newsItem.createdDate;
			String title = newsItem.title;
			String message = newsItem.text;
			String garmevelContentType = newsItem.garmevelContentType;
			final String garmevelContentUrl = newsItem.garmevelContentUrl;
			
			// Display the News information
			FestTextView dateView = (FestTextView) getView().findViewById(R.id.garmevel_news_detail_date_created_view);
			// Weekday and month-day are both formatted from the same createdDate and joined with
			// one space.
			String dateText = AppUtils.formatWeekdayFull(date) + " " + AppUtils.formatMonthDay(date);
			dateView.setText(dateText);

			FestTextView titleView = (FestTextView) getView().findViewById(R.id.garmevel_news_detail_title_view);
			titleView.setText(title);

			FestTextView messageView = (FestTextView) getView().findViewById(R.id.garmevel_news_detail_message_view);
			messageView.setText(message);
			
			// Display the Garmevel content, depending on which content type
			if (garmevelContentType.equals("video")) {
				FrameLayout videoFrameLayout = (FrameLayout) getView().findViewById(R.id.garmevel_news_detail_video_view_frame_layout);
				final VideoView videoView = (VideoView) getView().findViewById(R.id.garmevel_news_detail_video_view);
				videoView.setVisibility(View.VISIBLE);
				final ProgressBar progressBar = (ProgressBar) videoFrameLayout.findViewById(R.id.garmevel_news_detail_progress_spinner);
				// The spinner stays up until the player reports it is prepared; onPrepared then
				// hides it and starts playback, so the video plays without a tap once it is ready.
				progressBar.setVisibility(View.VISIBLE);
				MediaController mc = new MediaController(getActivity());
				mc.setAnchorView(videoView);
				videoView.setMediaController(mc);
				videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					
					@Override
					public void onPrepared(MediaPlayer mp) {
						progressBar.setVisibility(View.GONE);
					    videoView.start();
					}
				});
				videoView.setVideoURI(Uri.parse(garmevelContentUrl));
			} else if (garmevelContentType.equals("image")) {
				FestImageView imageView = (FestImageView) getView().findViewById(R.id.garmevel_news_detail_image_view);
				// The cache key is built from the creation time, so an item created at 1700 uses
				// key garmevel_image1700, and two items with the same createdDate share one cached
				// image.
				CachedImageTask task = new CachedImageTask(garmevelContentUrl, "garmevel_image" + date, imageView);
				AppUtils.executeAsyncTask(task);
				imageView.setVisibility(View.VISIBLE);
			} else if (garmevelContentType.equals("web")) {
				FestButton button = (FestButton) getView().findViewById(R.id.garmevel_news_detail_web_button);
				// The link opens in whatever app handles ACTION_VIEW for the URL, not inside this
				// fragment.
				button.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(garmevelContentUrl));
						startActivity(i);
					}
				});
				button.setVisibility(View.VISIBLE);
			}
		}
   }
}
