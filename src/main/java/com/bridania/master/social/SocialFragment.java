/*
 * Builds, caches and orders the tabs of the social section from configuration. On its first call,
 * createPages adds a Twitter, Instagram, photo and mass relevance tab when their URL or handle is
 * set and, for some of them, an account flag allows it. It then sorts the cached list on every
 * call, using positions that sortOrderFor reads from account resources. The options menu adds a
 * post action that opens a PostDialogFragment.
 */
package com.bridania.master.social;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.bridania.master.R;
import com.bridania.master.config.AppPreferences;
import com.bridania.master.config.AppPreferences.SortOrder;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.social.base.SocialSpinnerFragment;
import com.bridania.master.social.instagram.InstagramSocialWebFragment;
import com.bridania.master.social.news.twitter.TwitterSocialFragment;
import com.bridania.master.web.WebFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SocialFragment extends SocialSpinnerFragment {

    /**
     * Static, so it is read once when the class loads and shared by every instance; sortOrderFor
     * reads the tab positions from it.
     */
    private static final AppPreferences settings = PrefsRegistry.getAccountPrefs();
    /**
     * Orders tabs ascending by getId(); the subtraction is negative when the first id is smaller,
     * so ids 1 and 3 give -2 and put the first tab ahead.
     */
    private static final Comparator<PageItem> orderComparator = new Comparator<PageItem>() {
        @Override
        public int compare(PageItem pageItem, PageItem pageItem2) {
            return pageItem.getId() - pageItem2.getId();
        }
    };
    /**
     * Filled once per fragment instance and reused, so later preference changes do not add or
     * remove tabs until a new instance is created.
     */
    private List<PageItem> tabs;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.social_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handles only the post action and reports it as consumed; every other item goes to the
        // superclass.
        if (item.getItemId() == R.id.menu_post) {
            PostDialogFragment.newInstance().show(getFragmentManager(), TAG);
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public final List<PageItem> createPages() {
        // Only the first call builds the list; later calls reuse it and only re-sort it.
        if (tabs == null) {
            tabs = new ArrayList<PageItem>();

            //add tabs
            if (!TextUtils.isEmpty(PrefsRegistry.getSocialPrefs().getTwitterSocialUrl()) && PrefsRegistry.getAccountPrefs().isShowTwitterInSocial())
            {
                // A Twitter web URL takes precedence over a handle and shows a WebFragment loading
                // that URL. Only when no URL is set does a handle give the native
                // TwitterSocialFragment, and both cases need the account's Twitter flag.
                Bundle b = new Bundle();
                b.putString("webview_url", PrefsRegistry.getSocialPrefs().getTwitterSocialUrl());
                PageItem twitterTab = new SimplePageItem(getString(R.string.social_twitter), WebFragment.class, b, sortOrderFor(SortOrder.SECOND));
                tabs.add(twitterTab);
            } else if (!TextUtils.isEmpty(PrefsRegistry.getSocialPrefs().getTwitterHandle()) && PrefsRegistry.getAccountPrefs().isShowTwitterInSocial()) {
                tabs.add(new SimplePageItem(getString(R.string.social_twitter), TwitterSocialFragment.class, sortOrderFor(SortOrder.SECOND)));
            }

            // The Instagram tab needs only a non-empty URL; no account flag is checked.
            if (!TextUtils.isEmpty(PrefsRegistry.getSocialPrefs().getInstagramSocialUrl()))
            {
                PageItem instagramTab = new SimplePageItem(getString(R.string.instagram), InstagramSocialWebFragment.class, sortOrderFor(SortOrder.FIRST));
                tabs.add(instagramTab);
            }

            // Photo Tab
            if (!TextUtils.isEmpty(PrefsRegistry.getSocialPrefs().getResString(R.string.SP_PHOTO_URL)) && PrefsRegistry.getAccountPrefs().getResBoolean(R.bool.AP_PHOTO_SPINNER_MODE_ENABLED)) {
                // Needs both a photo URL and the photo spinner flag, and passes the URL under the
                // same key as the Twitter web tab.
                Bundle b = new Bundle();
                b.putString("webview_url", PrefsRegistry.getSocialPrefs().getResString(R.string.SP_PHOTO_URL));
                PageItem photoTab = new SimplePageItem(getString(R.string.photo),
                        WebFragment.class,
                        b,
                        sortOrderFor(SortOrder.FOURTH)
                );
                tabs.add(photoTab);
            }

            // MassRelevance tab
            if (!TextUtils.isEmpty(PrefsRegistry.getSocialPrefs().getResString(R.string.SP_MASS_RELEVANCE_URL))
                    && PrefsRegistry.getAccountPrefs().isShowMassRelevanceInSocial()) {
                // Added only when the URL is set and the account enables it; MassRelevanceFragment
                // is created without arguments.
                PageItem massRelevanceTab = new SimplePageItem(
                        getString(R.string.mass_relevance),
                        MassRelevanceFragment.class,
                        sortOrderFor(SortOrder.THIRD)
                );
                tabs.add(massRelevanceTab);
            }
        }

        if (tabs != null) {
            Collections.sort(tabs, orderComparator);
        }

        return tabs;
    }

    public final boolean isPostAllowed() {
        return false;
    }

    @Override
    public final void onPageChanged() {
    }

    /**
     * Maps each SortOrder slot to the configured position of the tab that uses it: SECOND to
     * Twitter, FIRST to Instagram, FOURTH to photo and THIRD to mass relevance.
     */
    private static int sortOrderFor(int sortOrder) {
        // Any value other than 1 to 4 leaves v at 100, which sorts that tab after every
        // configured one.
        int v = 100; // default large number to place missing options at the end
        switch (sortOrder) {
            case SortOrder.SECOND:
                v = settings.getResInteger(R.integer.AP_NEWS_SOCIAL_TAB_SORT_TWITTER);
                break;
            case SortOrder.FIRST:
                v = settings.getResInteger(R.integer.AP_NEWS_SOCIAL_TAB_SORT_INSTAGRAM);
                break;
            case SortOrder.FOURTH:
                v = settings.getResInteger(R.integer.AP_NEWS_SOCIAL_TAB_SORT_PHOTO);
                break;
            case SortOrder.THIRD:
                v = settings.getResInteger(R.integer.AP_SOCIAL_SPINNER_SORT_MASS_RELEVANCE);
                break;
        }

        return v;
    }
}
