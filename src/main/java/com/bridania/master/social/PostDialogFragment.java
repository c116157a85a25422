/*
 * Dialog with two share buttons: one opens the Facebook share dialog, the other a tweet composer
 * prefilled with the configured handle and hashtag. onViewCreated registers both button ids
 * through the base class's setClickListeners, which routes their taps to onClick. It also creates
 * the non-cancelable loading dialog that onActivityResult later shows or dismisses by request
 * code. The lifecycle overrides only delegate to the base class.
 */
package com.bridania.master.social;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.bridania.master.R;
import com.bridania.master.base.BaseDialogFragment;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.util.LoadingDialog;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

public class PostDialogFragment extends BaseDialogFragment {
	// Requests
	private static final int FB_POST_REQUEST = 1;
	private static final int TWITTER_POST_REQUEST = 2;

	private LoadingDialog progressDialog;

	public static PostDialogFragment newInstance() {
		final PostDialogFragment fragment = new PostDialogFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.post_status_activity, container, false);
		return view;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// requestFeature must run before the window gets content, so it is called here on the new
		// dialog before the view is attached.
		Dialog dialog = super.onCreateDialog(savedInstanceState);

		// Remove title
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setClickListeners(R.id.post_dialog_fb_btn, R.id.post_dialog_twitter_btn);

		// Created here and used by onActivityResult, so results are expected only after the view
		// exists.
		progressDialog = new LoadingDialog(getActivity());
		progressDialog.setCancelable(false);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A Facebook result shows the loading dialog, a Twitter result closes this dialog, and any
		// other code hides the loading dialog if it is showing.
		switch (requestCode) {
			case FB_POST_REQUEST:
				progressDialog.show();
				break;
			case TWITTER_POST_REQUEST:
				dismiss();
				break;
			default:
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				break;
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		if (id == R.id.post_dialog_fb_btn) {

			ShareDialog fbDialog = new ShareDialog(this);
			// The link content carries an empty description and sets no URL here.
			ShareLinkContent shareLinkContent = new ShareLinkContent.Builder()
							.setContentDescription("")
							.build();
			fbDialog.show(shareLinkContent);
		} else if (id == R.id.post_dialog_twitter_btn) {
			shareOnTwitter();

		} else {
			// Any other id goes to the base class handler.
			super.onClick(v);
		}

	}

	public void shareOnTwitter() {
		// The text is "@" + Twitter handle + " #" + festival hashtag, followed by a trailing space so
		// the user can keep typing.
		TweetComposerHelper.composeTweet(this, "@" + PrefsRegistry.getSocialPrefs().getTwitterHandle() + " #" + PrefsRegistry.getSocialPrefs().getPref009() + " ");
	}
}
