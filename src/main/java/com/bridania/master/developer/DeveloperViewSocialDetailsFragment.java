/*
 * Fills a developer screen with five read-only values, each written into its own text view. Three
 * come from the account prefs (the index and two poll times) and two from the social prefs (the
 * Facebook app id and token). Unlike the presence screen it has no click handling and no host
 * contract. Its toolbar setup is the same, so the host must still be an AppCompatActivity.
 */
package com.bridania.master.developer;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.config.AppPreferences;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.config.SocialPrefs;

public class DeveloperViewSocialDetailsFragment extends BaseFragment {

    String tag = DeveloperViewSocialDetailsFragment.class.getSimpleName();
    private TextView appIdView, pushFeedIdView, newsFeedIdView, facebookAppIdView, facebookTokenView;
    private String appId, pushFeedId, newsFeedId, facebookAppId, facebookToken;
    private Toolbar toolbar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.developer_view_social_details_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        AppPreferences prefs = PrefsRegistry.getAccountPrefs();
        SocialPrefs socialPrefs = PrefsRegistry.getSocialPrefs();

        appIdView = (TextView) view.findViewById(R.id.details_app_id_value_textview);
        pushFeedIdView = (TextView) view.findViewById(R.id.details_push_feed_id_value_textview);
        newsFeedIdView = (TextView) view.findViewById(R.id.details_news_feed_id_value_textview);
        facebookAppIdView = (TextView) view.findViewById(R.id.details_facebook_app_id_value_textview);
        facebookTokenView = (TextView) view.findViewById(R.id.details_facebook_token_value_textview);

        // The index and both poll times pass through String.valueOf, so a value of 0 shows as the
        // text 0 instead of being taken as a string resource id by setText.
        appId = String.valueOf(prefs.index);
        pushFeedId = String.valueOf(prefs.getNextPollTime());
        newsFeedId = String.valueOf(prefs.getLastPollTime());
        // The Facebook values are passed on as returned; a TextView shows null as empty text.
        facebookAppId = socialPrefs.getFacebookAppId();
        facebookToken = socialPrefs.getFacebookToken();

        appIdView.setText(appId);
        pushFeedIdView.setText(pushFeedId);
        newsFeedIdView.setText(newsFeedId);
        facebookAppIdView.setText(facebookAppId);
        facebookTokenView.setText(facebookToken);

        // setSupportActionBar must run before the getSupportActionBar calls below, which act on
        // this toolbar. The back arrow is tinted with SRC_ATOP to nav_bar_text_color.
        toolbar = (Toolbar) view.findViewById(R.id.developer_view_social_details_toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        Drawable upArrow = getResources().getDrawable(R.drawable.ic_action_arrow_back);
        upArrow.setColorFilter(getResources().getColor(R.color.nav_bar_text_color), PorterDuff.Mode.SRC_ATOP);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(upArrow);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
}
