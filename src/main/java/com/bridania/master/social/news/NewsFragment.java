/*
 * Builds the set of news pages for a spinner, and reports page changes to the host activity. On
 * the first call, createPages adds a page for each configured source: official news (only if its
 * account flag is on), a Twitter web view or native Twitter feed, Facebook, Instagram and a
 * generic web view. Each page gets a position from getSortOrder, which reads the settings captured
 * when the fragment was constructed. The list is cached in items and sorted by page id on every
 * call. onPageChanged needs the SpinnerListener that onAttach takes from the host activity.
 */
package com.bridania.master.social.news;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.bridania.master.R;
import com.bridania.master.config.AppPreferences;
import com.bridania.master.config.AppPreferences.ViewStyle;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.social.base.SocialSpinnerFragment;
import com.bridania.master.social.instagram.InstagramNewsWebFragment;
import com.bridania.master.social.news.facebook.FacebookNewsFragment;
import com.bridania.master.social.news.twitter.TwitterNewsFragment;
import com.bridania.master.util.ReflectionUtils;
import com.bridania.master.web.WebFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class NewsFragment extends SocialSpinnerFragment {

    // Comparators
    private static final Comparator<PageItem> POSITION_COMPARATOR = new Comparator<PageItem>() {
        @Override
        public int compare(final PageItem left, final PageItem right) {
            // Orders pages by the difference of their ids, for example ids 3 and 1 give 2, so the
            // page with id 1 comes first.
            return left.getId() - right.getId();
        }
    };
    private AppPreferences settings;
    private List<PageItem> items;

    private SpinnerListener listener;

    public NewsFragment() {
        super();
        // Captured once here and used only by getSortOrder, while createPages reads PrefsRegistry
        // again for the official news flag.
        settings = PrefsRegistry.getAccountPrefs();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // onPageChanged calls this listener without a null check, so the host activity must be
        // usable as a SpinnerListener.
        listener = getActivityAs(SpinnerListener.class);
    }

    @Override
    public final List<PageItem> createPages() {
        // The list is built only once; later calls reuse it and only re-sort it, so preference
        // changes made after the first call add or remove no pages.
        if (items == null) {
            items = new ArrayList<>();

            if (PrefsRegistry.getAccountPrefs().isIncludeOfficialNews()) {
                final Bundle args = getArguments();
                Context context;
                // The official news fragment class is loaded by name from a string resource, and
                // it gets this fragment's own arguments; context is assigned inside the call so
                // the lookup can use it.
                items.add(new SimplePageItem(getString(R.string.news_official_news),
                        ReflectionUtils.loadClass(context = getActivity(), context.getString(R.string.launch_official_news_fragment)),
                        args, getSortOrder(ViewStyle.SINGLE)));
            }

            // A Twitter web URL takes priority over getPref003, so at most one Twitter page is
            // added: a web view in the first case, the native feed in the second.
            if (!TextUtils.isEmpty(PrefsRegistry.getSocialPrefs().getTwitterNewsUrl())) {
                final Bundle b = new Bundle();
                b.putString("webview_url", PrefsRegistry.getSocialPrefs().getTwitterNewsUrl());
                items.add(new SimplePageItem(getString(R.string.twitter), WebFragment.class, b, getSortOrder(ViewStyle.DOUBLE)));
            } else if (!TextUtils.isEmpty(PrefsRegistry.getSocialPrefs().getPref003())) {
                items.add(new SimplePageItem(getString(R.string.twitter), TwitterNewsFragment.class, getSortOrder(ViewStyle.DOUBLE)));
            }

            if (!TextUtils.isEmpty(PrefsRegistry.getSocialPrefs().getFacebookPageId())) {
                items.add(new SimplePageItem(getString(R.string.facebook), FacebookNewsFragment.class, getSortOrder(ViewStyle.QUAD)));
            }

            // Only a non-empty Instagram URL adds this page.
            if (!TextUtils.isEmpty(PrefsRegistry.getSocialPrefs().getInstagramNewsUrl())) {
                items.add(new SimplePageItem(getString(R.string.instagram), InstagramNewsWebFragment.class, getSortOrder(ViewStyle.TRIPLE)));
            }

            // The same title string is both the page title and the webview_title argument, and the
            // URL is read again into url after this check.
            if (!TextUtils.isEmpty(PrefsRegistry.getSocialPrefs().getResString(R.string.SP_NEWS_WEBVIEW_URL))) {
                final String title = PrefsRegistry.getSocialPrefs().getResString(R.string.SP_NEWS_WEBVIEW_TITLE);
                final String url = PrefsRegistry.getSocialPrefs().getResString(R.string.SP_NEWS_WEBVIEW_URL);
                final Bundle b = new Bundle();
                b.putString("webview_title", title);
                b.putString("webview_url", url);
                items.add(new SimplePageItem(title, WebFragment.class, b, getSortOrder(ViewStyle.QUINT)));

            }
        }

        // Sort, then return the pages
        if (items != null) {
            // items is always non-null at this point, because it is created above whenever it was
            // null; the sort happens in place on the cached list.
            Collections.sort(items, POSITION_COMPARATOR);
        }

        return (items);
    }

    // Looks up the configured sort position of a news source
    private int getSortOrder(final int source) {
        final AppPreferences ap = settings;
        // Returned unchanged for any source value that no case matches.
        int result = Integer.MAX_VALUE;

        switch (source) {
            case ViewStyle.SINGLE:
                result = ap.getResInteger(R.integer.AP_NEWS_SORT_NEWS);
                break;

            case ViewStyle.DOUBLE:
                result = ap.getResInteger(R.integer.AP_NEWS_SORT_TWITTER);
                break;

            case ViewStyle.QUAD:
                result = ap.getResInteger(R.integer.AP_NEWS_SORT_FACEBOOK);
                break;

            case ViewStyle.TRIPLE:
                result = ap.getResInteger(R.integer.AP_NEWS_SORT_INSTAGRAM);
                break;

            case ViewStyle.QUINT:
                result = ap.getResInteger(R.integer.AP_NEWS_SORT_WEBVIEW);
                break;
        }

        return (result);
    }

    public final boolean isOptionEnabled() {
        return false;
    }

    @Override
    public final void onPageChanged() {
        // Reports position 0 while there is no spinner.
        listener.onSpinnerSelected(spinner != null ? spinner.getSelectedItemPosition() : 0);
    }

    public interface SpinnerListener {
        void onSpinnerSelected(final int position);
    }
}
