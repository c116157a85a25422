/*
 * Renders one news item, or the text of a push notification, as generated HTML in a WebView.
 * onViewCreated reads the bundle NewsDetailActivity builds, looks up the item, and passes its
 * date, title and text to loadContent. If that throws, the push date and message from the bundle
 * are shown instead and the matching notification is cancelled; with neither available the host
 * activity is finished. loadContent assembles a styled HTML page, runs Linkify passes over it and
 * loads the result into the WebView.
 */
package com.bridania.master.social.news;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.util.Linkify;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsTracker;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.model.News;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.util.AppUtils;

/**
 * Fragment that displays a single News item in a WebView.
 */
public class NewsDetailFragment extends BaseFragment {
	
	public static final String TAG = NewsDetailFragment.class.getSimpleName();
	
	private News newsItem;
    private int pushNotificationId;
    private Long pushDate;
    private String pushMessage;
    private long newsId;
    private LinearLayout parentLayout;
    private boolean pushLaunchedApp = true;
    private boolean fromNotification = false;
    private boolean showTitle = true;
    int layoutWidth;
    private WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.news_detail_activity, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        webView = (WebView) view.findViewById(R.id.news_detail_webview);
        parentLayout = (LinearLayout) view.findViewById(R.id.news_parent_layout);
        layoutWidth = parentLayout.getWidth();

        // SINGLE_COLUMN asks the WebView to fit the content to the view width so the text does not
        // need sideways scrolling.
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setJavaScriptEnabled(true);
        
        newsId = getArguments().getLong("OpenNewsItemById");

        // check to see if opened from a notification
        fromNotification = getArguments().getBoolean("from_notification");
        
        // id of the notification to cancel
 		pushNotificationId = getArguments().getInt("push_notification_id");
 		pushLaunchedApp = getArguments().getBoolean("push_launched_app");

 		// Bundle.getLong gives 0 when the key is absent; NewsDetailActivity always supplies it,
 		// using -1 when its intent had no push date.
 		pushDate = getArguments().getLong("push_date");
 		
 		showTitle = getArguments().getBoolean("showTitle");
 		
 		pushMessage = getArguments().getString("push_message");
        
        try {
            newsItem = (News) ModelCore.getInstance().getModel(Model.ModelType.NEWS, newsId, true);
            
            // A null item throws here on field access, which sends control to the push fallback
            // below, just as a lookup failure does.
            long date = newsItem.createdDate;
            String title = newsItem.title;
            String message = newsItem.text;
            // When this is true, loadContent first converts the message to HTML with its web
            // addresses turned into links.
            boolean isFeaturedNews = newsItem.feedId == PrefsRegistry.getAccountPrefs().getNextPollTime();
            
            loadContent(date, title, message, isFeaturedNews);
            // Only notification launches are reported to analytics, labelled with the item title.
            if(fromNotification) {
            	// If this was opened from a notification, track it
            	AnalyticsTracker.trackEventWithLabel(getActivity().getApplicationContext(), getString(R.string.analytics_category_proximity), getString(R.string.analytics_action_proximity), newsItem.title);
            }
            
        } catch (Exception e) {
            // The fallback needs a real push date and a message; a date of -1 or a null message
            // leads to the error log and finishing the activity.
            if (pushDate != null && pushDate != -1 && pushMessage != null) {
            	// This was selected from a Push notification
            	AnalyticsTracker.trackEventWithLabel(getActivity().getApplicationContext(), 
            			getString(R.string.analytics_category_push_notifications), 
            			getString(R.string.analytics_action_received_push), 
            			pushMessage);
            	
            	// Load content for push notification
            	loadContent(pushDate, "Push", pushMessage, true);
            	
            	// find notification and remove it since they've clicked it on the phone now
                 int id = pushNotificationId;   
                 // Cancelling by the id from the bundle removes the tapped notification from the
                 // status bar.
                 final NotificationManager mgr = (NotificationManager)getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                 mgr.cancel(id);
            } else {
                Log.e(TAG, "Null News model returned from id " + newsId, e);
                getActivity().finish();
            }
        }
    }

    /**
     * Builds the page in order: XML header, style block, title container holding the formatted
     * date and title, the message, closing tags and an empty news_content block. isFeaturedNews
     * decides whether the message is turned into HTML with web links before being added. The
     * finished string is loaded as UTF-8 HTML with no base URL.
     */
    private void loadContent(long date, String title, String message, boolean isFeaturedNews) {
        StringBuilder htmlBuilder = new StringBuilder();
        
        htmlBuilder.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
        
        htmlBuilder.append("<style>\n" +
        		"body {\n" +
        		"margin: 0 20px;\n" +
        		"background: url(blank) repeat-y;\n" +
        		"}\n" +
        		"\n" +
        		".news_title {\n" +
        		"color: #333;\n" +
        		"font-family: serif, times,  georgia;\n" +
        		"font-weight: bold;\n" +
        		"font-size:1.2em;\n" +
        		"width:15em;\n" +
        		"padding:.3em 0;\n" +
        		"border-top: 1px solid #d3d3d3;\n" +
        		"line-height: 1.2em;\n" +
        		"}\n" +
        		".newstitle_cont {\n" +
        		"margin:.8em 0 .3em 0;\n" +
        		"overflow:visible;\n" +
        		"position:relative;\n" +
        		"}\n" +
        		".date {\n" +
        		"color:#333;\n" +
        		"font-size:.6em;\n" +
        		"text-transform:uppercase;\n" +
        		"font-family:arial,helvetica;\n" +
        		"margin:0;\n" +
        		"padding: 8px 0 10px 0;\n" +
        		"z-index:100;\n" +
        		"display: inline-block;\n" +
        		"}\n" +
        		".time {\n" +
        		"color:#333;\n" +
        		"font-size:.6em;\n" +
        		"text-transform:uppercase;\n" +
        		"font-family:arial,helvetica;\n" +
        		"margin:0;\n" +
        		"padding: 8px 0 10px 0;\n" +
        		"z-index:100;\n" +
        		"display: inline-block;\n" +
        		"float: right;\n" +
        		"}\n" +
        		".category {\n" +
        		"color:#333;\n" +
        		"font-size:.9em;\n" +
        		"font-family:arial,helvetica;\n" +
        		"margin:0;\n" +
        		"padding: 0 0 5px 0;\n" +
        		"z-index:100;\n" +
        		"font-style: italic;\n" +
        		"font-weight: bold;\n" +
        		"display: inline-block;\n" +
        		"}\n" +
        		".news_content {\n" +
        		"color: #888;\n" +
        		"font-size:1.2em;\n" +
        		"margin: .5em 0;\n" +
        		"padding:0 0 .7em;\n" +
        		"}\n" +
        		"</style>\n\n" +
        		"<div class='newstitle_cont'>\n");
        
        // .postmeta
        htmlBuilder.append("<span class='postmeta'>").append(AppUtils.formatWeekdayFull(date)).append(" ").append(AppUtils.formatMonthDay(date)).append("</span>\n");
        
        // The title is appended unchanged, so any markup in it is rendered by the WebView.
        htmlBuilder.append("<div class='news_title'>");
        htmlBuilder.append(title);
        htmlBuilder.append("</div>\n");
        
        htmlBuilder.append("</div>");	// .newstitle_cont
        
        // Linkify marks web URLs as spans and Html.toHtml turns those spans into anchor tags, so a
        // featured message is already HTML before the entity step.
        if(isFeaturedNews) {
   		 SpannableString s = new SpannableString(message);
   		 Linkify.addLinks(s, Linkify.WEB_URLS);
   		 message = Html.toHtml(s);
        }
	   
   		 // Featured and plain messages alike pass through toHtmlEntities before joining the page.
   		 htmlBuilder.append(AppUtils.toHtmlEntities(message));
        
        // .news_content
        htmlBuilder.append("</div>\n</div>\n" +
        		"<div class='news_content'>");
        
        // Close .news_content
        htmlBuilder.append("</div>");
        
        SpannableString s = new SpannableString(htmlBuilder.toString());
        Linkify.MatchFilter matchFilter = new Linkify.MatchFilter() {
            public final boolean acceptMatch(CharSequence s, int start, int end) {
            	return (start < 9 || 
                        (
                            !s.subSequence(start-9,start-1).toString().equalsIgnoreCase("<a href="))
                        );
            }
        };
        Linkify.addLinks(s, Patterns.WEB_URL, "http://...", matchFilter, null);
        
        String newContents = s.toString();
        
        /*
         * Now we will handle email, phone and map links
         */
         s = new SpannableString(newContents);
		 // A second pass covers e-mail addresses, phone numbers and map addresses after web URLs
		 // have been handled.
		 Linkify.addLinks(s, Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS | Linkify.MAP_ADDRESSES);
		 newContents = s.toString();

         webView.loadDataWithBaseURL(null, newContents, "text/html", "utf-8", null);
    }
}
