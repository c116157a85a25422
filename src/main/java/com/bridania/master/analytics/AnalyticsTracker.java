/*
 * Sends screen views and events to up to three Google Analytics trackers, and also to Krux when
 * the account preferences enable it. Trackers live in a static map keyed by TrackerType and are
 * built lazily through getTracker. The promoter tracker exists only in festival-promoter mode, so
 * its lookup can yield null. Screen calls funnel into trackScreenDetail and event calls into
 * trackEventWithLabelAndValue, which emit Krux first and then the same hit to each tracker
 * present.
 */
package com.bridania.master.analytics;

import android.content.Context;

import com.bridania.master.R;
import com.bridania.master.config.GlobalPrefs.AppMode;
import com.bridania.master.config.PrefsRegistry;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;

import java.util.HashMap;

public final class AnalyticsTracker {

	/**
	 * Entries are only ever added, so a tracker built once is reused for every later hit in the
	 * process.
	 */
	private static HashMap<TrackerType, Tracker> trackers = new HashMap<>();

	/**
	 * Logs a screen view to Google Analytics.
	 *
	 * @param packageContext Used to look up the screen name resource and the trackers.
	 * @param classname      Its canonical name is the key of the string resource holding the screen name.
	 */
	public static void trackScreenByClass(Context packageContext, Class<?> classname) {
		String analyticScreen = classname.getCanonicalName();
		// A class is trackable only if a string resource named after its canonical name exists;
		// getIdentifier answers 0 when none does, which is turned into the exception below.
		int id = packageContext.getResources().getIdentifier(analyticScreen, "string", packageContext.getPackageName());
		if (id == 0) {
			throw new NullPointerException("Could not find analytic screen name for " + analyticScreen);
		}
		trackScreen(packageContext, packageContext.getString(id));

	}

	/**
	 * Alternative way to log analytics screen hits
	 *
	 * @param context: Needed for getResources
	 * @param screen:  The string which contains the analytic screen name
	 */
	public static void trackScreen(Context context, String screen) {
		trackScreenDetail(context, screen, null);
	}

	public static void trackScreenDetail(Context context, String screen, String label) {
		// Krux sees the bare screen name; the label is appended for Google Analytics only
		// afterwards.
		if (PrefsRegistry.getAccountPrefs().isKruxEnabled()) {
			KruxEvent event = new KruxEvent();
			event.addParam(context.getString(R.string.krux_label_festival_name), PrefsRegistry.getAccountPrefs().getKruxFestivalName());
			String[] screens = context.getResources().getStringArray(R.array.krux_screens);
			boolean inList = false;
			// The page becomes the screen name whether or not it is listed in krux_screens; a
			// match only decides whether the artist-detail screen also carries the label as an
			// artist parameter.
			for (String item : screens) {
				if (item.equals(screen)) {
					event.page = screen;
					inList = true;
					//check on page level
					if (item.equals(context.getString(R.string.analytics_screen_artist_detail))) {
						event.addParam(context.getString(R.string.krux_label_artist), label);
					}
					break;
				}
			}
			if (!inList) {
				event.page = screen;
			}
			event.send();
		}

		// Null or empty labels leave the name unchanged; otherwise screen "Artist Detail" with
		// label "X" is sent as "Artist Detail: X".
		if (label != null && !label.isEmpty()) {
			screen += ": " + label;
		}

		// Each lookup may build its tracker on first use; the promoter one stays absent outside
		// promoter mode, hence the null checks.
		GaTracker appTracker = (GaTracker) getTracker(context, TrackerType.APP);
		if (appTracker != null) {
			appTracker.gaTracker.a(screen);
			appTracker.gaTracker.a(new HitBuilders.a_2().a());
		}

		GaTracker promoterTracker = (GaTracker) getTracker(context, TrackerType.PROMOTER);
		if (promoterTracker != null) {
			promoterTracker.gaTracker.a(screen);
			promoterTracker.gaTracker.a(new HitBuilders.a_2().a());
		}

		AggregateTracker aggregateTracker = (AggregateTracker) getTracker(context, TrackerType.AGGREGATE);
		if (aggregateTracker != null) {
			aggregateTracker.gaTracker.a(screen);
			aggregateTracker.gaTracker.a(new HitBuilders.a_2().a());
		}
	}

	/**
	 * Logs an event to Google Analytics
	 *
	 * @param packageContext Needed for getResources and the trackers.
	 * @param category       Use this to group events together in google analytics.
	 * @param action         Use this to define the type of event.
	 */
	public static void trackEvent(Context packageContext, String category, String action) {
		trackEventWithLabel(packageContext, category, action, null);

	}

	public static void trackEventWithLabel(Context context, String category, String action, String label) {
		// Forwards a value of 0, which never matches the value 1 that the artist-schedule Krux
		// branch requires.
		trackEventWithLabelAndValue(context, category, action, label, 0);
	}

	public static void trackEventWithLabelAndValue(Context context, String category, String action, String label, int value) {
		if (PrefsRegistry.getAccountPrefs().isKruxEnabled()) {
			// Only categories listed in krux_events reach Krux, and of those only the sponsor
			// category, or the artist-schedule category with value 1, produce an event; the loop
			// stops at the first match.
			String[] events = context.getResources().getStringArray(R.array.krux_events);
			for (String event : events) {
				if (event.equals(category)) {
					if (category.equals(context.getString(R.string.analytics_category_sponsor))) {
						KruxEvent kruxEvent = new KruxEvent();
						kruxEvent.addParam(context.getString(R.string.krux_label_festival_name), PrefsRegistry.getAccountPrefs().getKruxFestivalName());
						kruxEvent.page = context.getString(R.string.krux_page_sponsor);
						kruxEvent.addParam(context.getString(R.string.krux_label_sponsor), label)
								.addParam(context.getString(R.string.krux_label_action), action)
								.send();
					}
					if (category.equals(context.getString(R.string.analytics_category_artist_schedule)) && value == 1 && PrefsRegistry
							.getAccountPrefs().isKruxEnabled()) {
						KruxEvent kruxEvent = new KruxEvent();
						kruxEvent.addParam(context.getString(R.string.krux_label_festival_name), PrefsRegistry.getAccountPrefs().getKruxFestivalName());
						kruxEvent.page = context.getString(R.string.krux_page_artist_detail);
						kruxEvent.addParam(context.getString(R.string.krux_label_schedule), label).send();
					}
					break;
				}
			}
		}

		// Every tracker present gets the same hit built from category, action, label and value,
		// whatever the Krux outcome.
		GaTracker appTracker = (GaTracker) getTracker(context, TrackerType.APP);
		if (appTracker != null) {
			appTracker.gaTracker.a((new HitBuilders.b_2()).a(category).b(action).c(label).a(value).a());
		}

		GaTracker promoterTracker = (GaTracker) getTracker(context, TrackerType.PROMOTER);
		if (promoterTracker != null) {
			promoterTracker.gaTracker.a((new HitBuilders.b_2()).a(category).b(action).c(label).a(value).a());
		}

		AggregateTracker aggregateTracker = (AggregateTracker) getTracker(context, TrackerType.AGGREGATE);
		if (aggregateTracker != null) {
			aggregateTracker.gaTracker.a((new HitBuilders.b_2()).a(category).b(action).c(label).a(value).a());
		}
	}

	public enum TrackerType {
		APP,
		PROMOTER,
		AGGREGATE
	}

	/**
	 * Used only for the AGGREGATE slot; its call with a fixed string runs after the GaTracker
	 * constructor has passed the festival name through the same method.
	 */
	private static final class AggregateTracker extends GaTracker {
		public AggregateTracker(com.bridania.master.analytics.Tracker gaTracker) {
			super(gaTracker);

			gaTracker.b("Aggregate");
		}
	}

	/**
	 * Wraps a library tracker so it can be stored under the AnalyticsTracker.Tracker type; callers
	 * reach the wrapped one through the public gaTracker field.
	 */
	private static class GaTracker implements Tracker {
		public com.bridania.master.analytics.Tracker gaTracker;

		public GaTracker(com.bridania.master.analytics.Tracker tracker) {
			gaTracker = tracker;

			// Every tracker receives the festival name and the config's device id under the key
			// &uid before it is stored in the map.
			tracker.b(PrefsRegistry.getConfig().getResString(R.string.GP_FESTIVAL_NAME));
			tracker.a("&uid", PrefsRegistry.getConfig().getUdid());

			// default tracker options
			tracker.c();
			tracker.b();
			tracker.d();
		}
	}

	/**
	 * Synchronized on the class so concurrent first hits build a tracker once. Asking for APP runs
	 * init, which also tries to build the other two. It returns null when a type stays unbuilt, as
	 * PROMOTER does outside promoter mode.
	 */
	private static synchronized Tracker getTracker(Context context, TrackerType type) {
		if (!trackers.containsKey(type)) {
			switch (type) {
				case APP:
					init(context);
					break;
				case PROMOTER:
					initPromoterTracker(context);
					break;
				case AGGREGATE:
					initAggregateTracker(context);
					break;
			}
		}

		return trackers.get(type);
	}

	/**
	 * Can be called repeatedly: each step checks the map first, so existing trackers are kept.
	 */
	public static void init(Context context) {
		if (!trackers.containsKey(TrackerType.APP)) {
			String appGAId = PrefsRegistry.getConfig().getGaTrackingId();
			GaTracker tracker = new GaTracker(GoogleAnalytics.a(context).a(appGAId));

			trackers.put(TrackerType.APP, tracker);
		}

		initPromoterTracker(context);

		initAggregateTracker(context);
	}

	private static void initPromoterTracker(Context context) {
		// Outside FEST_PROMOTER mode nothing is stored, so getTracker returns null for PROMOTER
		// and callers skip it.
		boolean isPromoter = PrefsRegistry.getConfig().getAppMode() == AppMode.FEST_PROMOTER;
		if (isPromoter && !trackers.containsKey(TrackerType.PROMOTER)) {
			String promoterGAId = PrefsRegistry.getConfig().getResString(R.string.GP_PROMOTER_GOOGLE_ANALYTICS_KEY);
			GaTracker tracker = new GaTracker(GoogleAnalytics.a(context).a(promoterGAId));

			trackers.put(TrackerType.PROMOTER, tracker);
		}
	}

	private static void initAggregateTracker(Context context) {
		if (!trackers.containsKey(TrackerType.AGGREGATE)) {
			AggregateTracker tracker = new AggregateTracker(GoogleAnalytics.a(context).a("UA-00000000-0"));

			trackers.put(TrackerType.AGGREGATE, tracker);
		}
	}

	/**
	 * Marker type for the map values; its tracker field is an interface constant and therefore
	 * always null.
	 */
	public interface Tracker {
		public com.bridania.master.analytics.Tracker tracker = null;
	}
}
