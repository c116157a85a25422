/*
 * Shows a point-of-interest profile with a header, tabs for menu, about and reviews, an about
 * section built from the POI's fields, menu rows from a pin query, and reviews fetched in the
 * background. A factory must set poi and vendorInfo, because onViewCreated dereferences both.
 * onViewCreated runs the setup in order: it starts the review fetch, then builds tabs, header,
 * about section and menu rows, and then wires the read-more web views to AboutDrawCallback. That
 * callback shares the height fields and flags with this class, and onResume resets them. Clicks go
 * through onClick to the PoiActionListener taken from the host activity.
 */
package com.bridania.master.retail.poi;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsTracker;
import com.bridania.master.base.FragmentHelper;
import com.bridania.master.config.AppPreferences;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.map.MapConfiguration;
import com.bridania.master.model.DatabaseQueries;
import com.bridania.master.model.MapPinAddress;
import com.bridania.master.model.MapPinItem;
import com.bridania.master.model.MapPinType;
import com.bridania.master.model.POI;
import com.bridania.master.model.RecordInfo;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.profile.ProfileFragment;
import com.bridania.master.profile.ProfileWebView;
import com.bridania.master.retail.PoiLoader;
import com.bridania.master.retail.PoiMenuAdapter;
import com.bridania.master.retail.RatingHolder;
import com.bridania.master.retail.ReviewDialogFragment;
import com.bridania.master.retail.ReviewFetcher;
import com.bridania.master.retail.mymenu.ViewMyReviewDialog;
import com.bridania.master.saves.MapPinSave;
import com.bridania.master.saves.POISave;
import com.bridania.master.util.AppUtils;
import com.bridania.master.util.ImageLoader;
import com.bridania.master.view.FestImageView;
import com.bridania.master.view.FestTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class POIDetailFragment extends ProfileFragment {

    private static final String TAG = POIDetailFragment.class.getSimpleName();

    private POI poi;
    /**
     * Its isReviewable flag gates the reviews tab, the rating header, the review header view and
     * the use of fetched reviews.
     */
    private MapPinType vendorInfo;

    /**
     * Set in onViewCreated when the pin query returns at least one id. It adds the menu tab, picks
     * the opening tab and builds menu rows.
     */
    private boolean hasMenu;
    /**
     * Set by setupTabs before onViewCreated checks it.
     */
    private boolean sectionsAdded;

    /**
     * Taken from the host activity in onAttach. onClick and onOptionsItemSelected call it without
     * a null check.
     */
    private PoiActionListener listener;

    /**
     * Filled by the review fetch callback and sorted newest first before refreshReviews renders
     * it.
     */
    private List<RecordInfo> reviews;
    private ProgressDialog progressDialog;
    private String loadingMessage;
    private TextView headerDetails;
    private TextView headerSubtitle;

    private boolean vendorsEnabled;
    private boolean myMenuEnabled;

    private LinearLayout addToMenuContainer;
    private FestImageView addToMenuIcon;
    private FestTextView addToMenuText;

    /**
     * Ids returned for this POI's pin. setupReviews turns them into menu rows.
     */
    private List<Long> menuPinIds;
    // Bio read more

    public boolean bioExpanded;
    /**
     * True while the read-more label is showing. In non-expanded mode, true also means the full
     * web view is the visible one. AboutDrawCallback writes it too.
     */
    boolean aboutCollapsed;
    /**
     * Cleared when there is a description or any Twitter, Facebook or Instagram link. While it
     * stays true, clicks on the read container do nothing.
     */
    private boolean descriptionMissing = true;
    /**
     * Measured height of the short web view, used as the expand target.
     */
    private int aboutHeight;
    /**
     * Built once, on the first read-more click in expanded mode.
     */
    private HeightAnimation expandAnimation, collapseAnimation;

    private String readMoreLabel, readLessLabel;
    /**
     * These four views are package-private so AboutDrawCallback can toggle them.
     */
    TextView readMoreButton;
    ProfileWebView shortAboutWebView, fullAboutWebView;
    View aboutReadContainer;

    /**
     * Stays false if the measured height was under 300, so the next click measures again.
     */
    private boolean animationsSet;
    /**
     * A value of -1 means the matching web view has not reported a height since the last resume.
     */
    int shortContentHeight, fullContentHeight;
    // Set once both about web views have reported their heights
    boolean contentHeightsHandled;


    /**
     * Reads both My Menu switches from account preferences.
     */
    public static POIDetailFragment newInstance(POI poi, MapPinType vendorInfo) {
        POIDetailFragment fragment = new POIDetailFragment();
        fragment.poi = poi;
        fragment.vendorInfo = vendorInfo;

        fragment.vendorsEnabled = PrefsRegistry.getAccountPrefs().getResBoolean(R.bool.AP_MY_MENU_VENDORS_ENABLED);
        fragment.myMenuEnabled = PrefsRegistry.getAccountPrefs().getResBoolean(R.bool.AP_MY_MENU_ENABLED);

        return fragment;
    }

    /**
     * Takes both My Menu switches from the caller instead of from preferences.
     */
    public static POIDetailFragment newInstance(POI poi, MapPinType vendorInfo, boolean myMenuEnabled, boolean vendorsEnabled) {
        POIDetailFragment fragment = new POIDetailFragment();
        fragment.poi = poi;
        fragment.vendorInfo = vendorInfo;
        fragment.myMenuEnabled = myMenuEnabled;
        fragment.vendorsEnabled = vendorsEnabled;

        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        listener = getActivityAs(PoiActionListener.class);
    }

    @TargetApi(16)
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // poi must already be set by a factory, since its label is read here.
        AnalyticsTracker.trackScreenDetail(getActivity(), getString(R.string.analytics_screen_poi_detail), poi.getLabel());

        loadingMessage = getString(R.string.pull_to_refresh_pull_label);

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(loadingMessage);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);

        headerDetails = (TextView) view.findViewById(R.id.prof_hdr_details);

        // Get reviews and update header
        ReviewFetcher task = new ReviewFetcher(new ReviewFetcher.Callback() {
            @Override
            public final void onReviewsRetrieved() {

                Log.e("VendorReview", "Retrieved vendor reviews");
                if (vendorInfo.isReviewable) {
                    reviews = DatabaseQueries.getVendorReviews(DatabaseManager.getActiveAppDatabase(), poi.getItemId());
                    Collections.sort(reviews, new ReviewDateComparator(POIDetailFragment.this));

                    if (getActivity() != null) {
                        refreshReviews();
                    }
                }
            }
        });
        // The fetch runs asynchronously with this POI's id, so the callback can arrive after the
        // rest of onViewCreated.
        AppUtils.executeAsyncTask(task, new Long[]{poi.getItemId()});


        // Everything below needs an attached activity for resources, inflation and the database.
        if (getActivity() != null) {
            getActivity().supportInvalidateOptionsMenu();

            menuPinIds = DatabaseQueries.getMapPinItemIdsByPin(DatabaseManager.getActiveAppDatabase(), poi.getItemId());
            if (menuPinIds.size() > 0) {
                hasMenu = true;
            }

            // Tabs are set up before one is selected by label. This call also sets sectionsAdded
            // for the check below.
            setupTabs();

            if (hasMenu) {
                selectTab(getString(R.string.poi_detail_opening_tab_with_menu));
            } else {
                selectTab(getString(R.string.poi_detail_opening_tab));
            }

            // The rating header needs both the config flag and a reviewable vendor. The average is
            // rounded to a whole star count, so 3.6 becomes 4.
            if (PrefsRegistry.getConfig().getResBoolean(R.bool.GP_RETAIL_HEADER_REVIEWS_ENABLED) && vendorInfo.isReviewable) {
                showRatingHeader(poi.getLabel(), (int) Math.round(poi.averageRating), poi.reviewCount);
            } else {
                showHeader(poi.getLabel(), poi.getCommonLocation(), null);
            }

            ImageLoader.loadImageWithFallback(getActivity(), poi.getBigImageUrl(), headerImage, R.drawable.profile_default_header_bg);

            // Check to see if sections need to be added
            if (sectionsAdded && aboutContainer.getChildCount() == 0) {
                if (vendorInfo.isReviewable) {
                    // Clicks on the write-review and add-to-menu views in this header go to this
                    // fragment's onClick.
                    ViewGroup reviewHolder = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.profile_detail_review, null);
                    FragmentHelper.setOnClickListenersById(this, reviewHolder, new int[]{
                            R.id.artist_detail_review_website_container,
                            R.id.poi_detail_add_to_menu
                    });
                    addReviewView(reviewHolder);
                }
                if (sectionsAdded) {
                    setupAboutSection();
                }
            }

            if (hasMenu) {
                setupReviews();
            }

            readMoreLabel = getString(R.string.artist_read_more);
            readLessLabel = getString(R.string.artist_read_less);
            // The config flag picks the read-more style: animate the short view's height, or swap
            // between the two web views.
            bioExpanded = PrefsRegistry.getConfig().getResBoolean(R.bool.GP_PROFILE_BIO_EXPANDED_ENABLED);

            shortAboutWebView = (ProfileWebView) getView().findViewById(R.id.artist_detail_about_webview_s);
            fullAboutWebView = (ProfileWebView) getView().findViewById(R.id.artist_detail_about_webview_u);
            readMoreButton = (TextView) getView().findViewById(R.id.artist_detail_about_read_more);
            aboutReadContainer = getView().findViewById(R.id.artist_detail_about_read_container);

            // One callback serves both web views.
            AboutDrawCallback callback = new AboutDrawCallback(this);
            shortAboutWebView.setCallback(callback);
            fullAboutWebView.setCallback(callback);

            // In non-expanded mode both views start visible, so each can draw and report a height.
            // The callback then hides one.
            if (bioExpanded) {
                aboutCollapsed = false;
                readMoreButton.setText(readLessLabel);
            } else {

                shortAboutWebView.setVisibility(View.VISIBLE);
                fullAboutWebView.setVisibility(View.VISIBLE);
                readMoreButton.setText(readMoreLabel);
                aboutCollapsed = true;
            }

            updateInfoMinHeight();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The heights are reset before the views draw again, so the callback measures afresh and
        // decides once more.
        shortContentHeight = -1;
        fullContentHeight = -1;
        contentHeightsHandled = false;
        // Any exception while recoloring the header is printed and otherwise ignored.
        try {
            headerDetails.setTextColor(Color.WHITE);
            headerSubtitle.setTextColor(Color.parseColor("#3f3f3f"));
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        if (poi != null) {

            // Only the first config of a Pro tier counts, because the loop breaks there. Its map
            // action is added only when both coordinates are nonzero, so latitude 0 with longitude
            // 12 gets no action.
            for (MapConfiguration mapConfig : MapConfiguration.TABLE.queryAll()) {
                // Only Pro tier maps get the map action
                if (MapConfiguration.MapTier.fromValue(mapConfig.typeKey) == MapConfiguration.MapTier.ProFest || MapConfiguration.MapTier.fromValue(mapConfig.typeKey) == MapConfiguration.MapTier.ProPath) {
                    if (poi.latitude != 0d && poi.longitude != 0d) {
                        inflater.inflate(R.menu.poi_detail_menu, menu);
                    }
                    break;
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The map action passes the POI id and coordinates to the host.
        if (itemId == R.id.menu_map) {
            listener.onClickMap(poi.getItemId(), poi.latitude, poi.longitude);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public final boolean isLikeEnabled() {
        return false;
    }

    @Override
    public final boolean canShare() {
        // Sharing follows the account preference.
        return PrefsRegistry.getAccountPrefs().isPoiSharingEnabled();
    }

    @Override
    public void onClick(View view) {

        // Every click in the about, review and menu views lands here and is matched by view id.
        // Unmatched ids go to the superclass.
        if (view.getId() == R.id.artist_detail_about_address_container) {
            listener.onClickMap(poi.getItemId(), poi.latitude, poi.longitude);
        } else if (view.getId()==R.id.artist_detail_about_read_container) {
            // Nothing happens without a description or social link.
            if (!descriptionMissing) {
                if (!bioExpanded) {
                    // In non-expanded mode, a click swaps the two web views. Leaving the collapsed
                    // state shows the short view with the read-less label, and the other branch
                    // restores the full view.
                    if (aboutCollapsed) {
                        shortAboutWebView.setVisibility(View.VISIBLE);
                        fullAboutWebView.setVisibility(View.GONE);
                        readMoreButton.setText(readLessLabel);
                        aboutCollapsed = false;

                    } else {
                        fullAboutWebView.setVisibility(View.VISIBLE);
                        shortAboutWebView.setVisibility(View.GONE);
                        readMoreButton.setText(readMoreLabel);
                        aboutCollapsed = true;
                    }
                } else {
                    // The short view is measured with unspecified specs (0, 0) on the first click.
                    // Under 300 the button is hidden and nothing animates; for example, 250
                    // returns early and animationsSet stays false.
                    if (!animationsSet ) {
                        shortAboutWebView.measure(0, 0);

                        aboutHeight = shortAboutWebView.getMeasuredHeight();
                        if (aboutHeight < 300) {
                            readMoreButton.setVisibility(View.GONE);
                            return;
                        }
                         // Expand targets the measured height and collapse targets 300. Both take
                         // 500 ms with ease-in-out timing.
                         expandAnimation = new HeightAnimation(shortAboutWebView,
                                aboutHeight, true);
                         collapseAnimation = new HeightAnimation(shortAboutWebView,
                                300, false);
                        expandAnimation.setDuration(500);
                        collapseAnimation.setDuration(500);
                        expandAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
                        collapseAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
                        animationsSet =true;
                    }
                    // Clicks alternate between the two animations, tracked by aboutCollapsed.
                    if (aboutCollapsed) {
                        shortAboutWebView.startAnimation(expandAnimation);
                        readMoreButton.setText(readLessLabel);
                        aboutCollapsed = false;

                    } else {
                        shortAboutWebView.startAnimation(collapseAnimation);
                        readMoreButton.setText(readMoreLabel);
                        aboutCollapsed = true;
                    }
                }
            }
        } else if (view.getId() == R.id.artist_detail_about_twitter_container) {

            // The tag holds the handle without a leading "@", as set in setupAboutSection.
            AnalyticsTracker.trackEventWithLabel(getActivity(), getString(R.string.analytics_category_artist_social), poi.getLabel(), "Twitter");
            listener.onSocialClick((String) view.getTag());
        } else if (view.getId() == R.id.artist_detail_about_website_container || view.getId() == R.id.artist_detail_about_facebook_container || view.getId() == R.id.artist_detail_about_instagram_container) {


            // Each of the three link buttons logs its own label. The URL stored in its tag then
            // goes to the host.
            if (view.getId() == R.id.artist_detail_about_website_container) {
                AnalyticsTracker.trackEventWithLabel(getActivity(), getString(R.string.analytics_category_artist_social), poi.getLabel(), "Website");

            }
            if (view.getId() == R.id.artist_detail_about_facebook_container) {
                AnalyticsTracker.trackEventWithLabel(getActivity(), getString(R.string.analytics_category_artist_social), poi.getLabel(), "Facebook");
            }
            if (view.getId() == R.id.artist_detail_about_instagram_container) {
                AnalyticsTracker.trackEventWithLabel(getActivity(), getString(R.string.analytics_category_artist_social), poi.getLabel(), "Instagram");
            }
            listener.onLinkClick((String) view.getTag());
        } else if (view.getId() == R.id.artist_detail_review_website_container) {

            onClickWriteReview();
        } else if (view.getId() == R.id.poi_detail_add_to_menu) {
            // If a save with hasKeyAdd exists, its review opens. Otherwise the user-menu flag
            // toggles and the row is written to POISaves.
            POISave poiSave = new POISave(poi.getItemId());

            if (poiSave.hasKeyAdd()) {
                ViewMyReviewDialog.newInstance(poi.getItemId(), Model.ModelType.POI).show(getFragmentManager(), null);
            } else {
                poiSave.isUserMenu = !poiSave.isUserMenu;
                ContentValues cv = new ContentValues();
                cv.put("IsDirty", poiSave.isDirty ? 1 : 0);
                cv.put("IsUserMenu", poiSave.isUserMenu ? 1 : 0);
                cv.put("IsTried", poiSave.isTried ? 1 : 0);

                // The pin id is looked up among the existing saves. It is updated when present,
                // and inserted with its MapPinId otherwise.
                if (POISave.getAllPoiIds(poiSave.database).contains(poiSave.mapPinId)) {
                    poiSave.database.updateRows("POISaves", cv, "MapPinId=" + poiSave.mapPinId);
                } else {
                    cv.put("MapPinId", poiSave.mapPinId);
                    poiSave.database.insertRow("POISaves", cv);
                }

                // The label switches between remove and add to match the new flag.
                if (poiSave.isUserMenu) {
                    addToMenuText.setText(R.string.my_menu_remove_btn_txt);
                    addToMenuIcon.setVisibility(View.VISIBLE);
                    addToMenuIcon.setImageResource(R.drawable.minus_ic_small);
                } else {
                    addToMenuText.setText(R.string.my_menu_add_btn_txt);
                    addToMenuContainer.setVisibility(View.VISIBLE);
                    addToMenuIcon.setImageResource(R.drawable.plus_ic_small);
                }

            }
        } else {
            super.onClick(view);
        }
    }

    public final boolean isSwipeEnabled() {
        return false;
    }

    public void onClickWriteReview() {
        // Opens the review dialog for this POI by id and label.
        ReviewPOIDialogFragment.newInstance(poi.getItemId(),poi.getLabel()).show(getFragmentManager(), null);

    }

    /**
     * The menu tab appears only when hasMenu is set, the about tab always, and the reviews tab
     * only for reviewable vendors. Only the labels reach setTabs, in insertion order, so a
     * reviewable vendor with a menu gets Menu, About, Reviews.
     */
    private void setupTabs() {


        ArrayList<TabItem> tabs = new ArrayList<>();
        if (hasMenu) {
            tabs.add(new TabItem(menuLabel, sortIndexFor(AppPreferences.TabIndex.TAB_FOUR)));
        }
        tabs.add(new TabItem(aboutLabel, sortIndexFor(AppPreferences.TabIndex.TAB_FIVE)));
        sectionsAdded = true;
        if (vendorInfo.isReviewable) {
            tabs.add(new TabItem(reviewsLabel, sortIndexFor(AppPreferences.TabIndex.TAB_SIX)));
        }

        ArrayList<String> names = new ArrayList<>();
        for (TabItem tab : tabs) {
            names.add(tab.label);
        }
        setTabs(names);
    }

    /**
     * Builds the optional favorite block and then the about block, appending both through
     * addAboutView. It also sets descriptionMissing, which gates read-more clicks.
     */
    private void setupAboutSection() {

        // Favoriting
        if (PrefsRegistry.getConfig().getResBoolean(R.bool.POI_FAVORITING_ENABLED)) {
            ViewGroup favoriteHolder = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.profile_detail_favorite, null);

            final LinearLayout favoriteContainer = (LinearLayout) favoriteHolder.findViewById(R.id.poi_favorite_website_container);
            final FestImageView favoriteIcon = (FestImageView) favoriteHolder.findViewById(R.id.favorite_button_ic);
            final FestTextView favoriteText = (FestTextView) favoriteHolder.findViewById(R.id.favorite_button_text);

            // The initial style mirrors poi.isFavorited.
            if (poi.isFavorited) {
                int color = ContextCompat.getColor(getContext(), R.color.rating_star_unselected_no_tint);
                favoriteContainer.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                favoriteIcon.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.event_detail_check_ic));
                favoriteText.setText(getResources().getText(R.string.poi_favorite_added));
            }

            // Each click flips the favorite through poi.setFavorited and restyles the button to
            // match.
            favoriteContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    if (!poi.isFavorited) {
                        poi.setFavorited(true);

                        int color = ContextCompat.getColor(getContext(), R.color.rating_star_unselected_no_tint);
                        favoriteContainer.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                        favoriteIcon.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.event_detail_check_ic));
                        favoriteText.setText(getResources().getText(R.string.poi_favorite_added));
                    } else {
                        poi.setFavorited(false);

                        int color = ContextCompat.getColor(getContext(), R.color.main_fest_color);
                        favoriteContainer.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                        favoriteIcon.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.event_detail_plus_ic));
                        favoriteText.setText(getResources().getText(R.string.poi_favorite_add));
                    }
                }
            });

            addAboutView(favoriteHolder);
        }
        LinearLayout aboutHolder = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.profile_detail_about, null);
        AboutHolder h = new AboutHolder(aboutHolder);
        // Link, address and read-container clicks are routed to this fragment's onClick.
        FragmentHelper.setOnClickListeners(this,
                new View[] {h.websiteContainer, h.readContainer, h.twitterContainer, h.addressContainer, h.facebookContainer, h.instagramContainer});


        // Sub-types
        if ((poi.getCategoryNames().isEmpty() != true)
                && (PrefsRegistry.getAccountPrefs().getResBoolean(R.bool.AP_POI_DETAIL_ABOUT_SHOW_SUBTYPES)
                == true)) {
            // Subtypes show only when the POI has category names and the account preference allows
            // them.
            aboutHolder.findViewById(R.id.poi_detail_about_types_container).setVisibility(View.VISIBLE);
            TextView typeText = (TextView) aboutHolder.findViewById(R.id.poi_detail_about_types_text);
            typeText.setText(poi.getCategoryNames());
        } else {
            aboutHolder.findViewById(R.id.poi_detail_about_types_container).setVisibility(View.GONE);
        }

        // Set the description
        String description = poi.mapPinDescription;
        // Only null, "" and a single space count as empty; two spaces still pass. White font tags
        // are turned black, entities are encoded, and the text gets an XML declaration in front
        // and a closing div after.
        if (description != null && !description.equals("") && !description.equals(" ")) {
            description = description.replace("<font color=\"white\">", "<font color=\"black\">");
            description = AppUtils.toHtmlEntities(description);
            StringBuilder builder = new StringBuilder();
            builder.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
            builder.append(description);
            builder.append("</div>");

            String descrStr = builder.toString();

            // The same HTML goes into both the short and the full web view.
            h.webviewS.loadDataWithBaseURL(null, descrStr, "text/html", "UTF-8", null);
            h.webviewU.loadDataWithBaseURL(null, descrStr, "text/html", "UTF-8", null);
            descriptionMissing = false;
        } else {
            // The fallback text loads into both views but leaves descriptionMissing unchanged.
            h.webviewS.loadDataWithBaseURL(null, getString(R.string.profile_no_description), "text/html", "UTF-8", null);
            h.webviewU.loadDataWithBaseURL(null, getString(R.string.profile_no_description), "text/html", "UTF-8", null);
        }
        // Fill out address info
        MapPinAddress info = DatabaseQueries.getMapPinAddress(DatabaseManager.getActiveAppDatabase(), poi.getItemId());
        // The address stays hidden unless the first non-SimpleFest config exists and an address
        // row was found. The loop breaks at that first config.
        h.addressContainer.setVisibility(View.GONE);

        List<MapConfiguration> configs = MapConfiguration.TABLE.queryAll();
        for (MapConfiguration config1 : configs) {
            if (MapConfiguration.MapTier.fromValue(config1.typeKey) != MapConfiguration.MapTier.SimpleFest) {
                if (info != null) {
                    h.addressContainer.setVisibility(View.VISIBLE);
                    StringBuilder addressBuilder = new StringBuilder();
                    // A null first line is dropped, giving "City, ST, 12345". Otherwise the first
                    // line sits on its own line above that.
                    String address1 = info.address1 == null ? "" : info.address1 + "\n";
                    addressBuilder.append(address1).append(info.city).append(", ").append(info.stateAbbr).append(", ").append(info.zip);
                    String address = addressBuilder.toString();
                    h.addressText.setText(address);
                }
                break;
            }
        }

        // Link buttons
        h.ratingsRow.setVisibility(View.GONE);

        // The website tag is read by onClick. Unlike the social links, a website does not clear
        // descriptionMissing.
        boolean hasWebsite = poi.website != null && poi.website.length() > 0;
        if (hasWebsite) {
            h.websiteContainer.setTag(poi.website);
        } else {
            h.websiteContainer.setVisibility(View.GONE);
        }

        boolean hasTwitter = poi.twitterHandle != null && poi.twitterHandle.length() > 0;
        if (hasTwitter) {
            String twitterHandle = poi.twitterHandle != null ? poi.twitterHandle : "";
            // A leading "@" is stripped, so "@shop" is stored as "shop" and shown as "@shop".
            if (twitterHandle.startsWith("@")) {
                twitterHandle = twitterHandle.substring(1);
            }
            h.twitterContainer.setTag(twitterHandle);
            h.twitterText.setText("@" + twitterHandle);
            descriptionMissing = false;
        } else {
            h.twitterContainer.setVisibility(View.GONE);
        }

        h.scheduleRow.setVisibility(View.GONE);

        boolean hasFacebook = poi.facebook != null && poi.facebook.length() > 0;
        if (hasFacebook) {
            String facebook = poi.facebook != null ? poi.facebook : "";
            h.facebookContainer.setTag(facebook);
            descriptionMissing = false;
        } else {
            h.facebookContainer.setVisibility(View.GONE);
        }

        boolean hasInstagram = poi.instagram != null && poi.instagram.length() > 0;
        boolean hideInstagram = PrefsRegistry.getAccountPrefs().getResBoolean(R.bool.AP_POI_HIDE_INSTAGRAM);
        // Instagram is hidden when an account preference says so, even if a link exists.
        if (hasInstagram && !hideInstagram) {
            String instagram = poi.instagram != null ? poi.instagram : "";
            h.instagramContainer.setTag(instagram);
            descriptionMissing = false;
        } else {
            h.instagramContainer.setVisibility(View.GONE);
        }

        h.mapRow.setVisibility(View.GONE);
        h.shareRow.setVisibility(View.GONE);

        addAboutView(aboutHolder);
    }


    /**
     * Despite its name, this builds the menu tab. It loads items for menuPinIds and appends one
     * adapter row per item, with a separator between rows, so 3 items give 5 views.
     */
    private void setupReviews() {
        PoiLoader loader = PoiLoader.loadPoisFor(menuPinIds);
        PoiMenuAdapter adapter = new PoiMenuAdapter(getActivity(), loader.menuItems, getFragmentManager(), myMenuEnabled);
        adapter.reviewListener = new PoiMenuAdapter.OnReviewRequestedListener() {
            @Override
            public final void onReviewRequested(long mapPinId) {
                MapPinSave save = new MapPinSave(mapPinId);
                if (save.hasKeyAdd()) {
                    ViewMyReviewDialog.newInstance(save.mapPinId, Model.ModelType.MAP_PIN_ITEM).show(getFragmentManager(), null);
                } else {
                    MapPinItem item;
                    try {
                        item = (MapPinItem) ModelCore.getInstance().getModel(Model.ModelType.MAP_PIN_ITEM, mapPinId, true);
                    } catch (Exception e) {
                        return;
                    }
                    ReviewDialogFragment.newInstance(item).show(getFragmentManager(), null);
                }
            }
        };

        int count = adapter.getCount();
        Log.e("test", String.valueOf(count));
        for (int i = 0; i < count; i++) {
            addMenuView(adapter.getView(i, null, getMenuContainer()));
            if (i + 1 < count) {
                addMenuView((LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.poi_detail_menu_item_separator, null));
            }
        }
    }

    /**
     * Renders the sorted reviews into the written-review container, then sets the add-to-menu
     * button from the POI's save. It needs an attached activity, since views are found through
     * getActivity().
     */
    public final void refreshReviews() {
        LinearLayout reviewHolder = (LinearLayout) reviewContainer.findViewById(R.id.profile_written_review_container);
        int count = 0;
        for (RecordInfo target : reviews) {
            // Reviews with a null or literal "null" body are skipped entirely.
            if (target.getSubtitle() == null || target.getSubtitle().equalsIgnoreCase("null")) {
                continue;
            }
            RelativeLayout reviewParent = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.vendor_detail_review_item, null);
            ReviewViewHolder holder = new ReviewViewHolder(reviewParent);
            reviewParent.setTag(holder);

            // A missing or literal "null" title hides the title view.
            if (target.getTitle() != null && !target.getTitle().trim().equalsIgnoreCase("null"))
                holder.titleView.setText(target.getTitle().trim());
            else
                holder.titleView.setVisibility(View.GONE);

            holder.textView.setText(target.getSubtitle().trim());
            holder.dateView.setText(AppUtils.formatShortDate(target.getTimestamp()));
            holder.ratingView.setRating(target.getSortOrder());
            // Shading alternates by the count of rows actually added, so skipped reviews don't
            // break the stripes. The first row gets the lighter gray.
            if(count % 2 == 0)
                reviewParent.setBackgroundColor(Color.parseColor("#ECECEC"));
            else
                reviewParent.setBackgroundColor(Color.parseColor("#DCDCDC"));


            reviewHolder.addView(reviewParent);
            count++;
        }

        //retail: add to menu
        addToMenuContainer = (LinearLayout) getActivity().findViewById(R.id.poi_detail_add_to_menu);
        addToMenuIcon = (FestImageView) getActivity().findViewById(R.id.poi_detail_add_to_menu_img);
        addToMenuText = (FestTextView) getActivity().findViewById(R.id.poi_detail_add_to_menu_txt);

        addToMenuContainer.setVisibility(View.GONE);

        POISave poiSave = new POISave(poi.getItemId());
        // A save with hasKeyAdd shows the view-my-review label. A save already on the user menu
        // shows the remove label. Any other case keeps the layout's defaults.
        if (poiSave.hasKeyAdd()) {
            addToMenuText.setText(R.string.my_menu_view);
            addToMenuIcon.setImageResource(R.drawable.pencil_ic_small);
        } else if (poiSave.isUserMenu) {
            if (poiSave.isUserMenu) {
                addToMenuText.setText(R.string.my_menu_remove_btn_txt);
                addToMenuIcon.setImageResource(R.drawable.minus_ic_small);
            } else {
                addToMenuText.setText(R.string.my_menu_add_btn_txt);
                addToMenuIcon.setImageResource(R.drawable.plus_ic_small);
            }
        }
    }

    @Override
    public final String getShareUrl() {
        POI poi = this.poi;
        String appId = String.valueOf(PrefsRegistry.getConfig().getAppId());

        String type = "location";
        String title = poi.getLabel();
        String id = String.valueOf(poi.getItemId());
        String image = poi.getBigImageUrl();
        String website = poi.website;
        String lat = String.valueOf(poi.latitude);
        String lng = String.valueOf(poi.longitude);
        // The description is stripped of HTML before sharing.
        String description = stripHtml(poi.mapPinDescription);

        StringBuilder shareText = new StringBuilder();

        // App Id
        if (appId != null && !"".equalsIgnoreCase(appId)) shareText.append("AppId:").append(appId).append("$,$");

        if (!"".equalsIgnoreCase(type)) shareText.append("type:").append(type).append("$,$");
        // Title
        if (title != null && !"".equalsIgnoreCase(title)) shareText.append("title:").append(title).append("$,$");
        // POI Id
        if (id != null && !"".equalsIgnoreCase(id)) shareText.append("MapPinId:").append(id);

        // Website
        if (website != null && !"".equalsIgnoreCase(website)) shareText.append("$,$website:").append(website);
        // Image
        if (image != null && !"".equalsIgnoreCase(image)) shareText.append("$,$image:").append(image);
        // Description
        if (description != null && !"".equalsIgnoreCase(description)) shareText.append("$,$description:").append(description);
        // Latitude
        if (lat != null && !"".equalsIgnoreCase(lat)) shareText.append("$,$Lat:").append(lat);

        if (lng != null && !"".equalsIgnoreCase(lng)) shareText.append("$,$Lng:").append(lng);

        return encodeForUrl(shareText.toString());
    }

    @Override
    public final String getShareText(int tab) {
        // Share text is built from the POI and the tab index.
        return buildShareMessage(poi, tab);
    }

    @Override
    public final String getAnalyticsLabel() {
        return "POI";
    }

    @Override
    public void onClickShare() {
        super.onClickShare();
        // Logs a native-share event labeled with the POI name after the superclass handles
        // sharing.
        AnalyticsTracker.trackEventWithLabel(getActivity(), getString(R.string.analytics_category_poi_sharing), getString(R.string.analytics_action_native_share), poi.getLabel());
    }



    /**
     * Holds the title, date, body and star views of one review row. refreshReviews stores it in
     * the row's tag.
     */
    private static final class ReviewViewHolder {
        public final TextView titleView;
        public final TextView dateView;
        public final TextView textView;
        public final RatingHolder ratingView;

        public ReviewViewHolder(View view) {
            titleView = (TextView) view.findViewById(R.id.reviewed_title);
            dateView = (TextView) view.findViewById(R.id.reviewed_date);
            textView = (TextView) view.findViewById(R.id.reviewed_text);
            ratingView = (RatingHolder) view.findViewById(R.id.reviewed_stars);
        }
    }

    /**
     * Implemented by the host activity, which opens social links, web links and the map for this
     * fragment.
     */
    public interface PoiActionListener {

        /**
         * Receives the Twitter handle with any leading "@" removed.
         */
        void onSocialClick(String twitterHandle);

        void onLinkClick(String url);

        void onClickMap(long id, double latitude, double longitude);
    }

}
