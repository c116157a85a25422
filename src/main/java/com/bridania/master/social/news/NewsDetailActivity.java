/*
 * Hosts one news detail fragment, chosen from the news item's feed. onCreate copies the launching
 * intent's extras into a bundle, looks the item up in ModelCore, and adds either
 * GarmevelNewsDetailFragment or NewsDetailFragment with that bundle. createIntent builds the entry
 * intent used for push notifications. The up button and back key either finish normally or restart
 * from the splash launch intent, depending on a resource flag and on whether the push launched the
 * app.
 */
package com.bridania.master.social.news;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import com.bridania.master.R;
import com.bridania.master.SplashAppActivity;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.model.News;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;

public class NewsDetailActivity extends BaseActivity {
	
	public static final String TAG = NewsDetailActivity.class.getSimpleName();
	
	private News newsItem;
	private long newsId;
    private int pushNotificationId;
    private Long pushDate;
    private String pushMessage;
    private String contentType;
    private String contentUrl;
    private boolean pushLaunchedApp = true;
    private boolean fromNotification = false;
    private boolean showTitle = true;
    
    
    /**
     * No OpenNewsItemById extra is set here, so onCreate falls back to -2 for the id, and
     * showTitle is forced to false.
     */
    public static Intent createIntent(Context context, int pushNotificationId, long pushDate, String pushMessage, boolean pushLaunchedApp) {
		Intent intent = new Intent(context, NewsDetailActivity.class);
		intent.putExtra("push_notification_id", pushNotificationId);
		intent.putExtra("push_date", pushDate);
		intent.putExtra("push_message", pushMessage);
		intent.putExtra("push_launched_app", pushLaunchedApp);
		intent.putExtra("showTitle", false);
		return intent;
	}
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setDrawersEnabled(false);
		Intent i = getIntent();
		
		// get news id
		newsId = i.getLongExtra("OpenNewsItemById", -2);

		// check whether to show the title or not
		showTitle = i.getBooleanExtra("showTitle", true);
		
		// check to see if opened from a notification
		fromNotification = i.getBooleanExtra("from_notification", false);
		
		// A missing push date becomes -1, the value NewsDetailFragment treats as having no push to
		// show.
		pushDate = i.getLongExtra("push_date", -1);
		pushMessage = i.getStringExtra("push_message");
		// A missing push_launched_app extra reads as false, which makes onBackPressed route to the
		// splash activity.
		pushLaunchedApp = i.getBooleanExtra("push_launched_app", false);
		pushNotificationId = i.getIntExtra("push_notification_id", 0);
		
		contentType = i.getStringExtra("garmevel_content_type");
		contentUrl = i.getStringExtra("garmevel_content_url");
		
		// Every extra is repeated under the same key so either fragment can read its arguments
		// without the intent.
		Bundle b = new Bundle();
		b.putLong("OpenNewsItemById", newsId);
		b.putBoolean("from_notification",fromNotification);
		b.putBoolean("showTitle",showTitle);
		b.putLong("push_date", pushDate);
		b.putString("push_message", pushMessage);
		b.putBoolean("push_launched_app", pushLaunchedApp);
		b.putInt("push_notification_id", pushNotificationId);
		b.putString("garmevel_content_type", contentType);
		b.putString("garmevel_content_url", contentUrl);
		
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		
		// create fragment
		try {
	        newsItem = (News) ModelCore.getInstance().getModel(Model.ModelType.NEWS, newsId, true);
        } catch (Exception e) {
        	// A lookup failure still adds NewsDetailFragment, which can fall back to showing the
        	// push message from the bundle.
        	ft.add(R.id.content_frame, Fragment.instantiate(NewsDetailActivity.this, NewsDetailFragment.class.getName(), b));
        }
		
		// If the lookup returns null without throwing, no fragment is added at all.
		if (newsItem != null) {
			// Items whose feedId equals the account's unset value get the Garmevel layout; all
			// others get the WebView layout.
			if (newsItem.feedId == PrefsRegistry.getAccountPrefs().getUnsetValue()) {
				ft.add(R.id.content_frame, Fragment.instantiate(NewsDetailActivity.this, GarmevelNewsDetailFragment.class.getName(), b));
			} else {
				ft.add(R.id.content_frame, Fragment.instantiate(NewsDetailActivity.this, NewsDetailFragment.class.getName(), b));
			}
		}
		
		// On recreation the fragment manager restores the earlier fragment, so committing again
		// would add a second copy; the transaction is then left uncommitted.
		if (savedInstanceState == null) {
			ft.commit();
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();

		if (id == android.R.id.home) {
			// With the flag set, up restarts the app from the splash launch intent instead of just
			// closing this screen.
			if (PrefsRegistry.getAccountPrefs().getResBoolean(R.bool.AP_PUSH_BACK_BUTTON_SPLASH)) {
				startActivity(SplashAppActivity.resolveLaunchIntent(this, new Intent()));
			} else {
				finish();
			}
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onBackPressed() {
		// False here means this activity was not opened from an already running app, so back goes
		// to the splash launch intent rather than leaving an empty task.
		if(!pushLaunchedApp) {
			startActivity(SplashAppActivity.resolveLaunchIntent(this, new Intent()));
		} else {
			super.onBackPressed();
		}
	}
}
