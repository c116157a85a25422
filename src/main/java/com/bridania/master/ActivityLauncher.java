/*
 * Resolves Activity classes at runtime: each method reads a fully qualified class name from a
 * string resource and passes it to ReflectionUtils.loadClass. This lets resources, rather than
 * direct class references, decide which screen opens. Every method is stateless and does one
 * resource lookup plus one class load.
 */
package com.bridania.master;

import android.content.Context;

import com.bridania.master.util.AppContext;
import com.bridania.master.util.ReflectionUtils;

/**
 * Launch common Activities based on reflection, i.e. class names held in string resources
 */
public final class ActivityLauncher {

	public static Class<?> getDiscoverActivity(Context context) {
		return ReflectionUtils.loadClass(context, context.getString(R.string.launch_discover_activity));
	}

	public static Class<?> getDiscoverActivityV3(Context context) {
		return ReflectionUtils.loadClass(context, context.getString(R.string.launch_discover_activity_v3));
	}

	public static Class<?> getLineupTabActivity(Context context) {
		return ReflectionUtils.loadClass(context, context.getString(R.string.launch_lineup_tab_activity));
	}

	public static Class<?> getArtistDetailActivity(Context context) {
		return ReflectionUtils.loadClass(context, context.getString(R.string.launch_artist_detail_activity));
	}

	public static Class<?> getStageActivity(Context context) {
		return ReflectionUtils.loadClass(context, context.getString(R.string.launch_stage_activity));
	}

	public static Class<?> getOnboardingActivity(Context context) {
		return ReflectionUtils.loadClass(context, context.getString(R.string.launch_onboarding_activity));
	}

	public static Class<?> getPoiDetailActivity(Context context) {
		return ReflectionUtils.loadClass(context, context.getString(R.string.launch_poi_detail_activity));
	}
	
	/**
	 * Unlike the other methods it takes no Context and reads AppContext.context instead, so that
	 * static field must already be set when this is called.
	 */
	public static Class<?> getSplashActivity() {
		return ReflectionUtils.loadClass(AppContext.context, AppContext.context.getString(R.string.launch_slpash_app_activity));
	}
}
