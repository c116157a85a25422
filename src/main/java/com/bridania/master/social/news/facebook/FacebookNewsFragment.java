/*
 * Shows a Facebook page's posts in a list when a Facebook access token exists. Without a token, it
 * shows a connect prompt until the splash is marked seen, and after that the page in a web view.
 * loadItems sends a Graph API request for the page's posts, then merges the parsed posts into the
 * shared posts list and drops any post without a message. When the response has a next-page URL,
 * it adds a load-more footer. Clicking the footer runs FeedLoadTask with that URL, which downloads
 * the page in the background and appends it on the UI thread. The posts, listView and loadMoreView
 * fields are shared by the request callback and the task.
 */
package com.bridania.master.social.news.facebook;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bridania.master.R;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.facebook.FacebookFragment;
import com.bridania.master.model.FacebookPost;
import com.bridania.master.social.base.SocialFeedFragment;
import com.bridania.master.util.AppUtils;
import com.bridania.master.web.WebActivity;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookNewsFragment extends SocialFeedFragment {

    static final String TAG = FacebookNewsFragment.class.getSimpleName();

    private ListView listView;
    /**
     * Kept across reloads and handed to every new adapter by reference, so filtering and merging
     * it changes what the list shows.
     */
    List<FacebookPost> posts;
	/**
	 * Created by the first callback that sees a next-page URL; FeedLoadTask reuses it to update or
	 * remove the footer.
	 */
	LinearLayout loadMoreView;
	private FacebookFragment facebookFragment;

	@Override
	public void onResume() {
        super.onResume();
        // A token wins over the splash flag, and marking the splash seen here means a later resume
        // without a token shows the web view instead of the connect prompt.
        if (AccessToken.getCurrentAccessToken() != null){
            setViewState(FeedState.LIST);
            PrefsRegistry.getConfig().markSplashSeen();
        } else if (!PrefsRegistry.getConfig().isSplashSeen()) {
            setViewState(FeedState.CONNECT);
        } else {
            setViewState(FeedState.WEBVIEW);
        }
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Stored so onConnectClicked can start the login.
		facebookFragment = FacebookFragment.getOrAddFragment(getFragmentManager());
		listView = (ListView) getView().findViewById(android.R.id.list);
	}

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The null check covers rows with no post behind them, such as a footer added with null
        // data.
        FacebookPost post = (FacebookPost) parent.getItemAtPosition(position);
        if (post != null && !TextUtils.isEmpty(post.link)) {
            Intent intent = new Intent(getActivity(), WebActivity.class);
            intent.putExtra("webview_url", post.link);
            intent.putExtra("title_string", post.authorName);
            startActivity(intent);
        }
    }

    @Override
    protected final void loadItems(final ListView listView, boolean refresh) {
        // Without a refresh, cached posts are shown again and no request is sent.
        if (!refresh && posts != null && !posts.isEmpty()) {
            listView.setAdapter(new FacebookNewsAdapter(posts));
            return;
        }
        AccessToken accessToken = AccessToken.getCurrentAccessToken();

        // Without a token nothing is requested and the view state is left unchanged.
        if (accessToken != null) {
            if (refresh && posts != null) {
                // After clearing, the callback sees an empty list and replaces it with the parsed
                // page rather than merging, unless the list was filled in the meantime.
                posts.clear();
            }
            GraphRequest request = GraphRequest.newGraphPathRequest(accessToken, String.format("%1$s/posts", PrefsRegistry.getSocialPrefs().getFacebookPageId()), new GraphRequest.Callback() {
                @Override
                public void onCompleted(GraphResponse response) {
                    /* handle the result */
                    if (response.getError() == null) {
                        JSONObject jsonObject = response.getJSONObject();
                        try {
                            // An empty list is replaced outright. Otherwise new posts that have a
                            // message and are not already present by postId are put at the top.
                            if (posts == null || posts.isEmpty()) {
                                posts = FacebookPost.parseList(jsonObject.getJSONArray("data"));
                            } else {
                                List<FacebookPost> newPosts = FacebookPost.parseList(jsonObject.getJSONArray("data"));
                                for (int i = 0; i < newPosts.size(); i++) {
                                    FacebookPost newPost = newPosts.get(i);
                                    if(newPost.message != null && !TextUtils.isEmpty(newPost.message)) {
                                        for (int j = 0; j < posts.size(); j++) {
                                            if (newPost.postId.equals(posts.get(j).postId)) {
                                                // Decrementing i after a removal re-checks the index
                                                // that the next element has shifted into.
                                                newPosts.remove(i--);
                                            }
                                        }
                                    } else {
                                        newPosts.remove(i--);
                                    }
                                }

                                posts.addAll(0, newPosts);
                            }

                            // This pass also filters the list taken in the replace branch, so
                            // every shown post has a non-empty message.
                            for (int i = 0; i < posts.size(); i++) {
                                FacebookPost post = posts.get(i);
                                if(post.message == null || TextUtils.isEmpty(post.message)) {
                                    posts.remove(i--);
                                }
                            }

                            listView.setAdapter(new FacebookNewsAdapter(posts));
                            JSONObject paging = jsonObject.optJSONObject("paging");
                            // An absent "next" gives an empty string, so on the last page no
                            // footer is added.
                            final String next = paging != null ? paging.optString("next") : "";

                            // The footer is added only once; its click listener is set each time
                            // to the latest next-page URL.
                            if (next != null && !TextUtils.isEmpty(next)) {
                                // The footer is inflated only when the list has none yet.
                                if (listView.getFooterViewsCount() <= 0) {
                                    loadMoreView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.facebook_load_more, null);
                                    listView.addFooterView(loadMoreView);
                                }
                                loadMoreView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        AppUtils.executeAsyncTask(new FeedLoadTask(), next);
                                    }
                                });
                            }
                            // Reached only when parsing succeeded; a JSONException skips hiding
                            // the progress indicator.
                            setProgressVisible(false);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Log.e(TAG, response.getError().getErrorMessage());
                        // A failed request switches to the web view of the page.
                        setViewState(FeedState.WEBVIEW);
                    }
                    // The refresh indicator is stopped after both success and error.
                    SwipeRefreshLayout parent = (SwipeRefreshLayout) listView.getParent();
                    if (parent != null) {
                        parent.setRefreshing(false);
                    }
                }
            });

            Bundle parameters = new Bundle();
            // These are the fields that FacebookPost.parseList reads from each entry of "data".
            parameters.putString("fields", "message,from,link,created_time,picture,object_id");
            request.setParameters(parameters);
            request.executeAsync();
        }
    }

	@Override
	protected final void onWebViewReady(WebView webview) {
		// The web view shows the public page for the configured page id.
		String url = "http://www.facebook.com/" + PrefsRegistry.getSocialPrefs().getFacebookPageId();
		webview.loadUrl(url);
	}

	@Override
	protected final void onConnectClicked() {
		facebookFragment.login();
	}

	@Override
	protected final int getConnectLayoutId() {
		return R.layout.facebook_connect_layout;
	}

	@Override
	protected final CharSequence getConnectMessage() {
		// The connect text is formatted with the configured festival name.
		return getString(R.string.facebook_connect_text, PrefsRegistry.getConfig().getResString(R.string.GP_FESTIVAL_NAME));
	}

	@Override
	protected final void showWebView() {
		super.showWebView();
		// Marking the splash seen here sends later resumes without a token to the web view.
		PrefsRegistry.getConfig().markSplashSeen();
	}

	/**
	 * Runs with one next-page URL. doInBackground downloads and parses that page, and
	 * onPostExecute appends the result on the UI thread. nextUrl is written in the background and
	 * read afterwards in onPostExecute.
	 */
	final class FeedLoadTask extends AsyncTask {

		/**
		 * Stays empty when the page has no paging "next", and onPostExecute then removes the
		 * footer.
		 */
		String nextUrl = "";

		@Override
		protected final Object doInBackground(Object[] urls) {
			return parsePosts((String[]) urls);
		}

		@SuppressWarnings("unchecked")
		@Override
		protected final void onPostExecute(Object result) {
			List<FacebookPost> newPosts = (List<FacebookPost>) result;
			super.onPostExecute(newPosts);
			// Older pages are appended at the end, unlike the callback, which inserts at the top.
			posts.addAll(newPosts);
			if (listView == null) {
				listView = (ListView) getView().findViewById(android.R.id.list);
			}

			listView.setAdapter(new FacebookNewsAdapter(posts));
			// No further page means the footer is removed. Otherwise the footer's click loads the
			// newly found URL.
			if (TextUtils.isEmpty(nextUrl)) {
				listView.removeFooterView(loadMoreView);
			} else {
				loadMoreView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AppUtils.executeAsyncTask(new FeedLoadTask(), nextUrl);
					}
				});
			}

			// Scrolls to three rows before the first appended post; for example, 25 old posts plus
			// 10 new gives 35 - 10 - 3 = 22.
			listView.setSelection(posts.size() - newPosts.size() - 3);
		}

        private List<FacebookPost> parsePosts(String... urls) {
            final InputStream inputStream = AppUtils.openConnectionStream(urls[0]);
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder result = new StringBuilder();
            String line;
            List<FacebookPost> posts = new ArrayList<FacebookPost>();
            JSONObject json;

            try {
                // The whole response body is read line by line before it is parsed as JSON.
                while ((line = reader.readLine()) != null) {
                    result.append(line + "\n");
                }

                inputStream.close();
                String resultString = result.toString();
                json = new JSONObject(resultString);

                //Sort through and make sure each post has message
                posts = FacebookPost.parseList(json.getJSONArray("data"));

                // The same message filter as the callback, so appended pages hold only posts with
                // text.
                for (int i = 0; i < posts.size(); i++) {
                    FacebookPost post = posts.get(i);
                    if(post.message == null || TextUtils.isEmpty(post.message)) {
                        posts.remove(i--);
                    }
                }

                // getJSONObject and getString throw when paging or next is absent, so nextUrl
                // stays empty while the already-parsed posts are still returned.
                JSONObject paging = json.getJSONObject("paging");
                nextUrl = paging.getString("next");


            } catch (IOException ioE) {
                ioE.printStackTrace();
            } catch (JSONException jsonE) {
                jsonE.printStackTrace();
            }

            // On an IO or JSON error, this returns whatever was parsed before the failure, or an
            // empty list if the failure came before parsing.
            return posts;
        }
	}
}
