/*
 * Hosts the multi-category discover screen and turns its selections into navigation. On first
 * creation it adds a DiscoverMultiFragment to the content frame. Each Listener callback starts a
 * detail or view-all activity built from the ids or category it receives. Intents delivered to a
 * running instance go to the notification handler and then to the special-launch handler.
 */
package com.bridania.master.discover;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.retail.poi.POIDetailActivity;
import com.bridania.master.util.AppUtils;

public class DiscoverMultiActivity extends BaseActivity
                                   implements DiscoverMultiFragment.Listener {

    private DiscoverMultiFragment multiFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.discover_title);

        // After recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a duplicate. In that case multiFragment stays null.
        if (savedInstanceState == null) {
            multiFragment = DiscoverMultiFragment.newInstance();

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.content_frame, multiFragment);
            transaction.commit();
        }
    }

    // DiscoverMultiFragment.Listener

    @Override
    public final void onArtistSelected(long artistUuid) {
        // Passes the artist id straight to ArtistDetailActivity to build the intent.
        startActivity(ArtistDetailActivity.createIntent(this, artistUuid));
    }

    @Override
    public final void onEventSelected(long artistUuid, long eventUuid) {
        // Opens the same artist screen, but at a specific event of that artist.
        startActivity(ArtistDetailActivity.createSpecificEventIntent(this, artistUuid, eventUuid));
    }

    @Override
    public final void onPoiSelected(long poiUuid) {
        startActivity(POIDetailActivity.createIntent(this, poiUuid));
    }

    @Override
    public final void onViewAllSelected(DiscoverViewAllFragment.DiscoverType type,
                                        String category) {
        startActivity(DiscoverViewAllActivity.createIntent(this, type, category));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        
        // Notification handling runs before special-launch handling, on each new intent.
        AppUtils.handleNotificationIntent(intent, this);
        AppUtils.handleSpecialLaunch(intent, this);
    }
}
