/*
 * Shows a DiscoverViewAllFragment for one discover type read from the launching intent, with an
 * optional title from the same intent. When the fragment reports an item click, it opens the
 * artist or POI detail screen.
 */
package com.bridania.master.discover;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.retail.poi.POIDetailActivity;
import com.bridania.master.util.BundleUtils;

public class DiscoverViewAllActivity extends BaseActivity implements DiscoverViewAllFragment.DiscoverItemListener {
	public static final String TAG = DiscoverViewAllActivity.class.getSimpleName();

	public static final String EXTRA_DISCOVER_TYPE = TAG + "_discover_type";
	protected static final String EXTRA_TITLE = TAG + "_title";

	protected DiscoverViewAllFragment.DiscoverType discoverType;
	private String title;

	/**
	 * Builds the intent that onCreate reads. The type extra is stored as a Parcelable and read as
	 * required there; the title may be null.
	 */
	public static Intent createIntent(Context context, DiscoverViewAllFragment.DiscoverType discoverType, String title) {
		Intent intent = new Intent(context, DiscoverViewAllActivity.class);
		intent.putExtra(EXTRA_DISCOVER_TYPE, (Parcelable) discoverType);
		intent.putExtra(EXTRA_TITLE, title);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setDrawersEnabled(false);

		final Bundle extras = getIntent().getExtras();
		// When the title is null or empty, setTitle is skipped and the activity keeps its default
		// title.
		title = BundleUtils.getOrDefault(EXTRA_TITLE, null, extras);
		discoverType = (DiscoverViewAllFragment.DiscoverType) BundleUtils.getRequired(EXTRA_DISCOVER_TYPE, extras);

		if (!TextUtils.isEmpty(title)) {
			setTitle(title);
		}

		// The fragment is added only on first creation. After recreation the fragment manager
		// restores the existing fragment, so adding again would stack a second copy.
		if (savedInstanceState == null) {
			DiscoverViewAllFragment fragment = DiscoverViewAllFragment.newInstance(discoverType);

			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.add(R.id.content_frame, fragment);
			ft.commit();
		}
	}

	@Override
	public final void onArtistItemClick(long artistId) {
		final Intent intent = ArtistDetailActivity.createIntent(this, artistId);
		startActivity(intent);
	}

	@Override
	public final void onPoiItemClick(long poiId) {
		Intent intent = new Intent(this, POIDetailActivity.class);
		// Unlike the artist path, this intent is built here, with the id under the key poi_id.
		intent.putExtra("poi_id", poiId);
		startActivity(intent);
	}
}
