package com.bridania.master.web;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsTracker;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.util.BundleUtils;

import java.net.URISyntaxException;

/**
 * Fragment showing a web page in a WebView.
 */
public class WebFragment extends BaseFragment {

	public static final String EXTRA_WEBVIEW_FRAGMENT_URL 		= "webview_url";
	public static final String EXTRA_WEBVIEW_FRAGMENT_TITLE 	= "webview_title";

	public static final String EXTRA_WEBVIEW_SHOW_PROGRESS 		= "show_progress";
	public static final String EXTRA_WEBVIEW_USE_WIDE_VIEW 		= "use_wide_view";
	public static final String EXTRA_WEBVIEW_SET_INIT_ZOOM 		= "set_init_zoom";

	public static final String EXTRA_WEBVIEW_SHOW_ZOOM 			= "zoom_controls";

	/**
	 * customView is non-null exactly while a fullscreen view sits in customViewContainer;
	 * handleBackPress and the chrome client both test it.
	 */
	private CustomChromeClient chromeClient;
	protected WebView webView;
	private FrameLayout customViewContainer;
	private View customView;
	ProgressBar progressBar;

	/**
	 * Creates a fragment showing the given URL under the given title.
	 */
	public static WebFragment newInstance(String title, String url){
		WebFragment fragment = new WebFragment();
		Bundle bundle = new Bundle();
		bundle.putString(EXTRA_WEBVIEW_FRAGMENT_URL, url);
		bundle.putString(EXTRA_WEBVIEW_FRAGMENT_TITLE, title);
		// Only progress is set here; wide view and initial zoom have no factory setting and
		// default to true when read in onViewCreated.
		bundle.putBoolean(EXTRA_WEBVIEW_SHOW_PROGRESS, true);
		fragment.setArguments(bundle);
		return fragment;
	}

	public static WebFragment newInstanceWithZoom(String title, String url){
		WebFragment fragment = newInstance(title, url);
		// Adds the zoom flag to the same arguments bundle that newInstance created, so
		// onViewCreated sees it next to the URL and title.
		fragment.getArguments().putBoolean(EXTRA_WEBVIEW_SHOW_ZOOM, true);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String titleStr = BundleUtils.getOrDefault(EXTRA_WEBVIEW_FRAGMENT_TITLE, null, this.getArguments());
		String webUrlStr = (String) BundleUtils.getRequired(EXTRA_WEBVIEW_FRAGMENT_URL, this.getArguments());

		if (TextUtils.isEmpty(titleStr)) {
            AnalyticsTracker.trackScreen(getActivity(), "Webview: " + webUrlStr);
        } else {
            AnalyticsTracker.trackScreen(getActivity(), "Webview: " + titleStr);
        }
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Opts into the options menu so onCreateOptionsMenu below is called for this fragment.
		setHasOptionsMenu(true);
		return inflater.inflate(R.layout.default_base_web_activity, container, false);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onViewCreated(View view, Bundle icicle) {
		super.onViewCreated(view, icicle);

		this.webView = (WebView) view.findViewById(R.id.default_webview);
		customViewContainer = (FrameLayout) view.findViewById(R.id.view_container);
		progressBar = (ProgressBar) view.findViewById(android.R.id.progress);

		String webUrlStr 		= (String) BundleUtils.getRequired(EXTRA_WEBVIEW_FRAGMENT_URL, this.getArguments());
		boolean showProgress 	= BundleUtils.getOrDefault(EXTRA_WEBVIEW_SHOW_PROGRESS, true, this.getArguments());
		boolean useWideView 	= BundleUtils.getOrDefault(EXTRA_WEBVIEW_USE_WIDE_VIEW, true, this.getArguments());
		boolean setInitZoom 	= BundleUtils.getOrDefault(EXTRA_WEBVIEW_SET_INIT_ZOOM, true, this.getArguments());
		boolean showZoomControls = BundleUtils.getOrDefault(EXTRA_WEBVIEW_SHOW_ZOOM, false, this.getArguments());

		progressBar.setVisibility(showProgress ? View.VISIBLE : View.GONE);

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setUseWideViewPort(useWideView);
		// This false is overwritten a few lines down by showZoomControls, so the flag alone
		// decides the final setting, which defaults to false.
		webView.getSettings().setBuiltInZoomControls(false);

		if (setInitZoom) {
			// Starts the page at 80 percent scale.
			webView.setInitialScale(80);
		}

		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setBuiltInZoomControls(showZoomControls);
		webView.setWebViewClient(new BrowserWebViewClient(getActivity()) {
            @Override
            public final boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url != null && url.startsWith("market://")) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
					return true;
				} else if (url != null && url.startsWith("intent://")) {
					try {
						Context context = view.getContext();
						// Component and selector are cleared and BROWSABLE is added, so the intent
						// resolves by action, data and category rather than by an explicit target
						// written in the URL. setSelector exists only from API 15.
						Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);

						if (intent != null) {
							intent.addCategory(Intent.CATEGORY_BROWSABLE);
							intent.setComponent(null);
							if (Build.VERSION.SDK_INT >= 15) {
								intent.setSelector(null);
							}
							view.stopLoading();

							PackageManager packageManager = context.getPackageManager();
							ResolveInfo info = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
							if (info != null) {
								context.startActivity(intent);
							} else {
								String fallbackUrl = intent.getStringExtra("browser_fallback_url");
								view.loadUrl(fallbackUrl);

							}
							return true;
						}
					} catch (URISyntaxException e) {
						e.printStackTrace();
					}
					return false;
				}

                // Any other URL goes to the base client, which loads it into this same view.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public final void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The progress bar is hidden when each page load completes, whether or not it was
                // shown at the start.
                progressBar.setVisibility(View.GONE);
            }
        });
        this.chromeClient = new CustomChromeClient();
        this.webView.setWebChromeClient(this.chromeClient);
        this.webView.loadUrl(webUrlStr);
	}

	@TargetApi(11)
	@Override
	public void onResume() {
		super.onResume();

		// WebView.onResume and onPause exist only from API 11, so the view pauses and resumes
		// together with the fragment on those versions.
		if(Build.VERSION.SDK_INT >= 11) {
            webView.onResume();
        }
	}

	@TargetApi(11)
	@Override
	public void onPause() {
		super.onPause();

		if(Build.VERSION.SDK_INT >= 11) {
            webView.onPause();
        }
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Loading a blank page on destroy stops the current page's content, such as playing media,
		// from running on.
		webView.loadUrl("about:blank");
	}

	public final boolean isNavigationHidden() {
		return false;
	}

	public final boolean handleBackPress(){
		// A showing custom view is hidden first; only then does back navigate history.
		if(customView != null && chromeClient != null) {
			chromeClient.onHideCustomView();
		} else if(webView.canGoBack()) {
			webView.goBack();
		} else {
			// Neither a custom view nor history to go back to, so the host activity handles back
			// itself.
			return false;
		}

		return true;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The sponsor menu is added only while the config reports event tickets remaining.
		if (PrefsRegistry.getConfig().isEventTicketsRemaining()) {
			inflater.inflate(R.menu.sponsor_menu, menu);
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	private final class CustomChromeClient extends WebChromeClient {
        private CustomChromeClient() {}

        @Override
        public final void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
            // A second show request while a view is already up is refused at once through its
            // callback.
            if (customView != null) {
                callback.onCustomViewHidden();
            } else {
                customView = view;
                customViewContainer.addView(customView);
                customViewContainer.setVisibility(View.VISIBLE);
                // The WebView is hidden while the custom view fills the container, and
                // onHideCustomView reverses each of these steps.
                webView.setVisibility(View.GONE);
            }
        }

        @Override
        public final void onHideCustomView() {
            if (customView != null) {
                customViewContainer.removeAllViews();
                customViewContainer.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                // Clearing the field makes the next back press go to page history instead of
                // hiding again.
                customView = null;
            }
        }

        @Override
        public final void onProgressChanged(WebView view, int newProgress) {
            if (getActivity() != null) {
                // WebView progress runs 0 to 100 and the window progress runs 0 to 10000, so for
                // example 50 becomes 5000.
                getActivity().setProgress(newProgress * 1000);
            }
        }

        @Override
        public final void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // The page title is used only inside WebActivity and only when the current title is
            // empty, for example when the activity was started through createIntent with an empty
            // title.
            if (getActivity() != null  && getActivity().getTitle() != null && getActivity() instanceof WebActivity) {
                if (getActivity().getTitle().equals("")) {
                    getActivity().setTitle(title);
                }
            }
        }
    }
}
