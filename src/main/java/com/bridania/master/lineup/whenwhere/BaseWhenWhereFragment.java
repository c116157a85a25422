/*
 * A base list screen that inflates a lineup layout, starts an asynchronous model load keyed by the
 * subclass's screen name, and can add a search box, a sponsor header and a grid-view menu entry.
 * onAttach reads the "hide_grid_btn" argument before the menu is built. onViewCreated binds the
 * shared views and passes this fragment to ModelCore.loadAsync as its ModelNodeLink; attachChild
 * then falls back to the subclass's getParent() when no node is given. Subclasses share
 * emptyLayout, progressBar, searchView, dataLoaded and lineupOptions, and must set lineupOptions
 * before the grid item can be tapped.
 */
package com.bridania.master.lineup.whenwhere;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;

import com.bridania.master.R;
import com.bridania.master.base.BaseListFragment;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.grid.GridViewActivity;
import com.bridania.master.lineup.lineup.EventTypeFilter;
import com.bridania.master.lineup.sponsor.SponsorBanner;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.cache.ModelNode;
import com.bridania.master.util.BundleUtils;

public abstract class BaseWhenWhereFragment extends BaseListFragment implements ModelNode.ModelNodeLink {

    public static final String TAG = BaseWhenWhereFragment.class.getSimpleName();

    /**
     * Bound in onViewCreated; subclasses make it visible when the loaded data has no events.
     */
    protected LinearLayout emptyLayout;

    /**
     * Package-private so subclasses in this package can show it and listen to its query text.
     */
    SearchView searchView;

    protected ProgressBar progressBar;

    /**
     * Filter handed to the grid view screen; onOptionsItemSelected dereferences it, so it must be
     * set before the grid item is tapped.
     */
    EventTypeFilter lineupOptions;

    /**
     * Last inflated sponsor header, or null when there are no sponsors or the banner is turned
     * off; each addSponsorBanner call replaces it.
     */
    View sponsorBannerView;

    /**
     * Set by subclasses once data has arrived, so a re-created view knows not to show the spinner
     * again.
     */
    protected boolean dataLoaded = false;

    private boolean hideGridButton;

    @CallSuper
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Read on attach so the value is ready before onCreateOptionsMenu runs.
        hideGridButton = BundleUtils.getOrDefault("hide_grid_btn", false,
                getArguments());
    }

    @CallSuper
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call onCreateOptionsMenu is never invoked for the fragment.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Overriding layouts must still contain empty_layout, lineup_bar and search_view, because
        // onViewCreated looks them up and casts them.
        return inflater.inflate(R.layout.lineup_activity, container, false);
    }


    @CallSuper
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        emptyLayout = (LinearLayout) view.findViewById(R.id.empty_layout);
        progressBar = (ProgressBar) view.findViewById(R.id.lineup_bar);

        // The load is keyed by getScreenName(), so a subclass must have the state that method
        // reads ready before calling super.onViewCreated.
        ModelCore.getInstance().loadAsync(getScreenName(), this);

        addSponsorBanner();

        searchView = (SearchView) view.findViewById(R.id.search_view);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later the list takes part in nested scrolling; the margin workaround
            // below runs only on older versions.
            getListView().setNestedScrollingEnabled(true);
        }
        else {
            // Once the search view has a height, keep the list from sliding under it.
            searchView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver
                    .OnGlobalLayoutListener() {
                @Override
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                public void onGlobalLayout() {
                    ViewTreeObserver vto = view.getViewTreeObserver();
                    // A height of 0 means the search view has not been laid out yet, so the
                    // listener stays registered until a real height appears and then removes
                    // itself so it runs only once.
                    if (searchView.getHeight() != 0) {
                        // Before Jelly Bean only the older removeGlobalOnLayoutListener name
                        // exists.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            vto.removeGlobalOnLayoutListener(this);
                        }
                        else {
                            vto.removeOnGlobalLayoutListener(this);
                        }
                        // The cast assumes the list's parent is a CoordinatorLayout.
                        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) getListView()
                                .getLayoutParams();
                        // For example, a search view 56 px tall gives the list a 56 px bottom
                        // margin.
                        params.bottomMargin = searchView.getHeight();
                        getListView().setLayoutParams(params);
                    }
                }
            });
        }

        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping anywhere on the collapsed view expands it into a text field.
                searchView.onActionViewExpanded();
            }
        });
    }

    @CallSuper
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The grid entry is left out when the arguments hide it or the account prefs disable grid
        // view.
        if (hideGridButton || !PrefsRegistry.getAccountPrefs().isGridViewEnabled()) {
            return;
        }
        inflater.inflate(R.menu.shared_gridview_menu, menu);
    }

    @CallSuper
    @Override
    public void onDestroyOptionsMenu() {
        super.onDestroyOptionsMenu();
    }

    @CallSuper
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.menu_gridview) {
            Intent intent = GridViewActivity.createIntent(getActivity(),
                    lineupOptions.ids,
                    lineupOptions.mode.name());
            startActivity(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @CallSuper
    @Override
    public void onResume() {
        super.onResume();

        // Each resume binds the next sponsor again; the image view is absent when no header was
        // added or a search removed it.
        if (SponsorBanner.hasSponsors()) {
            if (PrefsRegistry.getAccountPrefs().getResBoolean(R.bool.AP_SPONSORS_BANNER_ENABLED)) {
                ImageView sponsorBanner = (ImageView) getView().findViewById(R.id.sponsor_banner);
                if (sponsorBanner != null) {
                    sponsorBanner.setVisibility(View.VISIBLE);
                    SponsorBanner.bindNextSponsor((ImageView) getView().findViewById(R.id.sponsor_banner),
                            getActivity());
                }
            }
        }
    }


    /**
     * Called from onViewCreated and again by subclasses when a search is cleared; each call
     * inflates a new header under the same sponsor and pref checks as onResume.
     */
    public final void addSponsorBanner() {
        if (SponsorBanner.hasSponsors()) {
            if (PrefsRegistry.getAccountPrefs().getResBoolean(R.bool.AP_SPONSORS_BANNER_ENABLED)) {
                // The adapter is detached while the header is added and set again afterwards.
                ListAdapter existingAdapter = null;
                if (getListAdapter() != null) {
                    existingAdapter = getListAdapter();
                    // On platforms before KitKat, ListView.addHeaderView throws
                    // IllegalStateException once an adapter is set.
                    setListAdapter(null);
                }

                sponsorBannerView = LayoutInflater.from(getActivity()).inflate(R.layout.sponsor_banner, null);
                SponsorBanner.bindNextSponsor((ImageView) sponsorBannerView.findViewById(R.id.sponsor_banner), getActivity());
                // The false flag makes the header not selectable as a list item.
                getListView().addHeaderView(sponsorBannerView, null, false);

                if (existingAdapter != null) {
                    setListAdapter(existingAdapter);
                }
            }
        }
    }


    @Override
    public final ModelNode attachChild(@Nullable ModelNode child) {
        // Returns the given node, or else the node built by the subclass's getParent().
        return child != null ? child : getParent();
    }

    /**
     * Keys the model load and is called during onViewCreated, so it must be answerable at that
     * point.
     */
    public abstract String getScreenName();

}
