/*
 * Loads the configured social URL into a full-screen WebView in place of the inherited feed list.
 * onViewCreated puts the base fragment into its web state, wires back navigation and a
 * WebViewClient, strips the connect button and list view, then loads the URL from the social
 * preferences. The progress indicator is turned on at the start and stays on until the first
 * onPageFinished, then follows each page start and finish. The base fragment's list and connect
 * hooks are final no-ops, so only the web page is ever shown.
 */
package com.bridania.master.social.instagram;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;

import com.bridania.master.R;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.social.base.SocialFeedFragment;

import java.net.URISyntaxException;

public class InstagramSocialWebFragment extends SocialFeedFragment {

	private static final String TAG = InstagramSocialWebFragment.class.getSimpleName();
	WebView webView;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setViewState(FeedState.WEBVIEW);
		setProgressVisible(true);

		webView = (WebView) getView().findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		
		// keeps back key from closing app
		webView.setOnKeyListener(new View.OnKeyListener() {
		    @Override
		    public boolean onKey(View v, int keyCode, KeyEvent event) {
		        // The back key is consumed only on release and only while the WebView has pages to
		        // go back to; otherwise false passes it on to the activity.
		        if(keyCode==KeyEvent.KEYCODE_BACK && event.getAction()==MotionEvent.ACTION_UP && webView!=null){
		            if (webView.canGoBack()) {
		                webView.goBack();
		                return true;
		            }
		        }       
		        return false;
		    }
		});
		
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				setProgressVisible(true);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				setProgressVisible(false);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView wv, String url) {
				// A true result means the WebView does not load the URL itself, which is how
				// market and intent links are kept out of the page.
				boolean result = true;
				if (url != null && url.startsWith("market://")) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				} else if(url != null && url.startsWith("intent://")) {
			        try {
						Context context = wv.getContext();
						Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
						if(intent != null) {
							intent.addCategory(Intent.CATEGORY_BROWSABLE);
							// With the component and selector cleared and BROWSABLE required, only
							// activities that accept browser launches can match the parsed intent.
							intent.setComponent(null);
							intent.setSelector(null);
							wv.stopLoading();
		
							PackageManager packageManager = context.getPackageManager();
							ResolveInfo info = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
							if(info != null) {
								context.startActivity(intent);
							} else {
					            // If nothing on the device handles the intent, the link's
					            // browser_fallback_url extra is loaded here instead.
					            String fallbackUrl = intent.getStringExtra("browser_fallback_url");
					            wv.loadUrl(fallbackUrl);
		
							}
						} else {
							result = false;
						}
					} catch (URISyntaxException e) {
						e.printStackTrace();
						result = false;
					}
			    } else {
					// Other schemes use the default handling, which lets the WebView load them in
					// place.
					result = super.shouldOverrideUrlLoading(wv, url);
				}
				return result;
			}
		});

		final View connectBtn = getView().findViewById(R.id.connect_LinearLayout);
		if (connectBtn != null) {
			final ViewGroup vg = (ViewGroup) connectBtn.getParent();

			vg.removeView(connectBtn);

		}

		final View feedList = getView().findViewById(android.R.id.list);
		if(feedList != null) {
			feedList.setVisibility(View.GONE);
		}
		
		// Unlike the news variant, progress is not hidden first, so the indicator set above stays
		// until this page finishes.
		String socialUrl = PrefsRegistry.getSocialPrefs().getInstagramSocialUrl();
		webView.loadUrl(socialUrl);
	}

	@Override
	protected final void loadItems(ListView feedList, boolean fromPull) {}

	@Override
	protected final void onWebViewReady(WebView webView) {}

	@Override
	protected final CharSequence getConnectMessage() {return null;}

	@Override
	protected final int getConnectLayoutId() {return 0;}

	@Override
	protected final void onConnectClicked() {}
}
