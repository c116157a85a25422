/*
 * Switches the screen between a Facebook connect panel and the map, depending on whether Facebook
 * login is recorded in the social prefs. When logged in, it fetches the user's own location share,
 * stores it on the ProLocationOverlay pin manager and refreshes the pins. The caddy toggle flips
 * location sharing, asking for fine location permission first. shouldRefresh stays false until
 * onMapUpdated runs; from then on onResume and setUserVisibleHint re-run the same login check.
 * Caddy items show avatars from the overlay's friendBitmaps, keyed by group title, and a long
 * press moves the camera to that group's pin.
 */
package com.bridania.master.map.pro.location;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridania.master.R;
import com.bridania.master.base.FragmentHelper;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.config.SocialPrefs;
import com.bridania.master.facebook.FacebookFragment;
import com.bridania.master.map.pro.ProOverlayManager;
import com.bridania.master.map.pro.ProRootMapFragment;
import com.bridania.master.map.pro.SingleConfigProMapFragment;
import com.bridania.master.map.pro.pins.MapPinManager;
import com.bridania.master.sharing.LocationShare;
import com.bridania.master.sharing.LocationSharing;
import com.bridania.master.util.PermissionUtils;
import com.bridania.master.view.FestToggle;
import com.facebook.Profile;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/**
 * Pro map showing the shared locations of the user and their Facebook friends instead of the normal pins.
 */

public class ProLocationMapFragment extends SingleConfigProMapFragment {

    private static final String TAG = ProLocationMapFragment.class.getSimpleName();

    private FacebookFragment facebookFragment;

    private LinearLayout connectHolder;
    private FrameLayout mapHolder;
    /**
     * Set by the fetch callback in setShareState, at the same time as the overlay's
     * myLocationShare, so both hold the same share.
     */
    LocationShare locationShare; // sharing state of mine
    private FestToggle shareToggle;

    /**
     * Stays false until the first onMapUpdated call, so earlier onResume or visibility changes
     * never touch the holders or pinManager.
     */
    private boolean shouldRefresh = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Set in onAttach so the provider is available before any view or map callback runs.
        mapViewProvider = getActivityAs(ProRootMapFragment.MapViewProvider.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.map_pro_location_share_activity_v2, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Kept so onClickFacebook can start a login when the user is not yet logged in.
        facebookFragment = FacebookFragment.getOrAddFragment(getFragmentManager());

        connectHolder = (LinearLayout) view.findViewById(R.id.map_pro_location_share_connect_holder);
        mapHolder = (FrameLayout) view.findViewById(R.id.map_fragment_holder);

        // Set onclick listeners here
        setClickListeners(new int[]{R.id.my_schedule_fb_button});

    }

    @Override
    public void onResume() {
        super.onResume();

        // Only re-checks login after onMapUpdated has run at least once.
        if (shouldRefresh) {
            checkForMapUpdate();
        }
    }

    @Override
    public final void onMapUpdated() {
        shouldRefresh = true;
        checkForMapUpdate();
    }

    /**
     * setShareState runs before shouldShowInstructions, because setShareState(1) hides
     * connectHolder and shouldShowInstructions requires connectHolder not to be visible.
     */
    private void checkForMapUpdate() {
        SocialPrefs socialPrefs = PrefsRegistry.getSocialPrefs();
        if (socialPrefs.isFacebookLoggedIn()) {
            setShareState(1);

            if (shouldShowInstructions()) {
                showInstructions();
            }


        } else {
            setShareState(0);
        }
    }

    @Override
    protected final MapPinManager createPinManager() {
        // Later code casts pinManager to ProLocationOverlay in setShareState, bindPinHolder and
        // the long-click handler, so this must keep returning that type.
        ProLocationOverlay pl = new ProLocationOverlay(getActivity(), mapConfiguration, map);
        return pl;
    }

    @Override
    protected final boolean supportsPinSharing() {
        return false;
    }

    @Override
    protected final ProOverlayManager createOverlayManager() {
        return new ProOverlayManager(getResources().getAssets(), mapConfiguration, map);
    }

    @Override
    protected final LinearLayout inflatePinCaddyItem(LayoutInflater inflater) {
        return (LinearLayout) inflater.inflate(R.layout.map_pro_location_share_pin_caddy_item, null);
    }

    @Override
    protected final void addCaddyButtons(LinearLayout layout, LayoutInflater inflater) {

        // shareToggle is only assigned here, and updateToggle dereferences it, so a share click
        // can only reach updateToggle after this has run.
        LinearLayout button = (LinearLayout) inflater.inflate(R.layout.map_pro_location_share_button, null);
        FragmentHelper.setOnClickListenersById(this, button, new int[]{R.id.my_schedule_friends_options_btn});
        shareToggle = (FestToggle) button.findViewById(R.id.my_schedule_friends_options_btn);
        updateToggle();
        layout.addView(button);
    }

    private void updateToggle() {
        shareToggle.setChecked(LocationSharing.isSharing());
    }

    @Override
    protected final boolean shouldShowInstructions() {
        // True only when the view exists, the connect panel is hidden (the logged-in state) and
        // the config still asks for map instructions.
        return connectHolder != null && connectHolder.getVisibility() != View.VISIBLE && PrefsRegistry.getConfig().shouldShowMapInstructions();
    }

    @Override
    protected final void onInstructionsShown() {
        PrefsRegistry.getConfig().setMapInstructionsShown();
    }

    @Override
    protected final boolean arePinsClickable() {
        // Do not do onclick events on sharing pins
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // The Facebook button comes from the layout, the share toggle from the caddy button; other
        // ids go to the superclass handler.
        if (id == R.id.my_schedule_fb_button) {
            onClickFacebook();
        } else if (id == R.id.my_schedule_friends_options_btn) {
            shareLocation();
        } else {
            super.onClick(v);
        }
    }

    /**
     * With permission, it flips the global sharing flag, syncs the toggle, sets the own-location
     * group's filter to the new flag, re-clusters and rebuilds the caddy list. Without permission,
     * it requests it with code 123; onRequestPermissionsResult calls this again on a grant, so the
     * flip then happens exactly once.
     */
    private void shareLocation() {

        if (PermissionUtils.hasLocationPermission(getActivity())) {
            LocationSharing.setSharing(!LocationSharing.isSharing());
            updateToggle();
            pinManager.setFilterOn(getString(R.string.map_my_last_location), LocationSharing.isSharing());
            pinManager.updateClusters();

            populatePinTypes();
        } else {
            if (!PermissionUtils.hasLocationPermission(getActivity())) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        123);
            }
        }
    }

    /**
     * When logged in, this does the same work as the logged-in branch of checkForMapUpdate,
     * without the instructions.
     */
    public void onClickFacebook() {
        SocialPrefs socialPrefs = PrefsRegistry.getSocialPrefs();
        if (socialPrefs.isFacebookLoggedIn()) {
            setShareState(1);
        } else {
            this.facebookFragment.login();
        }
    }


    /**
     * State 0 shows the connect panel and hides the map; state 1 does the reverse and loads the
     * user's share. Any other value hides both holders. The filter and cluster update below run
     * right after fetchLocationShare is called, without waiting for its callback.
     */
    private void setShareState(int state) {

        if (state == 1) {
            // user is logged in
            // load share on map
            // refresh map data
            Profile profile = com.facebook.Profile.getCurrentProfile();

            if (profile != null) {
                LocationSharing.fetchLocationShare(profile.getId(), new LocationSharing.Callback() {
                    @Override
                    public void onLocationShareLoaded(LocationShare locationShare) {
                        // Writing the share onto the overlay makes its next onRefresh add the
                        // own-location pin and avatar.
                        ProLocationMapFragment.this.locationShare = locationShare;
                        ((ProLocationOverlay) pinManager).myLocationShare = locationShare;
                        refreshPinsIfAttached();
                    }

                    @Override
                    public void onError() {
                        // A failed fetch or a missing profile still refreshes, so friend pins
                        // appear even without the user's own share.
                        refreshPinsIfAttached();
                    }
                });

            } else {
                refreshPinsIfAttached();
            }

            pinManager.setFilterOn(getString(R.string.map_my_last_location), LocationSharing.isSharing());
            pinManager.updateClusters();
        }

        connectHolder.setVisibility(state == 0 ? View.VISIBLE : View.INVISIBLE);
        mapHolder.setVisibility(state == 1 ? View.VISIBLE : View.INVISIBLE);
    }

    final void refreshPinsIfAttached() {

        // Skips the refresh when the fragment is detached or hidden; the fetch callback can arrive
        // after either has happened.
        if (getActivity() == null || !userVisible) {
            return;
        }

        refreshPins();
    }

    @Override
    protected final void bindPinHolder(MapPinManager.PinHolder pinHolder) {

        View v = pinHolder.view;
        v.setTag(pinHolder.title);
        TextView title = (TextView) v.findViewById(R.id.pin_category_name);
        ImageView image = (ImageView) v.findViewById(R.id.pin_profile_image);
        View imageCover = v.findViewById(R.id.pin_profile_image_cover);
        // The default background is always set first; a loaded avatar is then drawn over it as the
        // image.
        image.setBackgroundResource(R.drawable.list_view_default_ic);

        ProLocationOverlay proLocationOverlay = ((ProLocationOverlay) pinManager);
        String key = pinHolder.title;

        // Titles match the overlay's keys: a friend's name, or the own-location string.
        Bitmap imageBitmap = proLocationOverlay.friendBitmaps.get(key);
        if (imageBitmap != null) {
            image.setImageBitmap(imageBitmap);
        } else {
            image.setBackgroundResource(R.drawable.list_view_default_ic);
        }

        title.setText(pinHolder.title);

        // Filter on gives white text and no cover; filter off gives gray text with the cover drawn
        // over the avatar.
        title.setTextColor(pinManager.isFilterOn(pinHolder.title) ? Color.WHITE : Color.LTGRAY);
        imageCover.setVisibility(pinManager.isFilterOn(pinHolder.title) ? View.INVISIBLE : View.VISIBLE);


        // my own location is only listed while sharing is on
        if (pinHolder.title.equalsIgnoreCase(getString(R.string.map_my_last_location))) {
            v.setVisibility(!LocationSharing.isSharing() ? View.GONE : View.VISIBLE);
        }

        v.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // The tag was set to the group title at the start of this method.
                String friendName = (String) v.getTag();
                if (friendName.equalsIgnoreCase(getString(R.string.map_my_last_location))
                        && ((ProLocationOverlay) pinManager).myLocationShare == null) {
                    // The own-location group is still consumed without moving the camera when no
                    // own share has been loaded.
                    return true;
                }
                LatLng latLng = ((ProLocationOverlay) pinManager).getPinLocation(friendName);
                CameraUpdate update = CameraUpdateFactory.newLatLng(latLng);
                map.moveCamera(update);
                return true;
            }
        });
    }

    @Override
    public final void onFragmentVisible() {

    }

    @Override
    public final void onMarkerSelected(Marker i) {

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] result) {
        // 123 is the request code used in shareLocation.
        switch (requestCode) {
            case 123:
                if (result.length > 0 && result[0] == PackageManager.PERMISSION_GRANTED) {
                    shareLocation();
                } else {
                    Toast.makeText(getActivity(), "Permission Denied", Toast.LENGTH_SHORT).show();
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, result);
                break;
        }
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Visibility changes re-run the login check once the map has reported an update.
        if (shouldRefresh) {
            checkForMapUpdate();
        }
    }
}
