/*
 * Base Android fragment for profile screens. It inflates a shared layout with a collapsing toolbar
 * header, a tab bar and a ViewFlipper that holds one content container per tab, and subclasses
 * fill the header and containers through showHeader, setTabs and the add*View helpers. The tab
 * labels read in onViewCreated also serve as view tags, which is how a tab click, selectTab and
 * showTab find both the tab's indicator views and the flipper page to display. Sharing builds text
 * from subclass hooks, shortens the share URL in a background AsyncTask and passes the text plus
 * the short link to a system chooser. onViewCreated must run before setTabs, showTab, the header
 * helpers or onClickShare, since they all use the views, labels and loading dialog it creates.
 */
package com.bridania.master.profile;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsTracker;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.config.AppPreferences;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.map.MapTabActivity;
import com.bridania.master.retail.RatingHolder;
import com.bridania.master.social.ShareType;
import com.bridania.master.util.AppUtils;
import com.bridania.master.util.FontResource;
import com.bridania.master.util.LoadingDialog;
import com.bridania.master.util.TypefaceSpan;
import com.bridania.master.view.AutoResizeTextView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply share support, the analytics label and like availability through the abstract
 * methods, and decide which tabs exist by calling setTabs.
 */
public abstract class ProfileFragment extends BaseFragment {

	private static final String TAG = ProfileFragment.class.getSimpleName();

	protected ImageView headerImage;
	public String scheduleLabel;
	protected TextView aboutTabTitle;
	public String menuLabel;
	public String reviewsLabel;
	public String aboutLabel;


	public LinearLayout scheduleContainer;
	protected LinearLayout aboutContainer;
	protected LinearLayout reviewContainer;
	protected LinearLayout menuContainer;

	/**
	 * Label of the last tab the user tapped, set by each tab's click listener just before it calls
	 * selectTab.
	 */
	protected String selectedTab;

	private LoadingDialog loadingDialog;

	private CollapsingToolbarLayout collapsingToolbar;
	private ViewFlipper infoFlipper;
	private LinearLayout tabBar;
	private Drawable actionBarBackground;
	private RelativeLayout likesHeader;
	private ImageView likeButton;
	protected boolean liked;

	/**
	 * Holds only the tabs whose label matched one of the four known labels in setTabs; showTab
	 * walks this list to restyle them.
	 */
	private ArrayList<ViewGroup> tabViews;
	private AutoResizeTextView titleView;
	/**
	 * Label of the tab currently displayed; selectTab compares against it, so tapping the tab
	 * already shown does nothing.
	 */
	private String currentTab;

	/**
	 * Pixel size read from a dimension in onViewCreated and added to the flipper's minimum height
	 * in updateInfoMinHeight.
	 */
	private int scrollOffset;
	private int tabCount;

	private RelativeLayout scheduleTab, aboutTab, reviewTab, menuTab;
	private RelativeLayout scheduleTabSelected, aboutTabSelected, reviewTabSelected, menuTabSelected;
	private RelativeLayout scheduleTabUnselected, aboutTabUnselected, reviewTabUnselected, menuTabUnselected;
	private TextView scheduleTabTitle, menuTabTitle, reviewTabTitle;

	/*
	 * Lightweight tab data, kept in a list for sorting and rendering the tabs.
	 */
	public final class TabItem {

		public String label;
		/**
		 * Sort key used by sortTabItems; lower values come first.
		 */
		public int position;

		public TabItem(String label, int position) {
			super();
			this.label = label;
			this.position = position;
		}

	}

	public ProfileFragment(){
		// scheduleLabel is still null here because the labels are read only in onViewCreated, so
		// currentTab starts null and the first selectTab call always reaches showTab.
		currentTab = scheduleLabel;
	}

	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The options menu is requested on every creation; the saved state does not keep it.
		setHasOptionsMenu(true);
	}

	public void onResume() {
		super.onResume();
	}

	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.profile_parent_activity, container, false);
		return view;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The labels come from string resources, so they follow the device locale; every tab,
		// container tag and comparison below uses these same strings.
		aboutLabel	   = getString(R.string.artist_about);
		reviewsLabel	= getString(R.string.artist_reviews);
		scheduleLabel   = getString(R.string.artist_schedule);
		menuLabel       = getString(R.string.menu_title);

		collapsingToolbar		= (CollapsingToolbarLayout) view.findViewById(R.id.profile_collapsing_toolbar);
		infoFlipper    			= (ViewFlipper) view.findViewById(R.id.profile_info_view);
		tabBar					= (LinearLayout) view.findViewById(R.id.profile_tab_bar);
		likesHeader 			= (RelativeLayout) view.findViewById(R.id.profile_header_likes);
		headerImage 			= (ImageView) view.findViewById(R.id.prof_hdr_image_bg);
		likeButton				= (ImageView) view.findViewById(R.id.profile_like_button);
		scheduleContainer      = (LinearLayout) view.findViewById(R.id.profile_schedule_container);
		aboutContainer          = (LinearLayout) view.findViewById(R.id.profile_about_container);
		reviewContainer    	  	= (LinearLayout) view.findViewById(R.id.profile_review_container);
		menuContainer 	      	= (LinearLayout) view.findViewById(R.id.profile_menu_container);

		// showTab picks the flipper page whose tag equals the tab label, so these tags link each
		// container to its tab.
		scheduleContainer.setTag(scheduleLabel);
		aboutContainer.setTag(aboutLabel);
		reviewContainer.setTag(reviewsLabel);
		menuContainer.setTag(menuLabel);

		Toolbar toolbar = (Toolbar) view.findViewById(R.id.profile_toolbar);
		((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
		((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		titleView = (AutoResizeTextView) view.findViewById(R.id.toolbar_title);
		// Both built-in title colors are transparent, so only the custom titleView text filled by
		// setTitle is visible.
		collapsingToolbar.setExpandedTitleColor(Color.TRANSPARENT);
		collapsingToolbar.setCollapsedTitleTextColor(Color.TRANSPARENT);

		scrollOffset = (int) getResources().getDimension(R.dimen.profile_header_scroll_offset);

		tabViews = new ArrayList<>();

		if(getResources().getBoolean(R.bool.AP_PROFILE_SHOW_GRADIENT)){

			// The gradient runs from the account's gradient color on the left to 0, which as an
			// ARGB int is fully transparent.
			int [] colors = {PrefsRegistry.getAccountPrefs().getResColor(R.color.profile_gradient_color), 0};
			GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);

			// setBackground exists only from API 16; older versions fall back to the deprecated
			// setBackgroundDrawable.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
				view.findViewById(R.id.gradient_layout).setBackground(gradient);
			}else{
				view.findViewById(R.id.gradient_layout).setBackgroundDrawable(gradient);
			} 

		}

		int[] clickViewIds = {
				R.id.profile_like_button
		};
		// The like button id is handed to setClickListeners; onClick below routes that id to
		// onLikeClicked.
		setClickListeners(clickViewIds);

		loadingDialog = new LoadingDialog(getActivity());
		// The dialog is not cancelable, so once onClickShare shows it, it stays until one of the
		// shortening task's callbacks dismisses it.
		loadingDialog.setCancelable(false);

	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// With fade enabled, the action bar starts with a fully transparent (alpha 0) background
		// drawable. When the account also enables a profile action-bar color, that color is used
		// and also becomes the collapsing toolbar's scrim. With fade disabled, the action bar
		// background is left untouched.
		if(PrefsRegistry.getConfig().isProfileActionBarFadeEnabled() && PrefsRegistry.getAccountPrefs().getResBoolean(R.bool.AP_HAS_PROFILE_ACTIONBAR_COLOR)){
			actionBarBackground = new ColorDrawable(getResources().getColor(R.color.profile_actionbar_color));
			actionBarBackground.setAlpha(0);
			collapsingToolbar.setContentScrimColor(getResources().getColor(R.color.profile_actionbar_color));
			((AppCompatActivity)getActivity()).getSupportActionBar().setBackgroundDrawable(actionBarBackground);

		}else if(PrefsRegistry.getConfig().isProfileActionBarFadeEnabled()){

			// When fade is on but the account has no profile color, the nav bar color is used
			// instead and no scrim color is set.
			actionBarBackground = new ColorDrawable(getResources().getColor(R.color.nav_bar_background_color));
			actionBarBackground.setAlpha(0);
			((AppCompatActivity)getActivity()).getSupportActionBar().setBackgroundDrawable(actionBarBackground);

		}

	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void onPause() {
		super.onPause();
	}

	public void onDestroy() {
		super.onDestroy();
	}

	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
		super.onCreateOptionsMenu(menu, inflater);

		inflater.inflate(R.menu.profile_menu, menu);

		// The share item is inflated every time and then removed whenever the subclass reports
		// that it cannot share.
		if(!canShare()){
			menu.removeItem(R.id.menu_share);
		}
	}

	public boolean onOptionsItemSelected(MenuItem item){

		// Only the share item is handled here; any other item goes to the base class.
		if(item.getItemId() == R.id.menu_share){
			onClickShare();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	public void onClick(View view){

		// Only the like button is handled here; other ids go to the base class handler.
		if(view.getId() == R.id.profile_like_button){
			onLikeClicked();
		}else{
			super.onClick(view);
		}

	}

	/**
	 * Empty by default; subclasses override it to react to the like button.
	 */
	public void onLikeClicked(){}

	public void onClickMap(){
		startActivity(new Intent(getActivity(), MapTabActivity.class));
	}

	/**
	 * Read in onCreateOptionsMenu to decide whether the share action is shown.
	 */
	public abstract boolean canShare();


	/**
	 * Prefix of the analytics event label sent from showTab, followed by a space and the tab
	 * label.
	 */
	public abstract String getAnalyticsLabel();

	/*
	 * Sets the content of the tab bar
	 */
	public final void setTabs(ArrayList<String> items) {

		// An empty list hides the whole tab bar container and leaves any existing tab views in
		// place.
		if(items.size() == 0){
			LinearLayout tabContainer = (LinearLayout) getView().findViewById(R.id.tab_bar_container);
			tabContainer.setVisibility(View.GONE);
		}else{

			tabBar.removeAllViews();

			tabCount = items.size();
			// Each tab gets an equal share of the screen width in pixels, using integer division;
			// for example, 1080 pixels and 3 items give 360 pixels each, and any remainder is left
			// unused.
			int width = getResources().getDisplayMetrics().widthPixels / tabCount;

			final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.MATCH_PARENT);
			for (String item : items) {

				final View tabView = LayoutInflater.from(getActivity()).inflate(R.layout.profile_tab_item, null);

				TabHolder tabHolder = new TabHolder(tabView);
				tabHolder.title.setText(item);

				// The schedule, reviews and menu labels match ignoring case, while the about tab
				// matches whenever the item contains the about label exactly as written; the first
				// matching branch wins. An item that matches none is still added to the bar, but
				// it gets no tag and is not tracked in tabViews.
				if (item.equalsIgnoreCase(scheduleLabel)) {
					tabView.setTag(scheduleLabel);
					scheduleTab = (RelativeLayout) tabView;
					scheduleTabSelected = tabHolder.selected;
					scheduleTabUnselected = tabHolder.unselected;
					scheduleTabTitle = tabHolder.title;
					tabViews.add(scheduleTab);

				} else if (item.contains(aboutLabel)) {
					tabView.setTag(aboutLabel);
					aboutTab = (RelativeLayout) tabView;
					aboutTabSelected = tabHolder.selected;
					aboutTabUnselected = tabHolder.unselected;
					aboutTabTitle = tabHolder.title;
					tabViews.add(aboutTab);

				} else if (item.equalsIgnoreCase(reviewsLabel)) {
					tabView.setTag(reviewsLabel);
					reviewTab = (RelativeLayout) tabView;
					reviewTabSelected = tabHolder.selected;
					reviewTabUnselected = tabHolder.unselected;
					reviewTabTitle = tabHolder.title;
					tabViews.add(reviewTab);

				} else if(item.equalsIgnoreCase(menuLabel)) {
					tabView.setTag(menuLabel);
					menuTab = (RelativeLayout) tabView;
					menuTabSelected = tabHolder.selected;
					menuTabUnselected = tabHolder.unselected;
					menuTabTitle = tabHolder.title;
					tabViews.add(menuTab);
				}

				scheduleContainer.setTag(scheduleLabel);
				aboutContainer.setTag(aboutLabel);
				reviewContainer.setTag(reviewsLabel);
				menuContainer.setTag(menuLabel);

				tabView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The tag is passed on rather than the displayed text, so selectTab
						// receives the canonical label.
						selectedTab = (String) tabView.getTag();
						selectTab(selectedTab);
					}
				});

				// All tabs share one LayoutParams with the computed width and the full bar height.
				tabBar.addView(tabView, params);
			}
		}
	}

	/**
	 * Animates a view's layout height from its height at start to endHeight, setting the layout
	 * param and requesting layout on each frame.
	 */
	public final class HeightAnimation extends Animation {

		View view;
		int startHeight;
		int endHeight;
		boolean flag;

		public HeightAnimation(View view, int endHeight, boolean flag) {
			this.view = view;
			this.endHeight = endHeight;
			this.flag = flag;
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation transformation) {
			// Linear blend between start and end heights; for startHeight 100, endHeight 300 and
			// interpolatedTime 0.5, the height is 200.
			int height = (int) ( ((endHeight - startHeight) * interpolatedTime) + startHeight);
			view.getLayoutParams().height = height;
			view.requestLayout();
		}

		@Override
		public boolean willChangeBounds() {
			// Tells the animation framework that the view's bounds change, since the layout height
			// is altered.
			return true;
		}

		@Override
		public void initialize(int width, int height, int parentWidth, int parentHeight) {
			// The view's height at initialization becomes the starting point, so no start value is
			// passed to the constructor.
			startHeight = height;
			super.initialize(width, height, parentWidth, parentHeight);
		}
	}

	/**
	 * Changes which tab is selected when a tab in the tab bar is clicked
	 */
	public final void selectTab(String newTab) {
		// The comparison is case-sensitive; a label equal to currentTab is ignored, and any other
		// label goes to showTab.
		if (!newTab.equals(currentTab)) {
			showTab(newTab);
		}
	}

	public final void showTab(String tab){

		// Analytics are sent only while attached to an activity, since getString and the tracker
		// both need it.
		if(getActivity() != null){
			String category = getString(R.string.analytics_category_ui_action);
			String action = getString(R.string.analytics_action_click);
			AnalyticsTracker.trackEventWithLabel(getActivity(), category, action, getAnalyticsLabel()+" "+tab);
		}

		// Scans flipper children for a tag equal to the label, case-sensitively; the first match
		// is made visible and displayed. Every child must carry a tag, since a null tag makes
		// equals throw.
		for(int i = 0; i < infoFlipper.getChildCount(); i++){
			if(infoFlipper.getChildAt(i).getTag().equals(tab)){
				infoFlipper.getChildAt(i).setVisibility(View.VISIBLE);
				infoFlipper.setDisplayedChild(i);
				currentTab = tab;
				break;
			}
		}

		// The matching tab shows its selected bar and selected text style, with its unselected bar
		// GONE. Every other tracked tab hides its selected bar as INVISIBLE, which keeps its
		// space, and shows its unselected bar.
		for(ViewGroup item : tabViews){

			if(item.getTag().equals(scheduleLabel)){

				if(tab.equalsIgnoreCase(scheduleLabel)){
					scheduleTabSelected.setVisibility(View.VISIBLE);
					scheduleTabUnselected.setVisibility(View.GONE);
					scheduleTabTitle.setTextAppearance(getActivity(), R.style.profile_sel_tab_text);
				}else{
					scheduleTabSelected.setVisibility(View.INVISIBLE);
					scheduleTabUnselected.setVisibility(View.VISIBLE);
					scheduleTabTitle.setTextAppearance(getActivity(), R.style.profile_un_tab_text);
				}

			}else if(item.getTag().equals(aboutLabel)){

				if(tab.equalsIgnoreCase(aboutLabel)){
					aboutTabSelected.setVisibility(View.VISIBLE);
					aboutTabUnselected.setVisibility(View.GONE);
					aboutTabTitle.setTextAppearance(getActivity(), R.style.profile_sel_tab_text);
				}else{
					aboutTabSelected.setVisibility(View.INVISIBLE);
					aboutTabUnselected.setVisibility(View.VISIBLE);
					aboutTabTitle.setTextAppearance(getActivity(), R.style.profile_un_tab_text);
				}

			}else if(item.getTag().equals(reviewsLabel)){

				if(tab.equalsIgnoreCase(reviewsLabel)){
					reviewTabSelected.setVisibility(View.VISIBLE);
					reviewTabUnselected.setVisibility(View.GONE);
					reviewTabTitle.setTextAppearance(getActivity(), R.style.profile_sel_tab_text);
				}else{
					reviewTabSelected.setVisibility(View.INVISIBLE);
					reviewTabUnselected.setVisibility(View.VISIBLE);
					reviewTabTitle.setTextAppearance(getActivity(), R.style.profile_un_tab_text);
				}

			}else if(item.getTag().equals(menuLabel)){

				if(tab.equalsIgnoreCase(menuLabel)){
					menuTabSelected.setVisibility(View.VISIBLE);
					menuTabUnselected.setVisibility(View.GONE);
					menuTabTitle.setTextAppearance(getActivity(), R.style.profile_sel_tab_text);
				}else{
					menuTabSelected.setVisibility(View.INVISIBLE);
					menuTabUnselected.setVisibility(View.VISIBLE);
					menuTabTitle.setTextAppearance(getActivity(), R.style.profile_un_tab_text);
				}

			}

		}

		// currentTab is set even when no flipper page matched, so a later selectTab with the same
		// label is ignored.
		currentTab = tab;

	}

	/*
	 * Builds the share text for the given share type
	 */
	private static final String ARTIST_NAME = "'ARTIST'";
	/**
	 * The placeholders include their single quotes, so templates must contain them in exactly this
	 * form to be replaced.
	 */
	private static final String TWITTER_NAME = "'TWITTER_NAME'";
	private static final String TWITTER_HASH = "'TWITTER_HASH'";

	protected final String buildShareMessage(ProfileLabelProvider provider, int profileType) {
		String shareText = getResources().getString(R.string.profile_share_message);

		// Facebook, Twitter and SMS each have their own template; any other type keeps the generic
		// profile_share_message.
		switch(profileType){
			case ShareType.FACEBOOK: {
				shareText = getResources().getString(R.string.profile_share_message_facebook);
				break;
			}
			case ShareType.TWITTER: {
				shareText = getResources().getString(R.string.profile_share_message_twitter);
				break;
			}
			case ShareType.SMS: {
				shareText = getResources().getString(R.string.profile_share_message_sms);
				break;
			}
		}

		// Every occurrence of the artist placeholder becomes the provider's label.
		shareText = shareText.replace(ARTIST_NAME, provider.getLabel());

		if(shareText.contains(TWITTER_NAME)) {
			// A non-empty twitter_share_string resource wins. Otherwise the account's Twitter
			// handle with an @ prefix is used if it is set. With neither, the placeholder stays in
			// the text.
			if (getString(R.string.twitter_share_string).length() > 0) {
				shareText = shareText.replace(TWITTER_NAME, getString(R.string.twitter_share_string));
			} else if (!TextUtils.isEmpty(PrefsRegistry.getSocialPrefs().getTwitterHandle())) {
				shareText = shareText.replace(TWITTER_NAME, "@" + PrefsRegistry.getSocialPrefs().getTwitterHandle());
			}
		}

		if(shareText.contains(TWITTER_HASH)) {
			// The hashtag is the account's Twitter handle with a # prefix; for a handle fest, the
			// placeholder becomes #fest.
			shareText = shareText.replace(TWITTER_HASH, "#" + PrefsRegistry.getSocialPrefs().getTwitterHandle());
		}

		return shareText;
	}

	/**
	 * Called with ShareType.GENERIC in onClickShare, while getShareUrl supplies the URL that gets
	 * shortened.
	 */
	public abstract String getShareText(int type);
	public abstract String getShareUrl();

	private interface ShareCallback {
		void onResult(String shortUrl);
		void onFailure();
	}

	/**
	 * Requires onViewCreated to have created loadingDialog; the dialog is shown before the task
	 * starts and is dismissed in both callbacks.
	 */
	public void onClickShare() {
		ShortLinkTask task = new ShortLinkTask(new ShareCallback() {
			@Override
			public void onResult(String shortUrl) {
				loadingDialog.dismiss();

				Intent intent = new Intent(android.content.Intent.ACTION_SEND);
				intent.setType("text/plain");
				// The share text and short link are joined by a newline; when the account hides
				// the short link, the task returns an empty string and the text ends with just the
				// newline.
				intent.putExtra(Intent.EXTRA_TEXT,  getShareText(ShareType.GENERIC) + "\n" + shortUrl);
				// A null chooser title leaves the system chooser without a custom title.
				startActivity(Intent.createChooser(intent, null));
			}
			@Override
			public void onFailure() {
				loadingDialog.dismiss();
				Log.e(TAG, "Error Shortening Pin.");
			}
		});
		loadingDialog.show();
		// The share URL is the only parameter, and shortenUrl reads it as url[0].
		AppUtils.executeAsyncTask(task, new String[]{getShareUrl()});

	}

	/**
	 * Converts HTML to plain text via Html.fromHtml, treating null as an empty string, and caps
	 * the result at 1300 characters. A longer text keeps its first 1297 characters and gains
	 * "...", so 2000 characters become 1297 plus 3, which is 1300.
	 */
	protected static String stripHtml(String html) {
		String result;
		if(html == null) {
			html = "";
		}
		Spanned textSp = Html.fromHtml(html);
		result = textSp.toString();
		if (result.length() > 1300) {
			result = result.substring(0, 1297)
					+ "...";
		}
		return result;
	}

	/**
	 * Replaces & with "and", and spaces and newlines with the marker %25$, before URL encoding;
	 * the encoder then also encodes the marker's % and $, so "A B" becomes "A%2525%24B".
	 */
	protected static String encodeForUrl(String title){
		title = title.replace("&", "and");
		title = title.replace(" ", "%25$");
		title = title.replace("\n", "%25$");
		try {
			title = URLEncoder.encode(title, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a standard charset on every Java platform, so this fallback to the platform
			// default encoding is not expected to run.
			title = URLEncoder.encode(title);
		}
		return title;
	}

	/**
	 * Decides in updateLikeButton whether the likes header is shown at all.
	 */
	public abstract boolean isLikeEnabled();

	/**
	 * Needs the fragment view and sets the title, the ratings container and the rating. A count of
	 * exactly 1 uses the singular string; any other count, zero included, uses the plural, so 5
	 * becomes "5 " plus the artist_reviews string.
	 */
	public final void showRatingHeader(String title, int rating, int ratingCount){

		View view  = getView().findViewById(R.id.profile_display_container);
		HeaderHolder holder = new HeaderHolder(view);

		setTitle(title);
		holder.ratingsContainer.setVisibility(View.VISIBLE);
		holder.ratingBar.setRating(rating);

		if(ratingCount == 1){
			holder.ratingLabel.setText("1 " + getActivity().getString(R.string.artist_review));
		}else{
			holder.ratingLabel.setText(ratingCount + " " + getActivity().getString(R.string.artist_reviews));
		}

	}

	/**
	 * Returns null before the view exists or after it is destroyed, so callers must check.
	 * detailsB becomes visible only for non-empty text and is never hidden here, so an earlier
	 * visible value stays.
	 */
	public final HeaderHolder showHeader(String title, String detailsText, String detailsTextB){
		if(getView() == null){
			return null;
		}
		View view  = getView().findViewById(R.id.profile_display_container);
		HeaderHolder holder = new HeaderHolder(view);

		setTitle(title);
		holder.details.setText(detailsText);

		if(!TextUtils.isEmpty(detailsTextB)){
			holder.detailsB.setText(detailsTextB);
			holder.detailsB.setVisibility(View.VISIBLE);
		}

		// The likes text is always hidden; the returned holder lets the caller fill the remaining
		// detail fields and the image.
		holder.likesText.setVisibility(View.GONE);

		return holder;
	}

	/**
	 * Shows the likes header only if the subclass enables likes, then picks the selected or
	 * unselected drawable from the liked flag; call it again after liked changes.
	 */
	protected final void updateLikeButton(){
		if(isLikeEnabled()){
			likesHeader.setVisibility(View.VISIBLE);
			if(liked){
				likeButton.setImageResource(R.drawable.artist_like_btn_s);
			}else{
				likeButton.setImageResource(R.drawable.artist_like_btn_u);
			}
		}else{
			likesHeader.setVisibility(View.GONE);
		}
	}


	/**
	 * Looks up the header views under the given container; any view absent from that layout is
	 * left null by findViewById.
	 */
	public static final class HeaderHolder {

		public final ImageView headerImage;
		public final TextView details;
		public final TextView detailsB;
		public final TextView detailsC;
		public final TextView detailsD;
		public final TextView likesText;
		public final RatingHolder ratingBar;
		public final TextView ratingLabel;
		public final ViewGroup ratingsContainer;

		public HeaderHolder(View view){
			headerImage = (ImageView) view.findViewById(R.id.prof_hdr_image_bg);
			details = (TextView) view.findViewById(R.id.prof_hdr_details);
			detailsB = (TextView) view.findViewById(R.id.prof_hdr_details_b);
			detailsC = (TextView) view.findViewById(R.id.prof_hdr_details_c);
			detailsD = (TextView) view.findViewById(R.id.prof_hdr_details_d);
			likesText = (TextView) view.findViewById(R.id.prof_hdr_likes_txt);

			ratingsContainer = (ViewGroup) view.findViewById(R.id.prof_hdr_ratings_container);
			ratingBar = (RatingHolder) view.findViewById(R.id.prof_hdr_rating);
			ratingLabel = (TextView) view.findViewById(R.id.prof_hdr_rating_lbl);
		}

	}

	private static final class TabHolder {

		public final RelativeLayout selected;
		public final RelativeLayout unselected;
		public final TextView title;

		public TabHolder(View view){
			selected = (RelativeLayout) view.findViewById(R.id.prof_tab_bar_s);
			// The selected indicator is always tinted with the account's main color.
			selected.setBackgroundColor(PrefsRegistry.getAccountPrefs().getMainColor());
			unselected = (RelativeLayout) view.findViewById(R.id.prof_tab_bar_u);
			title = (TextView) view.findViewById(R.id.prof_tab_title);
		}

	}

	/**
	 * The base title is cleared, and the text is shown in the custom titleView instead.
	 */
	@Override
	public final void setTitle(CharSequence title){

		super.setTitle("");

		int caseType;
		int typefaceId;

		int attrs[] = new int[]{ R.attr.caseType, R.attr.typeface };
		TypedArray ta = getActivity().obtainStyledAttributes(R.style.actionBarTitleTextStyle, attrs);
		// caseType 0, the default when the attribute is missing, leaves the case unchanged, while
		// 1 uppercases and 2 lowercases with the default locale; typefaceId defaults to -1 when
		// absent.
		caseType = ta.getInt(0, 0);
		typefaceId = ta.getInt(1, -1);
		ta.recycle();

		switch (caseType) {
			case 1: title = title.toString().toUpperCase(Locale.getDefault()); break;
			case 2: title = title.toString().toLowerCase(Locale.getDefault()); break;
		}

		// The custom typeface is skipped on LG devices running Jelly Bean
		boolean lgJellybeanBug = (Build.MODEL.startsWith("LG")
				|| "VS870 4G".equals(Build.MODEL)) && Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN;
		// The check matches only API 16 exactly, not later Jelly Bean levels.
		if (!lgJellybeanBug) {
			// Apply typeface over the new title text
			FontResource typeface = FontResource.fromId(typefaceId);
			// When fromId returns null, the title is shown without a typeface span.
			if (typeface != null) {
				SpannableString titleSpannable = new SpannableString(title);
				// The span covers the whole title after case conversion.
				titleSpannable.setSpan(new TypefaceSpan(getActivity(), typeface), 0, titleSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				title = titleSpannable;
			}
		}
		titleView.setText(title);
	}

	public final void updateInfoMinHeight(){

		// The minimum flipper height is screen height plus scrollOffset, minus header display
		// height plus tab bar height. For example, 1920 + 100 − (600 + 150) = 1270 pixels,
		// truncated to int after the float arithmetic.
		int height = (int) (getResources().getDisplayMetrics().heightPixels + scrollOffset -
				(getResources().getDimension(R.dimen.profile_header_display_height) + getResources().getDimension(R.dimen.profile_tab_bar_height)));

		infoFlipper.setMinimumHeight(height);

	}

	public final void addScheduleView(View view){

		// Android throws when a view that already has a parent is added to another, so the view is
		// detached from any previous parent first.
		if (view.getParent() != null) {
			((ViewGroup)view.getParent()).removeView(view);
		}

		scheduleContainer.addView(view);

	}

	public final void addMenuView(View view){

		if (view.getParent() != null) {
			((ViewGroup)view.getParent()).removeView(view);
		}

		menuContainer.addView(view);

	}

	public final ViewGroup getMenuContainer(){
		return menuContainer;
	}

	public final void addAboutView(View view){
		// Unlike addScheduleView, there is no detach step here, so the view must not already have
		// a parent.
		aboutContainer.addView(view);
	}

	public final void addReviewView(View view){
		reviewContainer.addView(view);
	}

	/**
	 * Sort the list of tab items based on a integer position
	 */
	public final void sortTabItems(List<TabItem> tabItems){

		// Sorts in place, ascending by position, with a raw Comparator. Equal positions compare as
		// 0, and Collections.sort is stable, so tied items keep their input order.
		Collections.sort(tabItems, new Comparator() {
			public int compare(Object item1, Object item2) {

				int gt = 1;
				int eq = 0;
				int lt = -1;

				TabItem tabItem1 = ((TabItem) item1);
				TabItem tabItem2 = ((TabItem) item2);

				if(tabItem2.position < tabItem1.position) return gt;
				if(tabItem2.position > tabItem1.position) return lt;

				return eq;
			}
		});

	}

	/**
	 * Each case reads one integer resource through the account prefs; unknown types return
	 * Integer.MAX_VALUE, so sortTabItems places them after every configured tab.
	 */
	protected static int sortIndexFor(int navType){
		AppPreferences prefs = PrefsRegistry.getAccountPrefs();
		// Maps the tab type onto its configured sort position
		switch (navType){
			case 1:
				return prefs.getResInteger(R.integer.AP_PROFILE_ARTIST_SORT_ABOUT);
			case 2:
				return prefs.getResInteger(R.integer.AP_PROFILE_ARTIST_SORT_SCHEDULE);
			case 3:
				return prefs.getResInteger(R.integer.AP_PROFILE_ARTIST_SORT_SHARE);
			case 4:
				return prefs.getResInteger(R.integer.AP_PROFILE_POI_SORT_MENU);
			case 5:
				return prefs.getResInteger(R.integer.AP_PROFILE_POI_SORT_ABOUT);
			case 6:
				return prefs.getResInteger(R.integer.AP_PROFILE_POI_SORT_SHARE);
			case 7:
				return prefs.getResInteger(R.integer.AP_PROFILE_POI_SORT_SHARE);
			case 8:
				return prefs.getResInteger(R.integer.AP_PROFILE_STAGE_SORT_SCHEDULE);
			case 9:
				return prefs.getResInteger(R.integer.AP_PROFILE_STAGE_SORT_ABOUT);
			case 10:
				return prefs.getResInteger(R.integer.AP_PROFILE_STAGE_SORT_SHARE);
			case 11:
				return prefs.getResInteger(R.integer.AP_PROFILE_PARKING_SORT_ABOUT);
			case 12:
				return prefs.getResInteger(R.integer.AP_PROFILE_PARKING_SORT_SHARE);
			default:
				return Integer.MAX_VALUE;
		}
	}

	/**
	 * Shortens one URL off the main thread and reports the result to the callback on the main
	 * thread; a null result means failure.
	 */
	public final class ShortLinkTask extends AsyncTask<String, Void, String> {

		private ShareCallback listener;

		ShortLinkTask(ShareCallback callback) {
			listener = callback;
		}

		@Override
		protected String doInBackground(String... urls) {
			return shortenUrl(urls);
		}

		@Override
		protected void onPostExecute(String shortUrl) {
			// Exceptions thrown by the callback, such as from starting the chooser, are printed
			// rather than propagated.
			try {
				if (shortUrl != null) {
					listener.onResult(shortUrl);
				} else {
					listener.onFailure();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		private String shortenUrl(String... url) {

			// A new HTTP client is built for each request from the app's shared HTTP params.
			HttpClient httpclient = new DefaultHttpClient(AppUtils.getHttpParams());

			// url[0] is appended to the query string as given, with no encoding applied in this
			// method.
			HttpPost httpPost = new HttpPost(PrefsRegistry.getConfig().getServerUrl() + "/yourls-api.php?signature=YOUR_YOURLS_SIGNATURE&action=shorturl&format=json&url=http://share.example/?params=" + url[0]);

			String shortUrl = null;
			try {

				//  Execute the request  
				HttpResponse response;
				response = httpclient.execute(httpPost);

				// The response body must be JSON, and it is parsed even when the short link is
				// hidden, so a failed request or malformed body still returns null and reaches
				// onFailure.
				JSONObject json = new JSONObject(EntityUtils.toString(response.getEntity()));

				if(!PrefsRegistry.getAccountPrefs().getResBoolean(R.bool.AP_SHOW_SHORTLINK_IN_SHARE_MESSAGE)){
					// An empty string, not null, counts as success: the share goes ahead without a
					// link.
					shortUrl = "";
				}else{
					shortUrl = json.getString("shorturl");
				}

			} catch (UnsupportedEncodingException e) {
				// Each caught exception is printed and leaves shortUrl null.
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return shortUrl;
		}
	}

	/**
	 * Holds the about-tab views found by id under the given view; any id absent from that layout
	 * leaves its field null.
	 */
	public static final class AboutHolder{

		public final LinearLayout emptyContainer;

		public final ImageView  mapImage;
		public final TextView   mapText;
		public final RelativeLayout mapContainer;

		public final WebView webviewS;
		public final WebView webviewU;
		public final ViewGroup webviewContainer;

		public final RelativeLayout readContainer;

		public final ImageView  soundcloudImage;
		public final TextView   soundcloudText;
		public final RelativeLayout soundcloudContainer;

		public final ImageView  spotifyImage;
		public final TextView   spotifyText;
		public final RelativeLayout spotifyContainer;

		public final ImageView  videoImage;
		public final TextView   videoText;
		public final RelativeLayout videoContainer;

		public final ImageView  twitterImage;
		public final TextView   twitterText;
		public final RelativeLayout twitterContainer;

		public final ImageView  facebookImage;
		public final TextView   facebookText;
		public final RelativeLayout facebookContainer;

		public final ImageView  instagramImage;
		public final TextView   instagramText;
		public final RelativeLayout instagramContainer;

		public final RelativeLayout websiteContainer;

		public final RelativeLayout poiContainer;
		public final TextView poiText;

		public final TextView addressText;
		public final RelativeLayout addressContainer;

		public final View bioRow, linksHeader, ratingsRow, scheduleRow, mapRow, shareRow;

		public AboutHolder(View view){

			emptyContainer      = (LinearLayout) view.findViewById(R.id.artist_detail_about_empty_container);

			mapContainer    = (RelativeLayout) view.findViewById(R.id.artist_detail_about_map_container);
			mapImage        = (ImageView) view.findViewById(R.id.artist_detail_about_map_img);
			mapText         = (TextView) view.findViewById(R.id.artist_detail_about_map_txt);

			webviewContainer = (ViewGroup) view.findViewById(R.id.artist_detail_about_webview_container);
			webviewU     = (WebView) view.findViewById(R.id.artist_detail_about_webview_u);
			webviewS        = (WebView) view.findViewById(R.id.artist_detail_about_webview_s);

			readContainer      = (RelativeLayout) view.findViewById(R.id.artist_detail_about_read_container);

			soundcloudContainer    = (RelativeLayout) view.findViewById(R.id.artist_detail_about_soundcloud_container);
			soundcloudImage        = (ImageView) view.findViewById(R.id.artist_detail_about_soundcloud_img);
			soundcloudText         = (TextView) view.findViewById(R.id.artist_detail_about_soundcloud_txt);

			spotifyContainer    = (RelativeLayout) view.findViewById(R.id.artist_detail_about_spotify_container);
			spotifyImage        = (ImageView) view.findViewById(R.id.artist_detail_about_spotify_img);
			spotifyText         = (TextView) view.findViewById(R.id.artist_detail_about_spotify_txt);

			videoContainer    = (RelativeLayout) view.findViewById(R.id.artist_detail_about_video_container);
			videoImage        = (ImageView) view.findViewById(R.id.artist_detail_about_video_img);
			videoText         = (TextView) view.findViewById(R.id.artist_detail_about_video_txt);

			twitterContainer    = (RelativeLayout) view.findViewById(R.id.artist_detail_about_twitter_container);
			twitterImage        = (ImageView) view.findViewById(R.id.artist_detail_about_twitter_img);
			twitterText         = (TextView) view.findViewById(R.id.artist_detail_about_twitter_txt);

			facebookContainer    = (RelativeLayout) view.findViewById(R.id.artist_detail_about_facebook_container);
			facebookImage        = (ImageView) view.findViewById(R.id.artist_detail_about_facebook_img);
			facebookText         = (TextView) view.findViewById(R.id.artist_detail_about_facebook_txt);

			websiteContainer    = (RelativeLayout) view.findViewById(R.id.artist_detail_about_website_container);

			poiContainer = (RelativeLayout) view.findViewById(R.id.artist_detail_about_poi_container);
			poiText = (TextView) view.findViewById(R.id.artist_detail_about_poi_txt);

			addressText = (TextView) view.findViewById(R.id.artist_detail_about_address_txt);
			addressContainer = (RelativeLayout) view.findViewById(R.id.artist_detail_about_address_container);

			instagramContainer    = (RelativeLayout) view.findViewById(R.id.artist_detail_about_instagram_container);
			instagramImage        = (ImageView) view.findViewById(R.id.artist_detail_about_instagram_img);
			instagramText         = (TextView) view.findViewById(R.id.artist_detail_about_instagram_txt);

			bioRow = view.findViewById(R.id.artist_detail_about_bio_row);
			linksHeader = view.findViewById(R.id.artist_detail_about_links_header);
			ratingsRow = view.findViewById(R.id.artist_detail_about_ratings_row);
			scheduleRow = view.findViewById(R.id.artist_detail_about_schedule_row);
			mapRow = view.findViewById(R.id.artist_detail_about_map_row);
			shareRow = view.findViewById(R.id.artist_detail_about_share_row);

		}

	}
}
