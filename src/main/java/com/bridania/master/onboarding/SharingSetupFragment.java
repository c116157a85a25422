/*
 * Onboarding step where the user links Facebook and chooses whether to share their schedule and
 * location, above a horizontal strip of friends who share with them. Clicks flip saved
 * preferences, and refreshToggles redraws the toggles from saved state on resume, on becoming
 * visible and after most changes. When logged in, refreshToggles also passes this fragment to
 * ModelCore.loadAsync under the key facebookFriends. getParent builds a FriendListModel from
 * Facebook friends and the local event database, and detachChild wraps its entries in a
 * FriendAdapter. The continue button logs each toggle's state and notifies the host through
 * SetupCallback.
 */
package com.bridania.master.onboarding;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsTracker;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.config.SocialPrefs;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.facebook.FacebookFragment;
import com.bridania.master.facebook.sharing.FacebookFriend;
import com.bridania.master.facebook.sharing.FacebookShareRepository;
import com.bridania.master.model.DatabaseQueries;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.cache.ModelNode;
import com.bridania.master.sharing.LocationSharing;
import com.bridania.master.sharing.ScheduleSharing;
import com.bridania.master.util.PermissionUtils;
import com.bridania.master.view.FestToggle;
import com.facebook.AccessToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class SharingSetupFragment extends BaseFragment implements ModelNode.ModelNodeLink {

    private FacebookFragment facebookFragment;

    private RecyclerView friendsList;

    private FestToggle facebookToggle;
    private FestToggle scheduleToggle;
    private FestToggle locationToggle;

    private TextView scheduleText;
    private TextView locationText;

    private View emptyView;
    private View scheduleHolder;
    private View locationHolder;

    /**
     * Fetched in onAttach, so it is set before any click reaches onClick.
     */
    private SetupCallback presenter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        presenter = getActivityAs(SetupCallback.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.onboarding_sharing_setup_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);

        friendsList = (RecyclerView) view.findViewById(R.id.onboarding_share_friends_list);
        friendsList.setLayoutManager(layoutManager);
        friendsList.setHorizontalScrollBarEnabled(false);
        friendsList.setOverScrollMode(View.OVER_SCROLL_NEVER);

        emptyView = view.findViewById(R.id.onboarding_share_friends_empty);

        facebookToggle = (FestToggle) view.findViewById(R.id.onboarding_share_fb_toggle);

        scheduleText = (TextView) view.findViewById(R.id.onboarding_share_schedule_toggle_text);
        locationText = (TextView) view.findViewById(R.id.onboarding_share_location_toggle_text);

        scheduleToggle = (FestToggle) view.findViewById(R.id.onboarding_share_schedule_toggle);
        locationToggle = (FestToggle) view.findViewById(R.id.onboarding_share_location_toggle);

        scheduleHolder = view.findViewById(R.id.onboarding_share_schedule_holder);
        locationHolder = view.findViewById(R.id.onboarding_share_location_holder);

        // Schedule and location rows are hidden when the matching feature is disabled, though
        // their toggles are still bound and refreshed.
        scheduleHolder.setVisibility(ScheduleSharing.isEnabled() ? View.VISIBLE : View.GONE);
        locationHolder.setVisibility(LocationSharing.isEnabled() ? View.VISIBLE : View.GONE);

        // The Facebook helper fragment is looked up or added on the fragment manager so login can
        // run through it.
        facebookFragment = FacebookFragment.getOrAddFragment(getFragmentManager());

        setClickListeners(new int[]{
            R.id.onboarding_share_setup_continue_btn,
            R.id.onboarding_share_fb_toggle,
            R.id.onboarding_share_location_toggle,
            R.id.onboarding_share_schedule_toggle
        });

        // Must come after every view lookup above, since refreshToggles writes to all of these
        // views.
        refreshToggles();
    }

    @Override
    public void onClick(View view) {

        int id = view.getId();

        // The choice uses the live Facebook access token: with none it starts login, which does
        // not redraw here, so the toggle updates on the next onResume or visibility change;
        // otherwise it logs out and redraws at once.
        if (id == R.id.onboarding_share_fb_toggle) {
            if (AccessToken.getCurrentAccessToken() == null) {
                facebookFragment.login();
            } else {
                FacebookFragment.logOut2();
                refreshToggles();
            }
        } else if(id == R.id.onboarding_share_schedule_toggle) {
            // Flips the saved schedule sharing flag and redraws so the toggle shows the new value.
            ScheduleSharing.setSharing(!ScheduleSharing.isSharing());
            refreshToggles();
        } else if (id == R.id.onboarding_share_location_toggle) {
            // Location sharing needs fine location permission first; without it the request goes
            // out with code 123, and onRequestPermissionsResult finishes the toggle.
            if (PermissionUtils.hasLocationPermission(getActivity())) {
                toggleLocationSharing();
            } else if (!PermissionUtils.hasLocationPermission(getActivity())) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 123);
            }
        }
        else if (id == R.id.onboarding_share_setup_continue_btn) {
            // Each of the three toggles logs one on or off event under the onboarding share
            // category before the host is told setup is complete.
            if (facebookToggle.checked) {
                AnalyticsTracker.trackEventWithLabel(getActivity(), getString(R.string.analytics_category_onboarding_share_schedule), getString(R.string.analytics_action_on), getString(R.string.analytics_label_facebook));
            } else {
                AnalyticsTracker.trackEventWithLabel(getActivity(), getString(R.string.analytics_category_onboarding_share_schedule), getString(R.string.analytics_action_off), getString(R.string.analytics_label_facebook));
            }
            if (scheduleToggle.checked) {
                AnalyticsTracker.trackEventWithLabel(getActivity(), getString(R.string.analytics_category_onboarding_share_schedule), getString(R.string.analytics_action_on), getString(R.string.analytics_label_share_schedule_with_friends));
            } else {
                AnalyticsTracker.trackEventWithLabel(getActivity(), getString(R.string.analytics_category_onboarding_share_schedule), getString(R.string.analytics_action_off), getString(R.string.analytics_label_share_schedule_with_friends));
            }
            if (locationToggle.checked) {
                AnalyticsTracker.trackEventWithLabel(getActivity(), getString(R.string.analytics_category_onboarding_share_schedule), getString(R.string.analytics_action_on), getString(R.string.analytics_label_share_location_with_friends));
            } else {
                AnalyticsTracker.trackEventWithLabel(getActivity(), getString(R.string.analytics_category_onboarding_share_schedule), getString(R.string.analytics_action_off), getString(R.string.analytics_label_share_location_with_friends));
            }

            presenter.onSetupComplete();
        } else {
            super.onClick(view);
        }
    }

    /**
     * Shared by the location click and the permission result, so both flip the flag the same way
     * and redraw.
     */
    private void toggleLocationSharing() {
        LocationSharing.setSharing(!LocationSharing.isSharing());
        refreshToggles();
    }

    @Override
    public void onResume() {
        super.onResume();

        refreshToggles();
    }

    /**
     * Needs the views bound in onViewCreated, which is why setUserVisibleHint checks getView
     * before calling it.
     */
    private void refreshToggles() {
        PrefsRegistry.ensureInitialized();

        // Facebook login is read from saved social prefs here, while onClick decides by the live
        // access token.
        boolean loggedIn = SocialPrefs.isFacebookLoggedIn();

        facebookToggle.setChecked(loggedIn);
        // Schedule and location toggles accept input only while logged in, but their checked state
        // still comes from the saved flags either way.
        scheduleToggle.setEnabled(loggedIn);
        locationToggle.setEnabled(loggedIn);

        scheduleToggle.setChecked(ScheduleSharing.load().isSharing());
        locationToggle.setChecked(LocationSharing.isSharing());

        // Logged-out labels use the divider grey in italic to look inactive; logged in restores
        // the normal info colour and style.
        if (!loggedIn) {
            scheduleText.setTextColor(getResources().getColor(R.color.divider_bg));
            scheduleText.setTypeface(null, Typeface.ITALIC);
            locationText.setTextColor(getResources().getColor(R.color.divider_bg));
            locationText.setTypeface(null, Typeface.ITALIC);
        } else {
            scheduleText.setTextColor(getResources().getColor(R.color.onboarding_info_text_color));
            scheduleText.setTypeface(null, Typeface.NORMAL);
            locationText.setTextColor(getResources().getColor(R.color.onboarding_info_text_color));
            locationText.setTypeface(null, Typeface.NORMAL);
        }

        PrefsRegistry.ensureInitialized();
        // When logged in, the friend list is loaded and shown; otherwise the empty view takes its
        // place and no load starts.
        if (SocialPrefs.isFacebookLoggedIn()) {
            ModelCore.getInstance().loadAsync("facebookFriends", this);
            friendsList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            friendsList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    // ModelNode.ModelNodeLink interface

    @Override
    public final ModelNode getParent() {

        // Starts empty, so a logged-out user gets a model with no friends.
        FriendListModel model = new FriendListModel();

        PrefsRegistry.ensureInitialized();
        if (SocialPrefs.isFacebookLoggedIn()) {

            List<FacebookFriend> friends = FacebookShareRepository.fetchFriends();
            // Sorted by name, lowercased with Locale.US so the order does not shift with the
            // device language.
            Collections.sort(friends, (lhs, rhs) -> lhs.name.toLowerCase(Locale.US).compareTo(rhs.name.toLowerCase(Locale.US)));

            // IDs of every event in the active app database, used to count which of a friend's
            // shared events exist locally.
            List<Long> allIds = DatabaseQueries.getAllEventIds(DatabaseManager.getActiveAppDatabase());

            for (FacebookFriend friend : friends) {

                // True only when the location feature is on and the friend has a location sharing
                // record.
                boolean isLocationSharing = LocationSharing.isEnabled()
                        ? LocationSharing.getFriendSharing(friend.id) != null
                        : false;

                // Stays -1 unless schedule sharing is enabled and the friend has a schedule
                // record. In that case it counts the friend's event ids that are also in allIds:
                // shared ids 5, 8 and 9 with only 5 and 9 local give 2.
                int mutualCount = -1;
                if (ScheduleSharing.load().isEnabled() && ScheduleSharing.load().getFriendSharing(friend.id) != null) {
                    mutualCount = 0;
                    for (Long id : ScheduleSharing.load().getFriendSharing(friend.id).eventIds) {
                        if (allIds.contains(id)) {
                            mutualCount++;
                        }
                    }
                }

                // Only show friends who have shared something with the user.
                if (LocationSharing.getFriendSharing(friend.id) == null && ScheduleSharing.load().getFriendSharing(friend.id) == null) {
                    // This test reads the raw records, not the isEnabled switches, so a friend
                    // with a record under a disabled feature is still kept, with isSharing false
                    // or mutualCount -1.
                    continue;
                }

                model.friends.add(new FriendEntry(friend, isLocationSharing, mutualCount));
            }
        }

        return model;
    }

    @Override
    public final ModelNode attachChild(ModelNode child) {
        // A null child means nothing is cached yet, so a fresh model is built by getParent; an
        // existing child is passed back unchanged.
        return (child == null) ? getParent() : child;
    }

    @Override
    public final void detachChild(ModelNode child) {
        // Expects the FriendListModel built by getParent and a created view, since it sets a new
        // FriendAdapter on friendsList.
        FriendListModel friendsModel = (FriendListModel) child;
        friendsList.setAdapter(new FriendAdapter(getContext(), friendsModel.friends));
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Pager visibility can change before the view exists, so refreshing waits until getView is
        // non-null.
        if (isVisibleToUser && getView() != null) {
            refreshToggles();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 123: {
                // An empty result array, as when the request is interrupted, counts as denied and
                // shows the toast.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    toggleLocationSharing();
                } else {
                    Toast.makeText(getActivity(), "Permission Denied", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public static final class FriendListModel implements ModelNode {

        List<FriendEntry> friends = new ArrayList<>();

    }

    public final class FriendEntry {

        public FacebookFriend friend;
        public boolean isSharing;
        /**
         * -1 for no schedule sharing, otherwise the count of shared events also in the local
         * database.
         */
        public int mutualCount;

        public FriendEntry(FacebookFriend friend, boolean isSharing, int mutualCount) {
            this.friend = friend;
            this.isSharing = isSharing;
            this.mutualCount = mutualCount;
        }
    }

}
