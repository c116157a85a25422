/*
 * Shows one of three screens for a social account inside media_fragment: a connect prompt, a list
 * of items or a web page, chosen by viewState. applyViewState builds the chosen screen from view
 * stubs on every onResume and every setViewState call. Each stub is inflated only the first time;
 * later passes just toggle visibility or remove the connect layout. Subclasses supply the connect
 * layout and message, handle the connect button, fill the list through loadItems and drive the web
 * view through onWebViewReady.
 */
package com.bridania.master.social.base;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.util.ListenerSpan;

/**
 *  The base class used to display information related to social media for an account.
 */
public abstract class SocialFeedFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	/**
	 * The states are plain int constants, and values() returns a copy so callers cannot change the
	 * shared array.
	 */
	public static final class FeedState {
		public static final int LIST = 1;
		public static final int WEBVIEW = 2;
		public static final int CONNECT = 3;

		private static final int[] ALL = {LIST, WEBVIEW, CONNECT};

		public static int[] values() {
			return ALL.clone();
		}
	}

    private int viewState = FeedState.CONNECT;

	private ProgressBar progressBar;
    /**
     * Set only when the list stub is first inflated, so it stays null until the list screen has
     * been shown once.
     */
    SwipeRefreshLayout refreshLayout;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.media_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		super.onViewCreated(view, savedInstanceState);
		// progressBar is looked up here, so setProgressVisible and the web view callbacks need
		// onViewCreated to have run first.
		progressBar = (ProgressBar) view.findViewById(android.R.id.progress);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The state is re-applied on every resume. Stubs already inflated are skipped, but the
		// list state calls loadItems again.
		applyViewState();
	}

	@Override
	public void onClick(View v) {
        int id = v.getId();

		if(id == R.id.connect_Button) {
			onConnectClicked();

		} else {
			super.onClick(v);
		}

	}

	public final boolean isCustomActionBar() {
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	public final void setProgressVisible(boolean visible) {
		progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * Needs getView() to be non-null, so it may only run while the fragment has its view. A
	 * ViewStub leaves the tree once inflated, so a null stub lookup means that screen was built on
	 * an earlier pass.
	 */
	@SuppressWarnings("deprecation")
	private void applyViewState() {
		if(viewState == FeedState.CONNECT) {
			ViewStub connectStub = (ViewStub) getView().findViewById(R.id.connect_stub);

			// Only the first pass builds the prompt; later calls while in CONNECT do nothing.
			if(connectStub != null) {
				connectStub.setLayoutResource(getConnectLayoutId());
				connectStub.inflate();

				((TextView) getView().findViewById(R.id.connect_TextView)).setText(getConnectMessage());

				TextView tv = (TextView) getView().findViewById(R.id.skip_TextView);
				tv.setMovementMethod(LinkMovementMethod.getInstance());

				String targetText = getString(R.string.media_skip);
				SpannableString spannable = new SpannableString(getString(R.string.media_skip));
				// The spannable holds exactly targetText, so indexOf gives 0 and the span covers
				// the whole string. For a 4-character text, colorStart is 0 and colorEnd is 4.
				int colorEnd = TextUtils.indexOf(spannable, targetText) + targetText.length();
				int colorStart = TextUtils.indexOf(spannable, targetText);

				ListenerSpan span = new ListenerSpan(new View.OnClickListener() {

					@Override
					public final void onClick(View v) {
						showWebView();
					}
				});

				spannable.setSpan(span, colorStart, colorEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.skip_text)), colorStart, colorEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				tv.setText(spannable, TextView.BufferType.SPANNABLE);

				// route clicks on the connect button to onClick
				setClickListeners(R.id.connect_Button);

				setProgressVisible(false);
			}

		} else if(viewState == FeedState.LIST) {
			// The connect layout is removed rather than hidden. Its stub was already consumed, so
			// switching back to CONNECT afterwards builds nothing.
			View v = getView().findViewById(R.id.connect_LinearLayout);

			if(v != null) {
				((ViewGroup) v.getParent()).removeView(v);
			}

			v = getView().findViewById(R.id.webview);

			if(v != null) {
				v.setVisibility(View.GONE);
			}

			final ListView listView;
            ViewStub listViewStub = (ViewStub) getView().findViewById(R.id.listview_stub);

            if(listViewStub != null) {
                // On the first visit to the list, the stub inflates to the SwipeRefreshLayout, and
                // a pull to refresh reloads with forceUpdate set to true.
                refreshLayout = (SwipeRefreshLayout) listViewStub.inflate();
                listView = (ListView) getView().findViewById(android.R.id.list);
                listView.setOnItemClickListener(SocialFeedFragment.this);
                refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        loadItems(listView, true);
                    }
                });

            } else {
			    listView = (ListView) getView().findViewById(android.R.id.list);
            }

			if(listView.getVisibility() == View.GONE) {
				listView.setVisibility(View.VISIBLE);
			}

			if (PrefsRegistry.getAccountPrefs().isSocialListHeaderEnabled()) {
				LayoutInflater inflater = getLayoutInflater(getArguments());
				View header = inflater.inflate(R.layout.social_list_header, null);
				// The header is added at most once, however many times the list state is applied.
				if (listView.getHeaderViewsCount() <= 0){
					listView.addHeaderView(header, null, false);
				}
			}

			// Each application of the list state asks for a normal, non-forced load.
			loadItems(listView, false);
	
		} else if(viewState == FeedState.WEBVIEW) {
			WebView webView;
			ViewStub webViewStub = (ViewStub) getView().findViewById(R.id.webview_stub);

			// On the first visit to the web view, it gets progress and page callbacks that drive
			// the shared progress bar, and JavaScript is turned on.
			if(webViewStub != null) {
				FrameLayout layout = (FrameLayout) webViewStub.inflate();
				webView = (WebView) layout.findViewById(R.id.webview);
				webView.setWebChromeClient(new WebChromeClient() {
					@Override
					public final void onProgressChanged(WebView view, int newProgress) {
						progressBar.setProgress(newProgress);
					}
				});

				webView.getSettings().setJavaScriptEnabled(true);
				webView.setWebViewClient(new WebViewClient() {
					@Override
					public final void onPageStarted(WebView view, String url, Bitmap favicon) {
						progressBar.setVisibility(View.VISIBLE);
						progressBar.setProgress(0);
						progressBar.bringToFront();
						progressBar.requestLayout();
					}

					@Override
					public final void onPageFinished(WebView view, String url) {
						progressBar.setVisibility(View.GONE);
					}
				});

				View v = getView().findViewById(R.id.connect_LinearLayout);

				if(v != null) {
					((ViewGroup) v.getParent()).removeView(v);
				}

				v = getView().findViewById(android.R.id.list);

				if(v != null) {
					v.setVisibility(View.GONE);
				}

				// Hidden here; onPageStarted shows it again when a page begins loading.
				setProgressVisible(false);

			} else {
				webView = (WebView) getView().findViewById(R.id.webview);

				View v = getView().findViewById(android.R.id.list);

				if(v != null) {
					v.setVisibility(View.GONE);
				}
			}

			if(webView.getVisibility() == View.GONE) {
				webView.setVisibility(View.VISIBLE);
			}

			// Called on every application of this state, not only the first, so the subclass may
			// load a page each time.
			onWebViewReady(webView);
		}
	}

	protected void showWebView() {
		setViewState(FeedState.WEBVIEW);
	}

	/**
	 * Must be called while the fragment has its view, since applyViewState reads getView().
	 */
	public final void setViewState(int viewState) {
		this.viewState = viewState;
		applyViewState();
	}

	protected abstract CharSequence getConnectMessage();

	protected abstract int getConnectLayoutId();

	protected abstract void onConnectClicked();

	protected abstract void loadItems(ListView listView, boolean forceUpdate);

	protected abstract void onWebViewReady(WebView webView);
}
