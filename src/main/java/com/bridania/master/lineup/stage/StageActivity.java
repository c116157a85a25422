/*
 * Shows a stage's profile screen. It reads the stage id and an optional event-type filter from the
 * launching intent, loads the stage from ModelCore and passes both to a StageFragment. It then
 * acts as that fragment's StageListener, turning map, ticket and artist callbacks into activity
 * launches. The filter values read in createFragment stay in fields so that later artist launches
 * carry the same filter, which means createFragment must run before onArtistClick.
 */
package com.bridania.master.lineup.stage;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.map.MapConfiguration;
import com.bridania.master.map.MapTabActivity;
import com.bridania.master.model.Stage;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.profile.ProfileActivity;
import com.bridania.master.profile.ProfileFragment;
import com.bridania.master.util.BundleUtils;
import com.bridania.master.web.WebActivity;
import com.debug.log.DebugLog;

import java.util.Collection;

public class StageActivity extends ProfileActivity implements StageFragment.StageListener {

    /**
     * Set in createFragment from the required StageId extra, and sent as ModelId when the in-app
     * map is opened.
     */
    protected long stageId;
    private long[] eventTypeFilterIds;
    private String eventFilterType;

    @Override
    public final ProfileFragment createFragment() {
        Bundle extras = getIntent().getExtras();
        // The id is read through getRequired, while the two filter extras may be absent and then
        // stay null.
        stageId = (Long) BundleUtils.getRequired("StageId", extras);
        eventTypeFilterIds = extras.getLongArray("event_type_filter_ids");
        eventFilterType = extras.getString("event_filter_type");

        DebugLog.log("Stage Id: " + stageId);

        StageFragment fragment = null;

        // If loading the stage fails, the stack trace is printed, the activity is finished and
        // null is returned as the fragment.
        try {
            Stage stage = (Stage)ModelCore.getInstance().getModel(Model.ModelType.STAGE, stageId, true);
            fragment = StageFragment.newInstance(stage, eventTypeFilterIds, eventFilterType);
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }

        return fragment;
    }

    @Override
    public final void openMap(String venue_name, String address, Stage.Coordinates location) {
        Intent intent = new Intent();

        // The in-app map is used when any stored map configuration is of the ProFest tier, and the
        // scan stops at the first match.
        boolean usesProFest = false;
        Collection<MapConfiguration> configs = MapConfiguration.TABLE.queryAll();
        for (MapConfiguration config : configs) {
            MapConfiguration.MapTier type = MapConfiguration.MapTier.fromValue(config.typeKey);
            if (type == MapConfiguration.MapTier.ProFest) {
                usesProFest = true;
                break;
            }
        }

        if (usesProFest) {
            // With ProFest but no coordinates there is no map target, so no activity is started.
            if (location.hasLocation()) {
                intent.setClass(this, MapTabActivity.class);
                intent.putExtra("ModelType", "Stage");
                intent.putExtra("ModelId", stageId);
                intent.putExtra("show_location", true);
            } else {
                return;
            }
        } else if (!TextUtils.isEmpty(address)) {
            // Without ProFest, the device's geo handler is used, and a non-empty address is
            // preferred as the search query.
            Uri uri = Uri.parse("geo:" + location.latitude + "," + location.longitude + "?q=" + address);
            intent = new Intent(Intent.ACTION_VIEW, uri);
        } else if (location.hasLocation()) {
            // With no address, the coordinates become the query, labelled with the venue name. For
            // example, latitude 40.1, longitude -3.2 and venue Hall give
            // geo:40.1,-3.2?q=40.1,-3.2(Hall).
            Uri uri = Uri.parse("geo:" + location.latitude + "," + location.longitude + "?q=" + location.latitude + "," + location.longitude + "(" + venue_name +")");
            intent = new Intent(Intent.ACTION_VIEW, uri);
        } else {
            // With neither an address nor coordinates, nothing is launched.
            return;
        }

        startActivity(intent);
    }

    @Override
    public void onClickTickets(String url) {
        // Ticket links open inside the app's WebActivity rather than in an external browser.
        Intent intent = new Intent(StageActivity.this, WebActivity.class);
        intent.putExtra("webview_url", url);
        startActivity(intent);
    }

    @Override
    public final void onArtistClick(long artistId, long eventId) {
        // The filter ids and type saved in createFragment are passed on, so the artist screen
        // applies the same event-type filter.
        Intent intent = ArtistDetailActivity.createSpecificEventIntentWithFilters(this, artistId, eventId, eventTypeFilterIds, eventFilterType);
        startActivity(intent);
    }

}
