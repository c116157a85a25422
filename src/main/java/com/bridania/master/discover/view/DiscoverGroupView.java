/*
 * Builds one titled discover section that holds a paged strip of items, taking its layout from an
 * explicit resource id or else from its discover type. The constructor inflates the layout and
 * looks up the title, view-all and pager views. setPagerAdapter supplies the pages and reports
 * each page the pager settles on to analytics. setTitle and setOnDiscoverViewAllClickListener
 * supply the title and type that the view-all callback receives, and onSizeChanged gives the pager
 * a height of half the width when its layout sets none.
 */
package com.bridania.master.discover.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsTracker;
import com.bridania.master.discover.DiscoverItem;
import com.bridania.master.discover.DiscoverViewAllFragment.DiscoverType;
import com.bridania.master.discover.adapter.DiscoverPagerAdapter;

public class DiscoverGroupView extends FrameLayout {

    private TextView titleView;
    private TextView viewAllView;
    private ViewPager viewPager;
    private DiscoverType discoverType;
    private DiscoverPagerAdapter pagerAdapter;
    private DiscoverViewAllListener viewAllListener;
    /**
     * Stored only when a title view exists, and passed to the view-all callback.
     */
    private String title;
    /**
     * A positive id overrides the type-based layout choice.
     */
    private int layoutResId;

    public DiscoverGroupView(Context context, DiscoverType discoverType, int layoutResId) {
        super(context);

        this.discoverType = discoverType;
        this.layoutResId = layoutResId;

        // A type with no case here inflates no layout, so the lookups below find nothing.
        if (!tryInflateCustomLayout()) {
            switch (this.discoverType) {
                case DEFAULT:
                    inflate(getContext(), R.layout.discover_view_group, this);
                    break;
                case FEATURED_EVENTS:
                    inflate(getContext(), R.layout.discover_view_group_featured, this);
                    break;
                case HIGHEST_RATED_VENDORS:
                case FEATURED_POIS:
                    inflate(getContext(), R.layout.discover_view_group_vendors, this);
                    break;
                case POI_CATEGORIES:
                    inflate(getContext(), R.layout.discover_view_group_poi_categories, this);
                    break;
                case MOST_LIKED_ARTISTS:
                    inflate(getContext(), R.layout.discover_view_group_liked, this);
                    break;
                case MOST_SCHEDULED_EVENTS:
                    inflate(getContext(), R.layout.discover_view_group_scheduled, this);
                    break;
                case FEATURED_ARTISTS:
                case LINEUP:
                    inflate(getContext(), R.layout.discover_view_group_featured_artists, this);
                    break;
                case FEATURED_ARTISTS_POIS:
                    inflate(getContext(), R.layout.discover_view_group_featured_artists_pois, this);
                    break;
            }
        }

        // Title and view-all may be absent from a layout, and their setters check for null; the
        // pager is used unchecked, so every layout must contain it.
        this.titleView = (TextView) findViewById(R.id.discover_title_FestTextView);
        this.viewAllView = (TextView) findViewById(R.id.discover_viewAll_FestTextView);
        this.viewPager = (ViewPager) findViewById(R.id.discover_viewPager);
    }

    /**
     * Returns true only when a positive id inflated without throwing; otherwise it prints any
     * exception and the constructor falls back to the type-based layout.
     */
    private boolean tryInflateCustomLayout() {
        try {
            if (layoutResId > 0) {
                inflate(getContext(), layoutResId, this);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        final int CALCULATED_TWO_TO_ONE_WIDTH_HEIGHT_RATIO = 2;

        // If the height is not set, then set it to half of the layout width
        final ViewGroup.LayoutParams layoutParams = viewPager.getLayoutParams();
        // Any non-positive height qualifies, including MATCH_PARENT and WRAP_CONTENT; for example,
        // a width of 1080 px gives a pager height of 540 px.
        if (layoutParams.height <= 0) {

            layoutParams.height = w / CALCULATED_TWO_TO_ONE_WIDTH_HEIGHT_RATIO;
            viewPager.setLayoutParams(layoutParams);
        }
    }

    public void setTitle(CharSequence title) {
        if (titleView != null) {
            // The cast means the title must be a String at runtime; other CharSequence types, such
            // as styled text, would throw.
            this.title = (String) title;

            titleView.setText(title);
        }
    }

    /**
     * This changes only the type reported on view-all clicks; the layout chosen in the constructor
     * stays as it is.
     */
    public void setDiscoverType(DiscoverType discoverType) {
        this.discoverType = discoverType;
    }

    public void setPagerAdapter(DiscoverPagerAdapter pagerAdapter) {
        this.pagerAdapter = pagerAdapter;

        viewPager.setAdapter(this.pagerAdapter);
        // Each call replaces the previous page listener, so there is only ever one analytics hook.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
                // State 0 is the pager's idle state, so one event is logged per settled swipe,
                // with the page index as its value.
                if (arg0 == 0) {
                    final int currentItem = viewPager.getCurrentItem();
                    AnalyticsTracker.trackEventWithLabelAndValue(getContext(),
                            getResources().getString(R.string.analytics_category_discover),
                            getResources().getString(R.string.analytics_action_scroll),
                            getResources().getString(R.string.analytics_label_discover_page),
                            currentItem);
                }
            }
        });
    }

    public void setOnDiscoverViewAllClickListener(DiscoverViewAllListener viewAllListener) {
        if (viewAllView != null) {
            this.viewAllListener = viewAllListener;

            // The click reads the type and title when it happens, so later calls to setTitle or
            // setDiscoverType are reflected.
            viewAllView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passing a null listener keeps the click handler attached but makes it do
                    // nothing.
                    if (DiscoverGroupView.this.viewAllListener != null) {
                        DiscoverGroupView.this.viewAllListener.onViewAllClicked(discoverType, title);
                    }
                }
            });
        }
    }

    public DiscoverPagerAdapter getPagerAdapter() {
        return this.pagerAdapter;
    }

    public interface DiscoverViewAllListener {
        void onViewAllClicked(DiscoverType discoverType, String discoverTitle);
        void onItemClicked(DiscoverItem discoverItem, int position);
    }

    public static final String TAG = DiscoverGroupView.class.getSimpleName();
}
