/*
 * Shows the detail profile for one parking location on top of ProfileFragment: a header, an About
 * section whose description is loaded into two web views, and a list of reviews. onViewCreated
 * passes this fragment to ModelCore.loadAsync as the model link. getParent and attachChild each
 * reload the reviews from the app database, newest first. detachChild builds the single tab, the
 * header, the About and review views, and then sets up the read toggle. A draw callback shared by
 * both web views compares their heights once per resume and decides whether the toggle is needed;
 * onClick then switches between webViewSummary and webViewFull.
 */
package com.bridania.master.map.pro.parking.detail;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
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
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.map.MapTabActivity;
import com.bridania.master.model.DatabaseQueries;
import com.bridania.master.model.Parking;
import com.bridania.master.model.RecordInfo;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.cache.ModelNode;
import com.bridania.master.profile.ProfileFragment;
import com.bridania.master.profile.ProfileWebView;
import com.bridania.master.retail.RatingHolder;
import com.bridania.master.util.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Implements ModelNodeLink so it can hand itself to ModelCore.loadAsync; the three link methods
 * below do the loading and the view building.
 */
public class ParkingDetailFragment extends ProfileFragment implements ModelNode.ModelNodeLink {

    private static final String TAG = ParkingDetailFragment.class.getSimpleName();

    View placeholderView;
    private ProgressDialog progressDialog;
    private Parking parkingModel;
    private ParkingDetailFragment.MapCallbacks mapCallbacks;
    private TextView headerDetailsView;
    private TextView subtitleView;
    
    private String loadingMessage;

    /**
     * Read from the GP_PROFILE_BIO_EXPANDED_ENABLED config flag in detachChild. When true, the
     * read toggle animates webViewSummary's height; when false, it swaps visibility between the
     * two web views.
     */
    public boolean bioExpanded;
    private boolean hasAbout;
    /**
     * Stays true until populateViews finds a non-empty description; while it is true, taps on the
     * read container are ignored.
     */
    private boolean descriptionEmpty = true;
    private String readMoreText;
    private String readLessText;
    private TextView readMoreLabel;
    private View readContainer;
    private ProfileWebView webViewSummary;
    private ProfileWebView webViewFull;
    /**
     * Holds the read toggle's current state. It is first set in detachChild and in the draw
     * callback, and each tap in onClick flips it.
     */
    private boolean isCollapsed;

    private ProfileFragment.HeightAnimation expandAnimation;
    private ProfileFragment.HeightAnimation collapseAnimation;
    /**
     * Set when the two height animations are built on the first animated tap, so later taps reuse
     * them.
     */
    private boolean animationsReady;

    /**
     * Each web view's height as first reported by the draw callback; -1 means not yet reported.
     */
    private int webViewSummaryHeight;
    private int webViewFullHeight;
    /**
     * Makes the layout decision in the draw callback run only once per reset, after both heights
     * are known.
     */
    private boolean heightsMeasured;
    /**
     * webViewSummary's measured height, used as the target of the expand animation.
     */
    private int webViewHeight;

    /**
     * Filled by loadReviews; populateViews iterates it, so it must be loaded before detachChild
     * builds the views.
     */
    private List<RecordInfo> reviews;

    /**
     * Stores the model directly in the field rather than in the arguments bundle; onViewCreated
     * and all later code read it from there.
     */
    public static ParkingDetailFragment newInstance(Parking parkingModel) {
        ParkingDetailFragment f = new ParkingDetailFragment();
        f.parkingModel = parkingModel;
        return f;
    }

    @Override
    public final String getAnalyticsLabel() {
        return "Parking";
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity supplies the callback used when the map container in the About section
        // is tapped.
        mapCallbacks = getActivityAs(ParkingDetailFragment.MapCallbacks.class);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        placeholderView = new View(getActivity());

        loadingMessage = getString(R.string.pull_to_refresh_pull_label);

        // The user cannot cancel the loading dialog; it is dismissed at the end of detachChild.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(loadingMessage);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        headerDetailsView = (TextView) view.findViewById(R.id.prof_hdr_details);
        
        // The cache key is POI followed by the parking item id, so item 42 gives POI42. This
        // fragment is passed as the link that loads and builds the content.
        String key = "POI" + parkingModel.getItemId();
        ModelCore.getInstance().loadAsync(key, this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The web view heights are measured again once they are drawn
        webViewSummaryHeight = -1;
        webViewFullHeight = -1;
        heightsMeasured = false;

        // subtitleView is assigned only in populateViews, and only when the parking has a
        // non-empty location, so it can be null here; the catch keeps that from stopping onResume.
        try {
            headerDetailsView.setTextColor(Color.WHITE);
            subtitleView.setTextColor(Color.parseColor("#3f3f3f"));
        } catch ( Exception e ) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {

        final int id = view.getId();

        // A tap on the read container while the description is empty matches no branch below and
        // never reaches super.onClick.
        if (id == R.id.artist_detail_about_read_container) {

            if (!descriptionEmpty) {
                // Without the bio animation, a tap swaps which web view is visible. From collapsed
                // it shows webViewSummary and offers read less; otherwise it shows webViewFull and
                // offers read more.
                if (!bioExpanded) {
                    if (isCollapsed) {
                        webViewSummary.setVisibility(View.VISIBLE);
                        webViewFull.setVisibility(View.GONE);
                        readMoreLabel.setText(readLessText);
                        isCollapsed = false;
                    } else {
                        webViewFull.setVisibility(View.VISIBLE);
                        webViewSummary.setVisibility(View.GONE);
                        readMoreLabel.setText(readMoreText);
                        isCollapsed = true;
                    }

                    return;
                } else {

                    // The animations are built on the first animated tap. measure(0, 0) uses
                    // unspecified specs, so the expand target is webViewSummary's unconstrained
                    // height, while collapse always goes to 300.
                    if(!animationsReady) {
                        webViewSummary.measure(0, 0);
                        webViewHeight = webViewSummary.getMeasuredHeight();

                        expandAnimation = new ProfileFragment.HeightAnimation(webViewSummary, webViewHeight, true);
                        collapseAnimation = new ProfileFragment.HeightAnimation(webViewSummary, 300, false);

                        expandAnimation.setDuration(500);
                        collapseAnimation.setDuration(500);

                        expandAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
                        collapseAnimation.setInterpolator(new AccelerateDecelerateInterpolator());

                        animationsReady = true;
                    }

                    // Both branches animate webViewSummary itself. The label and isCollapsed
                    // change at once, before the 500 ms animation ends.
                    if (isCollapsed) {
                        webViewSummary.startAnimation(expandAnimation);

                        readMoreLabel.setText(readLessText);
                        isCollapsed = false;
                    } else {
                        webViewSummary.startAnimation(collapseAnimation);

                        readMoreLabel.setText(readMoreText);
                        isCollapsed = true;
                    }

                    return;
                }
            }
        } else if (id == R.id.artist_detail_about_map_container) {
            double lat = parkingModel.lat;
            double lon = parkingModel.longitude;
            // Directions are handed to the host activity through MapCallbacks.
            mapCallbacks.onClickDirections();
        } else {
            // Any other view id falls back to the ProfileFragment handling.
            super.onClick(view);
        }
    }

    @Override
    public final boolean isLikeEnabled() {
        return false;
    }

    @Override
    public final boolean canShare() {
        // The account preference switches sharing on or off, whatever the model holds.
        return PrefsRegistry.getAccountPrefs().isParkingSharingEnabled();
    }

    @Override
    public void onClickMap() {
        // Tints the header before opening the map tab; onResume sets it back to white when the
        // fragment returns.
        headerDetailsView.setTextColor(getResources().getColor(R.color.profile_header_liked));
        startActivity(new Intent(getActivity(), MapTabActivity.class));
    }

    private void populateViews() {

        String parkingSubtitle = "";
        // A location equal to the literal string null is treated as missing and gives an empty
        // subtitle.
        if (parkingModel.generalLocation != null && !parkingModel.generalLocation.equals("null")) {
            parkingSubtitle = parkingModel.generalLocation;
        }
        String parkingImgPath = null;
        showHeader(parkingModel.name, parkingSubtitle, parkingImgPath);

        // ABOUT === BIO ============================
        if (hasAbout) {

            // detachChild sets hasAbout to true before calling this method, so this branch runs
            // there. The layout is inflated without a parent and handed to addAboutView.
            LinearLayout parkingAbout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.profile_detail_about, null);
            // Routes taps on the read, map and facebook containers to this fragment's onClick.
            FragmentHelper.setOnClickListenersById(this, parkingAbout, new int[] {
                    R.id.artist_detail_about_read_container,
                    R.id.artist_detail_about_map_container,
                    R.id.artist_detail_about_facebook_container
            });
            ProfileFragment.AboutHolder aboutHolder = new ProfileFragment.AboutHolder(parkingAbout);

            // description
            String description = parkingModel.description;
            // A description that starts with < is treated as HTML, and white font tags are turned
            // black; for example, a white Open span loads as a black one. Both web views get the
            // same markup.
            if (!description.equalsIgnoreCase("") && description.charAt(0) == '<') {
                String black = description.replace("<font color=\"white\">", "<font color=\"black\">");
                aboutHolder.webviewS.loadData(black, "text/html", "UTF-8");
                aboutHolder.webviewU.loadData(black, "text/html", "UTF-8");
                descriptionEmpty = false;
            } else if(!description.equalsIgnoreCase("") && description.charAt(0) != '<') {
                // Plain text is HTML-escaped before loading, so characters such as & and < show
                // literally; the read-more label is hidden for it.
                aboutHolder.webviewS.loadData(TextUtils.htmlEncode(parkingModel.description), "text/html", "UTF-8");
                aboutHolder.webviewU.loadData(TextUtils.htmlEncode(parkingModel.description), "text/html", "UTF-8");
                descriptionEmpty = false;

                parkingAbout.findViewById(R.id.artist_detail_about_read_more).setVisibility(View.GONE);
            } else {
                // With no description the read container is still shown, but taps on it are
                // ignored because descriptionEmpty is true.
                descriptionEmpty = true;

                parkingAbout.findViewById(R.id.artist_detail_about_read_more).setVisibility(View.GONE);
                aboutHolder.readContainer.setVisibility(View.VISIBLE);
            }

            // location
            if (parkingModel.generalLocation != null && !parkingModel.generalLocation.equals("")) {
                aboutHolder.addressContainer.setVisibility(View.VISIBLE);
                aboutHolder.addressText.setText(parkingModel.generalLocation);
                // subtitleView is bound only here, so it stays null for a parking without a
                // location.
                subtitleView = aboutHolder.addressText;
            }

            // The facebook and website rows are always hidden for parking.
            aboutHolder.facebookContainer.setVisibility(View.GONE);
            aboutHolder.websiteContainer.setVisibility(View.GONE);

            addAboutView(parkingAbout);
        }
        // END ABOUT ================================

        // REVIEWS ==================================
        ViewGroup parkingReviews = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.profile_detail_review, null);

        // count numbers only the reviews actually added, so the alternating backgrounds stay in
        // step when empty reviews are skipped. For example, reviews A, empty B and C give A the
        // first color and C the second.
        int count = 0;
        for (RecordInfo rec : reviews) {
            // Don't add the review if it's empty.
            if (rec.getSubtitle() == null ||
                    rec.getSubtitle().equalsIgnoreCase("") ||
                    rec.getSubtitle().equalsIgnoreCase("null")) {
                // A subtitle equal to null in any letter case, such as NULL, also counts as empty.
                continue;
            }

            RelativeLayout inflated = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.vendor_detail_review_item, null);
            ParkingDetailFragment.ReviewHolder reviewHolder = new ParkingDetailFragment.ReviewHolder(inflated);
            inflated.setTag(reviewHolder);

            // A missing title, or one that reads null after trimming, hides the title view instead
            // of leaving it blank.
            if (rec.getTitle() != null && !rec.getTitle().trim().equalsIgnoreCase("null")) {
                reviewHolder.title.setText(rec.getTitle().trim());
            }
            else {
                reviewHolder.title.setVisibility(View.GONE);
            }

            reviewHolder.text.setText(rec.getSubtitle().trim());

            reviewHolder.date.setText(AppUtils.formatShortDate(rec.getTimestamp()));
            // The star rating comes from the record's sort order value.
            reviewHolder.stars.setRating(rec.getSortOrder());

            if (count % 2 == 0) {
                inflated.setBackgroundColor(Color.parseColor("#C7CACC"));
            } else {
                inflated.setBackgroundColor(Color.parseColor("#D2D5D6"));
            }

            count++;
            parkingReviews.addView(inflated);
        }
        // The review container is added even when no review passes the filter.
        addReviewView(parkingReviews);
        // END REVIEWS ==============================

    }

    // MODEL LINK
    @Override
    public final ModelNode getParent() {
        // Loads the reviews and returns no parent node.
        loadReviews();
        return null;
    }

    @Override
    public final ModelNode attachChild(ModelNode child) {
        // Reloads the reviews and returns the child unchanged.
        loadReviews();
        return child;
    }

    @Override
    public final void detachChild(ModelNode child) {
        // Skips all view work once the fragment is no longer attached to an activity.
        if (getActivity() != null) {
            ArrayList<ProfileFragment.TabItem> tabs = new ArrayList<>();
            // Only one tab, About, is built; its sort index comes from the TAB_ELEVEN preference
            // slot.
            tabs.add(new ProfileFragment.TabItem(aboutLabel, sortIndexFor(AppPreferences.TabIndex.TAB_ELEVEN)));

            // Must be set before populateViews, which builds the About section only when hasAbout
            // is true.
            hasAbout = true;
            ArrayList<String> titles = new ArrayList<>();
            for(ProfileFragment.TabItem t : tabs) {
                titles.add(t.label);
            }
            setTabs(titles);
            selectTab(getString(R.string.parking_detail_opening_tab));

            populateViews();

            Database db = DatabaseManager.getActiveAppDatabase();
            DatabaseQueries.getParkingTypeName(db, parkingModel.typeId);

            readMoreText = getString(R.string.artist_read_more);
            readLessText = getString(R.string.artist_read_less);
            bioExpanded = PrefsRegistry.getConfig().getResBoolean(R.bool.GP_PROFILE_BIO_EXPANDED_ENABLED);

            // WEB VIEW
            webViewSummary = (ProfileWebView) getView().findViewById(R.id.artist_detail_about_webview_s);
            // These lookups run after populateViews has added the About section, and they must
            // come before the draw callback and the initial state below, which use these fields.
            webViewFull = (ProfileWebView) getView().findViewById(R.id.artist_detail_about_webview_u);
            readMoreLabel = (TextView) getView().findViewById(R.id.artist_detail_about_read_more);
            readContainer = getView().findViewById(R.id.artist_detail_about_read_container);

            // One callback serves both web views: it keeps each view's first reported height and,
            // once both are known, picks the layout a single time. If webViewSummary is not taller
            // (300 against 400), only it is shown and the read label is hidden and made
            // unclickable. If it is taller (500 against 300), bioExpanded picks which view shows
            // first.
            ProfileWebView.DrawCallback drawCallback = new ProfileWebView.DrawCallback() {
                @Override
                public void onDrawn(View view, int height) {
                    if(view == webViewSummary && webViewSummaryHeight == -1) {
                        webViewSummaryHeight = height;
                    }
                    if(view == webViewFull && webViewFullHeight == -1) {
                        webViewFullHeight = height;
                    }

                    if(webViewSummaryHeight != -1 && webViewFullHeight != -1 && !heightsMeasured) {
                        heightsMeasured = true;
                        if(webViewSummaryHeight <= webViewFullHeight) {
                            webViewSummary.setVisibility(View.VISIBLE);
                            webViewFull.setVisibility(View.GONE);
                            readMoreLabel.setVisibility(View.GONE);
                            readContainer.setClickable(false);
                        } else {
                            if(bioExpanded) {
                                isCollapsed = false;
                                webViewSummary.setVisibility(View.VISIBLE);
                                webViewFull.setVisibility(View.GONE);
                            } else {
                                webViewSummary.setVisibility(View.GONE);
                                webViewFull.setVisibility(View.VISIBLE);
                                isCollapsed = true;
                            }
                        }
                    }
                }
            };
            webViewSummary.setCallback(drawCallback);
            webViewFull.setCallback(drawCallback);

            // In the non-animated mode both web views are left visible until measured, so each
            // gets drawn and reports its height to the callback.
            if (bioExpanded) {
                isCollapsed = false;
                readMoreLabel.setText(readLessText);
            } else {
                webViewSummary.setVisibility(View.VISIBLE);
                webViewFull.setVisibility(View.VISIBLE);
                readMoreLabel.setText(readMoreText);
                isCollapsed = true;
            }

            // Ends the loading dialog once the content is built.
            progressDialog.dismiss();
        }
    }

    /**
     * Replaces the review list with this item's reviews from the app database, sorted by timestamp
     * descending: 100, 300, 200 come out as 300, 200, 100. Equal timestamps compare as 0.
     */
    private void loadReviews() {
        Database appDatabase = DatabaseManager.getActiveAppDatabase();
        reviews = DatabaseQueries.getVendorReviews(appDatabase, parkingModel.getItemId());

        Collections.sort(reviews, new Comparator() {
            public int compare(Object thingA, Object thingB) {
                RecordInfo a = (RecordInfo) thingA;
                RecordInfo b = (RecordInfo) thingB;

                if(a.getTimestamp() < b.getTimestamp()) return 1;
                else if(a.getTimestamp() > b.getTimestamp()) return -1;
                return 0;
            }
        });
    }

    /**
     * Builds a $,$-separated list of key:value fields and URL-encodes it. AppId, type, MapPinId,
     * Lat and Lng are always present, because String.valueOf never gives an empty string; website
     * and image are fixed empty and never appear. The description goes through stripHtml first.
     * For example, app 5, name Lot A, pin 7, no description, lat 1.5 and lon 2.5 give
     * AppId:5$,$type:location$,$title:Lot A$,$MapPinId:7$,$Lat:1.5$,$Lng:2.5 before encoding.
     */
    @Override
    public final String getShareUrl() {
        Parking parking = parkingModel;

        String appId = String.valueOf(PrefsRegistry.getConfig().getAppId());
        String name = parking.name;
        String pinId = String.valueOf(parking.getItemId());
        String lat = String.valueOf(parking.lat);
        String lon = String.valueOf(parking.longitude);
        String description = ProfileFragment.stripHtml(parking.description);
        String image = "";
        String type = "location";
        String website = "";

        String intent = "";

        if (appId != null && !"".equalsIgnoreCase(appId)) {
            intent = intent + "AppId:" + appId + "$,$";
        }
        if (!"".equalsIgnoreCase(type)) {
            intent = intent + "type:" + type + "$,$";
        }
        if (name != null && !"".equalsIgnoreCase(name)) {
            intent = intent + "title:" + name + "$,$";
        }
        if (pinId != null && !"".equalsIgnoreCase(pinId)) {
            intent = intent + "MapPinId:" + pinId;
        }
        if (!"".equalsIgnoreCase(website)) {
            intent = intent + "$,$website:" + website;
        }
        if (!"".equalsIgnoreCase(image)) {
            intent = intent + "$,$image:" + image;
        }
        if (description != null && !"".equalsIgnoreCase(description)) {
            intent = intent + "$,$description:" + description;
        }
        if (lat != null && !"".equalsIgnoreCase(lat)) {
            intent = intent + "$,$Lat:" + lat;
        }
        if (lon != null && !"".equalsIgnoreCase(lon)) {
            intent = intent + "$,$Lng:" + lon;
        }

        return encodeForUrl(intent);
    }

    @Override
    public final String getShareText(int type) {
        // The base class builds the share text from the parking model and the requested share
        // type.
        return buildShareMessage(parkingModel, type);
    }

    /**
     * Implemented by the host activity; this fragment calls only onClickDirections.
     */
    public interface MapCallbacks {
        void onClickDirections();
        void onClickWriteReview(long itemId);
        void onClickMap();
    }

    @Override
    public void onClickShare() {
        // Runs the base share flow, then logs a parking-share analytics event labelled with the
        // parking name.
        super.onClickShare();
        AnalyticsTracker.trackEventWithLabel(getActivity(), getString(R.string.analytics_category_parking_sharing),
                getString(R.string.analytics_action_native_share), parkingModel.name);
    }

    /**
     * Looks up the four review row views once per inflated row; populateViews stores the holder as
     * the row's tag.
     */
    private static final class ReviewHolder {
        public final TextView title;
        public final TextView date;
        public final TextView text;
        public final RatingHolder stars;

        public ReviewHolder(View layout) {

            title = (TextView) layout.findViewById(R.id.reviewed_title);
            date = (TextView) layout.findViewById(R.id.reviewed_date);
            text = (TextView) layout.findViewById(R.id.reviewed_text);
            stars = (RatingHolder) layout.findViewById(R.id.reviewed_stars);
        }
    }
}
