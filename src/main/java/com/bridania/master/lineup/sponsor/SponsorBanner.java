/*
 * Rotates sponsor banners through one static list. The first call to either public method creates
 * the lone instance, whose constructor resets the index and reads every row of the Sponsors table
 * into the list, once per process. Each bindNextSponsor call shows the sponsor at the index, wraps
 * back to the first after the last, logs a view event, wires a click that logs and opens the
 * sponsor's URL, and advances the index.
 */
package com.bridania.master.lineup.sponsor;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsTracker;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.model.Sponsor;
import com.bridania.master.util.ImageLoader;
import com.bridania.master.web.WebActivity;

import java.util.ArrayList;

/**
 * Singleton that binds sponsors to a banner image. Cycles through all of the sponsors and
 * loops once the end of the list is reached.
 */
public final class SponsorBanner
{
	/**
	 * State shared by all callers: the loaded sponsors and the position of the next one to bind,
	 * which ranges from 0 up to sponsors.size().
	 */
	public static ArrayList<Sponsor> sponsors;
	public static int index;
	
	//------------------------------
	// SINGLETON CODE
	//------------------------------
	private static SponsorBanner instance;

	/**
	 * Synchronized so that concurrent first calls still create only one instance and load sponsors
	 * once.
	 */
	private static synchronized void ensureInstance()
	{
		if (instance == null) 
		{
			instance = new SponsorBanner();
		}
	}

	private SponsorBanner()
	{
		index = 0;
		
		loadSponsors();
	}
	
	//------------------------------
	// PUBLIC API
	//------------------------------
	public static boolean hasSponsors()
	{
		ensureInstance();
		
		// Callers check this before binding, because bindNextSponsor calls get(index) on the list
		// and would throw when it is empty.
		return !sponsors.isEmpty();
	}
	
	@SuppressWarnings("static-access")
	public static synchronized Sponsor bindNextSponsor(ImageView sponsorImage, final Context context)
	{
		ensureInstance();
		
		// Wrap-around: with 3 sponsors, binding the one at index 2 leaves index at 3, so the next
		// call resets it to 0 and shows the first sponsor again.
		if(index == sponsors.size()) index = 0;
		
		final Sponsor sponsor = sponsors.get(index);
		final String name = sponsor.name;
		final String url = sponsor.url;
		
		sponsorImage.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Resources res = context.getResources();
				AnalyticsTracker.trackEventWithLabel(context, res.getString(R.string.analytics_category_sponsor), res.getString(R.string.analytics_action_click), sponsor.name);

				// A sponsor without a URL still records the click but opens nothing.
				if (url == null) return;
				
				String sponsorUrl = url;
				
				if (!sponsorUrl.contains("http://") && !sponsorUrl.contains("https://")) {
					sponsorUrl = "http://" + url;
				}
				
				Intent intent = WebActivity.createIntent(context, sponsorUrl, sponsor.name);

                context.startActivity(intent);
			}
		});
		
		// The banner uses the sponsor's image2x image.
		ImageLoader.loadImage(sponsorImage.getContext(), sponsors.get(index).image2x, sponsorImage);
		
		// Analytics tracking
		Resources res = context.getResources();
		AnalyticsTracker.trackEventWithLabel(context, res.getString(R.string.analytics_category_sponsor), res.getString(R.string.analytics_action_view), sponsor.name);
		
		// Advanced only after binding, so each call shows the sponsor after the previous one.
		index++;
		
		return sponsor;
	}
	
	//------------------------------
	// DATA METHODS
	//------------------------------
	private static void loadSponsors()
	{
		sponsors = new ArrayList<Sponsor>();

		// Rows are added in the order the query returns them, and that order sets the rotation.
		// The cursor is closed in finally even if converting a row throws.
		Cursor c = DatabaseManager.getActiveAppDatabase().rawQuery("SELECT * FROM Sponsors");
		try
		{
			if (c.moveToFirst())
			{
				do
				{
					Sponsor sponsor = (Sponsor) Sponsor.TABLE.fromCursor(c);
					sponsors.add(sponsor);
				} while (c.moveToNext());
			}
		}
		finally
		{
			c.close();
		}
	}
}
