/*
 * Hosts the artist profile fragment and turns its click callbacks into navigation. createFragment
 * reads the artist id, an optional event id and an optional event-type filter from extras written
 * by the static factory methods, and keeps the filter for the stage and participant screens. Stage
 * clicks go either to a map or to the stage page, depending on an account preference. Web links
 * open in the in-app WebActivity, audio links open AudioPlayerActivity, and writing a review is
 * only offered once the event has started.
 */
package com.bridania.master.lineup.artist;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import com.bridania.master.ActivityLauncher;
import com.bridania.master.R;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.lineup.event.EventReviewActivity;
import com.bridania.master.lineup.event.EventTypeListActivity;
import com.bridania.master.lineup.lineup.EventTypeFilter;
import com.bridania.master.lineup.participant.ParticipantsActivity;
import com.bridania.master.lineup.stage.StageActivity;
import com.bridania.master.map.MapConfiguration;
import com.bridania.master.map.MapTabActivity;
import com.bridania.master.model.DatabaseQueries;
import com.bridania.master.model.Event;
import com.bridania.master.model.Stage;
import com.bridania.master.model.StageAddress;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.profile.ProfileActivity;
import com.bridania.master.profile.ProfileFragment;
import com.bridania.master.radio.AudioPlayerActivity;
import com.bridania.master.retail.ReviewDialogFragment;
import com.bridania.master.util.BundleUtils;
import com.bridania.master.util.TimeUtils;
import com.bridania.master.web.WebActivity;

public class ArtistDetailActivity extends ProfileActivity
		implements ArtistDetailFragment.ArtistDetailListener {

	@SuppressWarnings("unused")
	private static final String TAG = ArtistDetailActivity.class.getSimpleName();
	/**
	 * Set in createFragment and read by onStageClick and onMultiEventClick, so those handlers rely
	 * on the fragment having been created first.
	 */
	private EventTypeFilter filter;

	@Override
	public ProfileFragment createFragment() {
		Bundle bundle = getIntent().getExtras();
		// Missing ids default to -1, which the fragment receives unchanged.
		long artistId = BundleUtils.getOrDefault("OPEN_ARTIST_BY_ID", -1L, bundle);
		long eventId = BundleUtils.getOrDefault("SHOW_SPECIFIC_EVENT", -1L, bundle);
		// getLongArray and getString return null when the key is absent, as in intents from
		// createIntent, so EventTypeFilter receives nulls there. The bundle itself is
		// dereferenced, which works because every factory puts at least the artist id.
		long[] filterIds = bundle.getLongArray("event_type_filter_ids");
		String filterType = bundle.getString("event_filter_type");

		filter = new EventTypeFilter(filterIds, filterType);

		return ArtistDetailFragment.newInstance(artistId, eventId, filterIds, filterType);
	}

	/**
	 * The four factories share the same extra keys read in createFragment; each variant just omits
	 * the event id, the filter, or both.
	 */
	public static Intent createIntent(Context context, long artistId) {
		Intent intent = new Intent(context, ActivityLauncher.getArtistDetailActivity(context));
		intent.putExtra("OPEN_ARTIST_BY_ID", artistId);
		return intent;
	}

	public static Intent createIntentWithFilters(Context context, long artistId, long[] filterIds, String filterType) {
		Intent intent = new Intent(context, ActivityLauncher.getArtistDetailActivity(context));
		intent.putExtra("OPEN_ARTIST_BY_ID", artistId);
		intent.putExtra("event_type_filter_ids", filterIds);
		intent.putExtra("event_filter_type", filterType);
		return intent;
	}

	public static Intent createSpecificEventIntent(Context context, long artistId, long eventId) {
		Intent intent = new Intent(context, ActivityLauncher.getArtistDetailActivity(context));
		intent.putExtra("OPEN_ARTIST_BY_ID", artistId);
		intent.putExtra("SHOW_SPECIFIC_EVENT", eventId);
		return intent;
	}

	public static Intent createSpecificEventIntentWithFilters(Context context, long artistId, long eventId, long[] filterIds, String filterType) {
		Intent intent = new Intent(context, ActivityLauncher.getArtistDetailActivity(context));
		intent.putExtra("OPEN_ARTIST_BY_ID", artistId);
		intent.putExtra("SHOW_SPECIFIC_EVENT", eventId);
		intent.putExtra("event_type_filter_ids", filterIds);
		intent.putExtra("event_filter_type", filterType);
		return intent;
	}

	@Override
	public void onStageClick(long stageID) {
		Intent intent;
		// True sends the stage click to a map location; false opens StageActivity with the current
		// filter.
		boolean mapAsDetail = PrefsRegistry.getAccountPrefs().getResBoolean(R.bool.AP_DETAIL_LOCATION_TO_MAP);
		if(mapAsDetail) {
			try {
				// intent stays null on every path that does not build one: no address, ProFest
				// without coordinates, or an exception. The final null check then starts nothing.
				intent = null;
				Stage stage = (Stage) ModelCore.getInstance().getModel(Model.ModelType.STAGE, stageID, true);
				StageAddress address = DatabaseQueries.getAddressForStage(DatabaseManager.getActiveAppDatabase(), stage.getItemId());

				if (address != null) {
					String addressString = address.getStreetAddress() + ", " + address.getCityStateZip();

					Stage.Coordinates coordinates = stage.getCoordinates(address);

					boolean proFest = false;
					// The ProFest tier counts as active if any stored map configuration has it;
					// the loop stops at the first match.
					for (MapConfiguration mapConfig : MapConfiguration.TABLE.queryAll()) {
						if (MapConfiguration.MapTier.fromValue(mapConfig.typeKey) == MapConfiguration.MapTier.ProFest) {
							proFest = true;
							break;
						}
					}

					if (!proFest) {
						// Outside ProFest, an external geo: URI is used, with the address text as
						// the query. The next branch instead labels raw coordinates with the stage
						// name: latitude 40.1, longitude -75.2 and stage "Main" give
						// geo:40.1,-75.2?q=40.1,-75.2(Main).
						if (!TextUtils.isEmpty(addressString)) {
							intent = new Intent(Intent.ACTION_VIEW,
									Uri.parse("geo:" + coordinates.latitude + ","
											+ coordinates.longitude + "?q=" + addressString));
						} else if (coordinates.hasLocation()) {
							intent = new Intent(Intent.ACTION_VIEW,
									Uri.parse("geo:" + coordinates.latitude + ","
											+ coordinates.longitude + "?q=" + coordinates.latitude + ","
											+ coordinates.longitude + "(" + stage.name + ")"));
						} else {
							// No address text and no location: nothing can be shown, so the
							// handler exits.
							return;
						}
					} else if(coordinates.hasLocation()){
						// In ProFest mode without a location, no intent is built.
						intent = new Intent(this, MapTabActivity.class);
						intent.putExtra("ModelType", "Stage");
						intent.putExtra("ModelId", stage.getItemId());
						intent.putExtra("show_location", true);//Click goes directly to Stage location on map
						intent.putExtra("disable_main_menu", true);
					}
				}
			} catch (Exception e) {
				// A failed stage or address lookup leaves no intent, so the click does nothing.
				intent = null;
				e.printStackTrace();
			}
		} else {
			intent = new Intent(this, StageActivity.class);
			intent.putExtra("StageId", stageID);
			// The filter is passed on, as ids plus the enum name, so the stage screen shows the
			// same event types.
			intent.putExtra("event_type_filter_ids", filter.ids);
			intent.putExtra("event_filter_type", filter.mode.name());
		}
		if (intent != null) {
			startActivity(intent);
		}
	}

	@Override
	public void onMultiEventClick(long artistId) {
		// The participants screen receives the same filter as the stage screen.
		Intent intent = ParticipantsActivity.newIntent(this, artistId, filter.ids, filter.mode.name());
		startActivity(intent);
        
		
	}

	@Override
	public void onReviewsClick(long eventID) {
		Intent intent = new Intent(this, EventReviewActivity.class);
		intent.putExtra("event_id", eventID);
        startActivity(intent);
		
	}

	@Override
	public void onSoundcloudClick(String link) {
		Intent intent;
		intent = new Intent(this, AudioPlayerActivity.class);
	    Bundle bundle = new Bundle();
	    // AudioPlayerActivity reads the link from "data"; this handler and onSpotifyClick differ
	    // only in the "type" value, 1 here and 0 there.
	    bundle.putInt("type", 1);
	    bundle.putString("data", link);
	    intent.putExtras(bundle);

	    startActivity(intent);
				
	}

	@Override
	public void onSpotifyClick(String link) {
		Intent intent;
		intent = new Intent(this, AudioPlayerActivity.class);
	    Bundle bundle = new Bundle();
	    bundle.putInt("type", 0);
	    bundle.putString("data", link);
	    intent.putExtras(bundle);

	    startActivity(intent);
		
	}

	@Override
	public void onInstagramClick(String link) {
		// Instagram and Facebook links both reuse onWebsiteClick, so they open in the in-app
		// browser.
		onWebsiteClick(link);
	}

    @Override
    public void onClickVideo(String link) {
        // The video link is handed to whichever installed app handles its URI, not to WebActivity.
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(link));
        startActivity(i);
    }

	@Override
	public void onWebsiteClick(String link) {
		Intent intent = new Intent(this, WebActivity.class);
		intent.putExtra("webview_url", link);
		startActivity(intent);
		
	}

	@Override
	public void onClickFacebook(String link) {
		onWebsiteClick(link);
	}

	@Override
	public void onRegisterClick(String link) {
		Intent intent = new Intent(this, WebActivity.class);
		intent.putExtra("webview_url", link);
		// Same as onWebsiteClick, plus a title for the browser screen.
		intent.putExtra("title_string", getString(R.string.onboarding_register));
		startActivity(intent);
	}

    @Override
    public void onClickWriteReview(long eventID) {
        Event event;
        try {
            // If the event cannot be loaded, the click is ignored.
            event = (Event) ModelCore.getInstance().getModel(Model.ModelType.EVENT, eventID, true);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // Before the event's absolute start, only an informational OK dialog appears; at or after
        // it, the review dialog opens. For example, an event starting at 20:00 tapped at 19:30
        // shows the dialog.
        if (TimeUtils.getUserTime() < event.getAbsoluteStartTime()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.artist_detail_come_back_review);
            builder.setPositiveButton(getString(R.string.camera_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        } else {
            ReviewDialogFragment dial = ReviewDialogFragment.newInstance(event);
            dial.show(getSupportFragmentManager(), null);
        }
    }

    @Override
    public void onClickTickets(String ticketLink) {
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("webview_url", ticketLink);
        startActivity(intent);
    }

	@Override
	public void onTwitterClick(String username) {
		String link = "https://www.twitter.com/" + username;
		Intent intent = new Intent(this, WebActivity.class);
		intent.putExtra("webview_url", link);
		startActivity(intent);		
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		// The action-bar Up button behaves exactly like Back; other items go to the parent class.
		if (item.getItemId() == android.R.id.home) {
            handled = true;
            onBackPressed();
        } else {
            handled = super.onOptionsItemSelected(item);
        }
		return handled;
	}

	@Override
	public void onEventTypeClick(long eventTypeId) {
		startActivity(EventTypeListActivity.newIntent(this, eventTypeId));
	}
}
