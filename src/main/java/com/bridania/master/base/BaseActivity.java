/*
 * Provides a base activity that puts every subclass's content inside a drawer frame. onCreate
 * installs a fixed outer layout and, in slide-in menu mode, fills the menu container with a
 * fragment class named in a string resource. It wires an ActionBarDrawerToggle, fills the menu's
 * title and date labels from the selected event or the app configuration, and colours the action
 * bar and status bar. The setContentView overloads then put each subclass layout into the content
 * frame. The public onClick handlers take a View, often read its tag (a class name, URL, file name
 * or id list) and build an intent; when the target is the current screen they only close the
 * drawers. Every launch goes through the startActivity override, which tags the intent, closes the
 * drawers and turns off the transition animation.
 */
package com.bridania.master.base;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bridania.master.ActivityLauncher;
import com.bridania.master.AnalyticActivity;
import com.bridania.master.R;
import com.bridania.master.LandingActivity;
import com.bridania.master.axs.AxsLandingActivity;
import com.bridania.master.analytics.AnalyticsTracker;
import com.bridania.master.camera.CameraActivity;
import com.bridania.master.config.AppPreferences;
import com.bridania.master.config.GlobalPrefs;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.database.globalconfig.AppConfiguration;
import com.bridania.master.discover.DiscoverMultiActivity;
import com.bridania.master.discover.DiscoverMultiActivityV3;
import com.bridania.master.festtab.FestTabActivity;
import com.bridania.master.form.FormActivity;
import com.bridania.master.general.NothingHereYetActivity;
import com.bridania.master.healthcheck.HealthCheckFragment;
import com.bridania.master.lineup.LineupTabActivity;
import com.bridania.master.lineup.lineup.LineupActivity;
import com.bridania.master.lineup.schedule.MyScheduleActivity;
import com.bridania.master.map.MapTabActivity;
import com.bridania.master.model.DatabaseQueries;
import com.bridania.master.model.Event;
import com.bridania.master.model.MapPinCategory;
import com.bridania.master.model.Stage;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.photobingo.PhotoBingoActivity;
import com.bridania.master.promoter.AppListActivity;
import com.bridania.master.proximity.presence.PresenceClient;
import com.bridania.master.push.gcm.PushRegistration;
import com.bridania.master.radio.AudioPlayerActivity;
import com.bridania.master.radio.RadioActivity;
import com.bridania.master.retail.ConfigurableRetailTabActivity;
import com.bridania.master.retail.CustomRetailActivity;
import com.bridania.master.retail.SingleRetailActivity;
import com.bridania.master.settings.SettingsActivity;
import com.bridania.master.social.NewsAndSocialTabActivity;
import com.bridania.master.social.faq.FaqActivity;
import com.bridania.master.theme.ThemeColors;
import com.bridania.master.trivia.TriviaActivity;
import com.bridania.master.util.AppUtils;
import com.bridania.master.util.FontResource;
import com.bridania.master.util.PermissionUtils;
import com.bridania.master.util.ReflectionUtils;
import com.bridania.master.util.TimeUtils;
import com.bridania.master.util.TypefaceSpan;
import com.bridania.master.view.TintedDrawable;
import com.bridania.master.view.TitledView;
import com.bridania.master.weather.WeatherActivity;
import com.bridania.master.web.WebActivity;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Subclasses must let onCreate here run before they call setContentView, because the overrides
 * below reach the content frame through drawerLayout, which is only assigned in onCreate.
 */
public abstract class BaseActivity extends AnalyticActivity {

    // ***************************************************************************
    // ***************************************************************************
    // *************************     MEMeBERS     ********************************
    // ***************************************************************************
    // ***************************************************************************

    // Constants

    private static final String TAG = BaseActivity.class.getSimpleName();

    // Enums

	public enum DrawerSide
    {
        /**
         * Each constant carries the Gravity value passed to DrawerLayout's open, close, lock and
         * query calls, and is matched against a drawer view's layout gravity in the toggle
         * callbacks.
         */
        LEFT(Gravity.LEFT),
        RIGHT(Gravity.RIGHT);
        int gravity;
        
        DrawerSide(int gravity)
        {
            this.gravity = gravity;
        }
    };
    
    /**
     * The selected event, loaded in onCreate unless the stored sync version is -222;
     * startActivityWithStage reloads it lazily if it is still null.
     */
    private Event event;
	
	// Framework
	
	protected DrawerLayout drawerLayout;
	/**
	 * Created in onCreate and reused by onPostCreate (syncState), onConfigurationChanged,
	 * onOptionsItemSelected and setDrawerEnabled (indicator on or off).
	 */
	private ActionBarDrawerToggle drawerToggle;

    // ***************************************************************************
    // ***************************************************************************
    // ***********************     ACTIVITY OVERRIDES     ************************
    // ***************************************************************************
    // ***************************************************************************

    // Life Cycle

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// super is called on purpose: this class's own setContentView inserts into content_frame,
		// which does not exist until this outer layout is set, and drawerLayout is still null at
		// this point.
		super.setContentView(R.layout.base_activity2);
		
		// The menu fragment is only added in slide-in mode; if the class named by the resource
		// can't be found, the stack trace is printed and the menu container stays empty.
		if(PrefsRegistry.getConfig().getMenuMode() == GlobalPrefs.MenuMode.SLIDEIN)
		{
            try {
                // Class.forName followed by getName returns the same name, so the lookup only
                // checks that the class exists before Fragment.instantiate builds it with no
                // arguments.
                Fragment menuInflFrag = Fragment.instantiate(this, Class.forName(getString(R.string.launch_fest_layout_menu)).getName(), null);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.menu_container, menuInflFrag);
                transaction.commit();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
		}
		
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
		
        // The anonymous toggle turns the drawer view's layout gravity into a DrawerSide; a drawer
        // whose gravity is neither LEFT nor RIGHT (for example START or END constants) reaches
        // neither branch, so no side callback runs for it.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public final void onDrawerOpened(View view) {
                super.onDrawerOpened(view);
                DrawerLayout.LayoutParams lp = (DrawerLayout.LayoutParams) view.getLayoutParams();
                if (lp.gravity == Gravity.LEFT) {
                    BaseActivity.this.onDrawerOpened(DrawerSide.LEFT);
                } else if (lp.gravity == Gravity.RIGHT) {
                    BaseActivity.this.onDrawerOpened(DrawerSide.RIGHT);
                }
            }

            @Override
            public final void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                DrawerLayout.LayoutParams lp = (DrawerLayout.LayoutParams) view.getLayoutParams();
                if (lp.gravity == Gravity.LEFT) {
                    // Both sides call the same static, argument-free method, so the close callback
                    // does not tell which drawer closed.
                    BaseActivity.onDrawerClosed();
                } else if (lp.gravity == Gravity.RIGHT) {
                    BaseActivity.onDrawerClosed();
                }
            }
        };
		
		// Registering the toggle as listener is what routes open and close events to the callbacks
		// above and animates the indicator.
		drawerLayout.setDrawerListener(drawerToggle);
		
		String title = "", dates = "";
		// Title and dates come from the Event model when the stored version differs from -222, and
		// otherwise from the festival name and the app configuration's details.
		Long selected_event = PrefsRegistry.getUserPrefs().getEventSyncVersion();
		if(selected_event != -222)
		{
		    event = null;
            try {
                // Any failure loading the model is printed and leaves event null, so title and
                // dates stay as empty strings.
                event = (Event) ModelCore.getInstance().getModel(Model.ModelType.EVENT, PrefsRegistry.getUserPrefs().getEventSyncVersion(), true);
            } catch (Exception e)
            {
                e.printStackTrace();
            }

            if(event != null) {
                title = event.getEventTitle();
                dates = AppUtils.formatLongDate(event.getStartTime());
            }
		}
		else {
			try {
                // If the configuration row can't be read, the SQLiteException leaves dates empty
                // and title is reset to an empty string.
                AppConfiguration appConfig = AppConfiguration.TABLE.loadById(PrefsRegistry.getConfig().getAppId());
                title = PrefsRegistry.getAccountPrefs().getFestivalName();
               dates = appConfig.details;
            } catch (SQLiteException ex) {
                title = "";
            }
		}
		
		// findViewById returns null when the outer layout lacks this view, and the null check
		// below then skips setText; a NoSuchFieldError from the resource id is swallowed as well.
		TextView title_txt = null;
		try {
			title_txt = (TextView) findViewById(R.id.main_menu_city_name_txt);
		} catch (NoSuchFieldError nsfe) { }
		if (title_txt != null)
		{
			title_txt.setText(title);
		}

		TextView dates_txt = null;
		try {
			dates_txt = (TextView) findViewById(R.id.main_menu_date);
		} catch (NoSuchFieldError nsfe) { }
		if (dates_txt != null)
		{
			dates_txt.setText(dates);
		}
				
		// Outside slide-in mode both drawers are locked closed and the left-side indicator is
		// turned off; onResume repeats this.
		if(PrefsRegistry.getConfig().getMenuMode() != GlobalPrefs.MenuMode.SLIDEIN)
		{
			setDrawersEnabled(false);
		}

		// Custom ActionBar theme
		ActionBar actionBar = getSupportActionBar();
		// The same colour feeds both the action bar background and the darker status bar colour
		// below.
		int color = getResources().getColor(R.color.nav_bar_background_color);
		if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(color));

            // The home area and logo use follow the config flag; the sponsor logo is always set
            // but is only shown when logo use is enabled.
            actionBar.setDisplayShowHomeEnabled(PrefsRegistry.getConfig().isActionBarLogoEnabled());
            getSupportActionBar().setDisplayUseLogoEnabled(PrefsRegistry.getConfig().isActionBarLogoEnabled());
            getSupportActionBar().setLogo(R.drawable.nav_sponsor_logo);
        }

        // Status bar colour needs Lollipop; the HSV value channel is lowered by 0.25 and clamped
        // at 0, so a value of 0.8 becomes 0.55 and a value of 0.1 becomes 0, keeping hue and
        // saturation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            float[] hsv = new float[3];
            Color.colorToHSV(color, hsv);
            hsv[2] = Math.max(hsv[2] - 0.25f, 0);
            getWindow().setStatusBarColor(Color.HSVToColor(hsv));
        }

		// Passing the current title back through setTitle runs it through styleTitle, so the
		// activity label also gets the case and typeface styling.
		setTitle(getTitle());
		
		// Push registration is requested on every creation of any subclass.
		PushRegistration.register(this);
		
		if (PrefsRegistry.getConfig().isAppRatingEnabled())
        {
            // Runs only when app rating is enabled in config.
            org.a.a.a_2.b(this);
        }
		
		if (PrefsRegistry.getAccountPrefs().getResBoolean(R.bool.AP_PROXIMITY_FRAMEWORK_ENABLED)) {
			// Stored proximity logs are resent on creation only when the proximity framework flag
			// is true.
			PresenceClient.resendStoredLogs();
		}
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		
		// The back arrow is tinted with the nav bar text colour through SRC_ATOP, which keeps the
		// arrow's shape and replaces its colour.
		Drawable ic_action_arrow_back = getResources().getDrawable(R.drawable.ic_action_arrow_back); 
		ic_action_arrow_back.setColorFilter(getResources().getColor(R.color.nav_bar_text_color), PorterDuff.Mode.SRC_ATOP);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeAsUpIndicator(ic_action_arrow_back);
        }

		// Syncing in onPostCreate, after any saved state is restored, makes the indicator match
		// the drawer's current open or closed state.
		drawerToggle.syncState();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Re-applied on resume so a subclass that unlocked drawers cannot leave them usable
		// outside slide-in mode.
		if(PrefsRegistry.getConfig().getMenuMode() != GlobalPrefs.MenuMode.SLIDEIN)
		{
			setDrawersEnabled(false);
		}
		
		AppPreferences ap = PrefsRegistry.getAccountPrefs();
		
		// Check if we need to show the health check on the first screen
		boolean showBadPermissionAlert = PrefsRegistry.getConfig().isShowOnsiteAlert() &&
										 PrefsRegistry.getConfig().isOnSiteNotificationsEnabled();
		
		// The health check is considered only when both the onsite alert and onsite notifications
		// flags are true.
		if(showBadPermissionAlert) {
			// The beacon branch has priority: with beacons enabled, missing location permission,
			// Bluetooth off or location services off each open the dialog with Bluetooth checks;
			// only when beacons are disabled is the geofence branch tried, which ignores
			// Bluetooth.
			if(ap.getResBoolean(R.bool.AP_BEACON_FRAMEWORK_ENABLED) &&
					!(PermissionUtils.hasLocationPermission(this) &&
					  AppUtils.isBluetoothEnabled() &&
					  AppUtils.isLocationEnabled(this))) {
				showHealthCheck(true);
			}
			
			else if(ap.getResBoolean(R.bool.AP_GEOFENCE_FRAMEWORK_ENABLED) &&
					!(PermissionUtils.hasLocationPermission(this) &&
					  AppUtils.isLocationEnabled(this))) {
				showHealthCheck(false);
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// These lifecycle overrides only delegate to the superclass and hold no state of their
		// own.
		super.onSaveInstanceState(outState);		
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Each icon except the sponsor item is wrapped in a TintedDrawable of the nav bar text
		// colour; the instanceof check stops an icon from being wrapped again each time the menu
		// is prepared.
		int menuItemCount = menu.size();
		for (int i = 0; i < menuItemCount; i++) {
			MenuItem menuItem = menu.getItem(i);
			if (menuItem.getItemId() != R.id.sponsor_menu_item) {
				Drawable menuIcon = menuItem.getIcon();
				if (menuIcon != null && !(menuIcon instanceof TintedDrawable)) {
					int color = ThemeColors.getNavBarTextColor(this);
					menuItem.setIcon(new TintedDrawable(new Drawable[]{ menuIcon }, color, color, PorterDuff.Mode.SRC_ATOP));
				}
			} else {
				// The sponsor item keeps its own colours and is disabled so taps on it do nothing.
				menuItem.setEnabled(false); //Do not click on sponsor logo
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}
    
    //ActionBarDrawerToggle
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Forwarded so the toggle can refresh the indicator for the new configuration.
		drawerToggle.onConfigurationChanged(newConfig);
	}

    @Override
    public void setTitle(int titleId) {
        // Both setTitle overloads route through styleTitle, so any title set by a subclass is
        // styled the same way.
        super.setTitle(styleTitle(getString(titleId)));
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(styleTitle(title));
    }

    /**
     * A null title gives null. Otherwise index 0 of the typed array holds caseType and index 1
     * holds typeface, matching the order of attrs. caseType 1 upper-cases and 2 lower-cases with
     * the default locale, so "Lineup" becomes "LINEUP" under 1; 0 and any other value leave it as
     * is.
     */
    private CharSequence styleTitle(CharSequence title) {
        CharSequence result = null;

        if (title != null) {
            int[] attrs = new int[] { R.attr.caseType, R.attr.typeface };
            TypedArray typedArray = obtainStyledAttributes(R.style.actionBarTitleTextStyle, attrs);

            int caseTypeValue = typedArray.getInt(0, 0);
            int typefaceId = typedArray.getInt(1, -1);

            // The typed array is recycled as soon as both values are read, since nothing else
            // reads it.
            typedArray.recycle();

            switch (caseTypeValue) {
                case 0:
                    break;
                case 1:
                    title = title.toString().toUpperCase(Locale.getDefault());
                    break;
                case 2:
                    title = title.toString().toLowerCase(Locale.getDefault());
                    break;
            }

            // Build.MODEL (not the manufacturer) is checked; on a model starting with "LG" or
            // equal to "VS870 4G" running API 16 exactly, the title is returned without a typeface
            // span.
            String manufacturer = Build.MODEL;
            if ((manufacturer.startsWith("LG") || "VS870 4G".equals(manufacturer)) &&
                    Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN) {
                result = title;
            } else {
                // A typeface id of -1 (the attribute's default) or any id FontResource does not
                // map yields null, and the plain title is used.
                final FontResource resource = FontResource.fromId(typefaceId);
                if (resource != null) {
                    SpannableString spannableString = new SpannableString(title);
                    // The span covers the whole string from 0 to its length.
                    spannableString.setSpan(new TypefaceSpan(this, resource), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    result = spannableString;
                } else {
                    result = title;
                }
            }
        }
        return result;
    }

    @Override
	public void setContentView(int layoutResId) {
		// Replaces only the children of content_frame, so the drawer and menu stay in place; a
		// second call swaps the layout rather than adding to it.
		FrameLayout frameLayout = (FrameLayout) drawerLayout.findViewById(R.id.content_frame);
		frameLayout.removeAllViews();
		LayoutInflater.from(this).inflate(layoutResId,frameLayout);
	}
	
	@Override
	public void setContentView(View view) {
		// Same replacement as above, but for an already built view added with its own layout
		// params.
		FrameLayout frameLayout = (FrameLayout) drawerLayout.findViewById(R.id.content_frame);
		frameLayout.removeAllViews();
		frameLayout.addView(view);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		FrameLayout frameLayout = (FrameLayout) drawerLayout.findViewById(R.id.content_frame);
		frameLayout.removeAllViews();
		frameLayout.addView(view, params);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Pass the event to ActionBarDrawerToggle, if it returns
		// true, then it has handled the app icon touch event
		if (drawerToggle.onOptionsItemSelected(item)) {
			return true;
		}

		if (item.getItemId() == android.R.id.home)
		{
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	
	// ***************************************************************************
	// ***************************************************************************
	// ***********************     INSTANCE METHODS     **************************
	// ***************************************************************************
	// ***************************************************************************
	
	// DrawerLayout

	public static void onDrawerClosed() {

	}
	/**
	 * Called when a side drawer has opened; subclasses that override it call super, which hides the keyboard.
	 */
	public void onDrawerOpened(DrawerSide side) {
		// Handlers that override this and call super keep the keyboard hidden while a drawer is
		// open.
		hideKeyboard(side);
	}
	/**
	 * side is not used; the keyboard is hidden from whichever view has focus, and nothing happens
	 * when no view has focus.
	 */
	public void hideKeyboard(DrawerSide side) {
		View view = this.getCurrentFocus();

		if (view != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
	public final void openDrawer(DrawerSide side) {
		drawerLayout.openDrawer(side.gravity);
	}
	
	public final void closeDrawer(DrawerSide side) {
		drawerLayout.closeDrawer(side.gravity);
	}
	
	/**
	 * Returns the new state: true when the drawer was closed and is now opened, false when it was
	 * open and is now closed.
	 */
	public final boolean toggleDrawer(DrawerSide side) {
		if (isDrawerOpen(side)) {
			closeDrawer(side);
			return false;
		}
		else {
			openDrawer(side);
			return true;
		}
	}
	
	public final boolean isDrawerOpen(DrawerSide side) {
		return drawerLayout.isDrawerOpen(side.gravity);
	}

	/**
	 * Any mode other than LOCK_MODE_UNLOCKED counts as locked, so a drawer locked open also
	 * reports not enabled.
	 */
	public final boolean isDrawerLocked(DrawerSide side) {
		return drawerLayout.getDrawerLockMode(side.gravity) != DrawerLayout.LOCK_MODE_UNLOCKED;
	}

	public final boolean isDrawerEnabled(DrawerSide side) {
		return !isDrawerLocked(side);
	}

	@Override
	public void startActivity(Intent intent) {
		// Every intent launched from this class or a subclass is given this extra with the
		// caller's simple class name, so the started screen can tell which activity launched it.
		intent.putExtra("StartingActivityTag-RandomGibberish-764572", this.getClass().getSimpleName());
		
		drawerLayout.closeDrawers();
		super.startActivity(intent);

		// Passing 0 and 0 removes the enter and exit animations for every launch.
		overridePendingTransition(0, 0);
	}

	/**
	 * Builds an explicit intent and goes through startIntentClosingDrawer; the result matches
	 * startActivity, since that override also closes drawers and removes the animation.
	 */
	protected final void startClassClosingDrawer(Context context, Class<?> cls) {
		Intent intent = new Intent(context, cls);
		
		startIntentClosingDrawer(intent);
	}
	
	private void startIntentClosingDrawer(Intent intent) {
		drawerLayout.closeDrawers();
		
		startActivity(intent);

		overridePendingTransition(0, 0);
	}

	/**
	 * Both sides are set with skipActionBarAnimation false, so the left call also turns the drawer
	 * indicator on or off.
	 */
	public final void setDrawersEnabled(boolean enabled) {
		setDrawerEnabled(enabled, false, DrawerSide.LEFT);
		setDrawerEnabled(enabled, false, DrawerSide.RIGHT);
	}

	/**
	 * Sets the enabled state of a side drawer in this activity.
	 *
	 * @param enabled true to enable swipe operation of the target drawer, or false to prevent
	 *                the user from manually opening or closing the drawer.
	 * @param skipActionBarAnimation true to skip turning action bar animation on or off.  Useful when
	 *                using slide menu view.
	 * @param side enum to determine which side drawer to enable/disable. Left or Right
	 */
	public final void setDrawerEnabled(boolean enabled, boolean skipActionBarAnimation, DrawerSide side) {
		if (enabled) {
			// 0: unlocked
			drawerLayout.setDrawerLockMode(0, side.gravity);
			// Only the left drawer controls the action bar indicator, and the caller can skip that
			// when using a slide menu view.
			if (side.gravity == Gravity.LEFT && !skipActionBarAnimation) {
				drawerToggle.setDrawerIndicatorEnabled(true);
			}
		} else {
			// 1: locked closed
			drawerLayout.setDrawerLockMode(1, side.gravity);
			if (side.gravity == Gravity.LEFT && !skipActionBarAnimation) {
				drawerToggle.setDrawerIndicatorEnabled(false);
			}
		}
	}
	
	// Interactions

	public void onClickMyTickets(View view) {
		// The activity class is loaded reflectively; if it can't be loaded, nothing is launched.
		Class<?> ticketeCls = ReflectionUtils.loadClass(this, ReflectionUtils.ActivityClass.EvertbriteActivity);
		if (null != ticketeCls) {
			Intent intent = new Intent(this, ticketeCls);
			startActivity(intent);
		}
	}
	
	public void onClickMap(View view) {
		Context context = view.getContext();
		// The map activity class name comes from a string resource; CLEAR_TOP with NEW_TASK brings
		// an existing map instance forward and removes activities above it.
		String classPath = context.getString(R.string.launch_map_tab_activity);
        Intent intent = new Intent(this, ReflectionUtils.loadClass(context, classPath));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        
		if (null != view.getTag())
		{
			// Get initial tab index from the tag
			
			try
			{
				// A non-numeric tag is printed and the map still opens, with no initial_tab extra.
				int tabIndex = Integer.parseInt(view.getTag().toString());
				
				intent.putExtra("initial_tab", tabIndex);
			} 
			catch (Exception e)
			{
				e.printStackTrace();
			}
			
			startActivityWithStage(intent);
		}
		else
		{
			startActivityWithStage(intent);
		}
	}
    
    public void onClickAxs(View view) {
    	Intent intent = new Intent(this, AxsLandingActivity.class);
    	startActivity(intent);
    }

    public void onClickCloseMenu(View view)
    {
    	drawerLayout.closeDrawers();
    }
	
    /**
     * When an event is selected and its stage has nonzero latitude and longitude, the intent is
     * aimed at that stage, and initial_tab is overwritten with the String "profest", replacing any
     * int set from the tag.
     */
    private void startActivityWithStage(Intent intent)
	{
		Long selected_event = PrefsRegistry.getUserPrefs().getEventSyncVersion();
		
		if(selected_event != -222)
		{
			if(event == null) {
	            try {
	                event = (Event) ModelCore.getInstance().getModel(Model.ModelType.EVENT, PrefsRegistry.getUserPrefs().getEventSyncVersion(), true);
	            } catch (Exception e)
	            {
	                e.printStackTrace();
	            }
			}
			
			if(null != event) {
				Stage stage = null;
			    try {
			        stage = (Stage) ModelCore.getInstance().getModel(Model.ModelType.STAGE, event.getStageId(), true);
			    } catch (Exception e)
			    {
			        e.printStackTrace();
			    }

		        // Both coordinates must be nonzero; a stage at latitude 0 or longitude 0 adds no
		        // extras.
		        if (null != stage && stage.latitude != 0 && stage.longitude != 0)
		        {
		            intent.putExtra("ModelType", "Stage");
		            intent.putExtra("ModelId", stage.getItemId());
		            intent.putExtra("initial_tab", "profest");
		        }
			}
		}
        startActivity(intent);
		
	}
	public void onClickMapV2(View view)
	{
		// When the map screen is already showing, only the drawers close and no new copy is
		// launched.
		if (this instanceof MapTabActivity)
		{
			drawerLayout.closeDrawers();
		}
		else
		{
			Intent intent = new Intent(this, MapTabActivity.class);
			
			startActivity(intent);
		}
	}
	
	public void onClickLineup(View view) {		
		// The tag, when present, is parsed into event-type ids; a TitledView's title becomes the
		// default tab name.
		String filterBy = (String) view.getTag();
		String defaultTabName = null;
		
		if (view instanceof TitledView)
		{
			defaultTabName = ((TitledView) view).getTitle();
		}
		
		long[] lineupTypes = null;
		if (null != filterBy)
			lineupTypes = AppUtils.parseLongArray(filterBy);
		
		if (this instanceof LineupTabActivity) {
			long [] lineupTypesCurrent = ((LineupTabActivity) this).getEventTypeFilterIds();
			// Arrays.equals compares element by element, so the same filter ids in the same order
			// only close the drawers; a null tag always launches a new unfiltered lineup even from
			// a lineup screen.
			if (null != lineupTypes && Arrays.equals(lineupTypes, lineupTypesCurrent) )
			{
				drawerLayout.closeDrawers();
				return;
			}
		}
		
		
		if (null != filterBy)
		{
			startActivity(
					LineupTabActivity.createFilteredLineupIntent(this, lineupTypes, defaultTabName));
		}
		else
		{
			startIntentClosingDrawer(
					LineupTabActivity.createLineupIntent(this, defaultTabName));
		}
	}
	
	public void onClickSingleLineup(View view)
	{
		if (this instanceof LineupActivity) {
			drawerLayout.closeDrawers();
			return;
		}
		
		startClassClosingDrawer(this, LineupActivity.class);
	}
	
	public void onClickLineupNoFilter(View view)
	{
		if (this instanceof LineupTabActivity) {
			drawerLayout.closeDrawers();
			return;
		}
		
		Intent intent = new Intent(this, LineupTabActivity.class);
		// The filter spinner is hidden; a tag, if set, must parse as a single long, or
		// Long.valueOf throws.
		intent.putExtra("hide_filter_spinner", true);
		
		if (null != view.getTag())
		{
			intent.putExtra("event_type_filter_ids", new long[] {Long.valueOf(view.getTag().toString())});
		}
		
		startIntentClosingDrawer(intent);
	}

	public void onClickMySchedule(View view) {
		if (this instanceof MyScheduleActivity) {
			drawerLayout.closeDrawers();
			return;
		}
		
		startActivity(MyScheduleActivity.newIntent(this));
	}
	
	public void onClickLineupTab(View view) {
		if (this instanceof LineupTabActivity) {
			drawerLayout.closeDrawers();
			// Already on the tab screen, the static selectTab switches to the lineup tab without
			// starting a new activity.
			LineupTabActivity.selectTab(AppPreferences.LineupSort.LINEUP);
		} else {
			startActivity(LineupTabActivity.createTabIntent(this, AppPreferences.LineupSort.LINEUP));
		}
	}

	public void onClickMyScheduleTab(View view) {
		if (this instanceof LineupTabActivity) {
			drawerLayout.closeDrawers();
			// Same as onClickLineupTab, but selects the My Schedule tab.
			LineupTabActivity.selectTab(AppPreferences.LineupSort.MY_SCHEDULE);
		} else {
			startActivity(LineupTabActivity.createTabIntent(this, AppPreferences.LineupSort.MY_SCHEDULE));
		}
	}
	
	public void onClickArtists(View view) {
		if (this instanceof LineupActivity) {
			drawerLayout.closeDrawers();
			return;
		}
		
		startClassClosingDrawer(this, LineupActivity.class);
	}
	
	public void onClickFood(View view) {		
		if (this instanceof ConfigurableRetailTabActivity) {
			drawerLayout.closeDrawers();
			return;
		}
		
		MapPinCategory.MapPinCategoryTable mapPinCategory = MapPinCategory.table;
		List<MapPinCategory> pinCategoryList = MapPinCategory.MapPinCategoryTable.getAll();
		
		// When no map pin categories exist, a placeholder screen opens instead of the retail tabs.
		if(pinCategoryList.size() <= 0) { // direct them to screen saying nothing here yet
			startIntentClosingDrawer(
					new Intent(this, NothingHereYetActivity.class));
			return;
		}
		
		// The tag is cast to String and passed as the selected retail tab; a non-String tag throws
		// ClassCastException.
		startActivity(ConfigurableRetailTabActivity.createIntent(this).
				putExtra(ConfigurableRetailTabActivity.retailSelectedTabExtra, (String) view.getTag()));
	}
	
	public void onClickSingleRetail(View view) {
		if (this instanceof SingleRetailActivity) {
			drawerLayout.closeDrawers();
			return;
		}

		// The tag must be a numeric pin id; the category name is read first so the placeholder
		// screen can be titled with it.
		Long mapPinId = Long.valueOf(view.getTag().toString());
		
		Database db = DatabaseManager.getActiveAppDatabase();
		
		// Get tab name for passing into empty screen
		String tabName = DatabaseQueries.getMapPinCategoryName(db, mapPinId);
		
		MapPinCategory.MapPinCategoryTable mapPinCategory = MapPinCategory.table;
		
		List<MapPinCategory> pinCategoryList = MapPinCategory.MapPinCategoryTable.getAll();
		
		if(pinCategoryList.size() <= 0) { // direct them to screen saying nothing here yet

			Intent intent = new Intent(this, NothingHereYetActivity.class);
			intent.putExtra("nothing_title", tabName);
			
			startIntentClosingDrawer(intent);
			return;
		}
		
		Intent mapIntent = new Intent(this, SingleRetailActivity.class);
		mapIntent.putExtra(SingleRetailActivity.EXTRA_POI_ID, mapPinId);
		startActivity(mapIntent);
	}
	
	public void onClickMultipleRetail(View view) {
		if (this instanceof CustomRetailActivity) {
			drawerLayout.closeDrawers();
			return;
		}
		
		MapPinCategory.MapPinCategoryTable mapPinCategory = MapPinCategory.table;
		List<MapPinCategory> pinCategoryList = MapPinCategory.MapPinCategoryTable.getAll();
		
		if(pinCategoryList.size() <= 0) { // direct them to screen saying nothing here yet

			startIntentClosingDrawer(
					new Intent(this, NothingHereYetActivity.class));
			return;
		}
		
		try {
			// view could be FestButton, FestLinearLayout, or FestRelativeLayout
			TitledView tView = (TitledView) view;
			String defaultTabName = tView.getTitle();
			
			startIntentClosingDrawer(
					CustomRetailActivity.createCustomIntent(
							this, view.getTag().toString(), defaultTabName));
		} catch (Exception e) {
			Log.e(TAG, "onClickMultipleRetail must be called in a FestButton, FestLinearLayout or FestRelativeLayout", e);
		}

	}
	
	public void onClickSelectTab(View view) {
		if (this instanceof ConfigurableRetailTabActivity) {
			drawerLayout.closeDrawers();
			return;
		}
		
		MapPinCategory.MapPinCategoryTable mapPinCategory = MapPinCategory.table;
		List<MapPinCategory> pinCategoryList = MapPinCategory.MapPinCategoryTable.getAll();
		
		if(pinCategoryList.size() <= 0) { // direct them to screen saying nothing here yet

			startIntentClosingDrawer(
					new Intent(this, NothingHereYetActivity.class));
			return;
		}

		if (null != view.getTag())
		{
			Database db = DatabaseManager.getActiveAppDatabase();
			// The category's sort order is 1-based and the tab index is 0-based, so a sort order
			// of 3 opens tab 2; the tag must parse as an int.
			int mapPinCategoryPosition = DatabaseQueries.getMapPinCategorySortOrder(db, Integer.parseInt(view.getTag().toString())) - 1;
			startActivity(ConfigurableRetailTabActivity.createIntentForTab(this, mapPinCategoryPosition).
					putExtra(ConfigurableRetailTabActivity.retailSelectedTabExtra, (String) view.getTag()));
		}
		else
		{
			// With no tag, the selected-tab extra is put with a null value.
			startActivity(ConfigurableRetailTabActivity.createIntent(this).
					putExtra(ConfigurableRetailTabActivity.retailSelectedTabExtra, (String) view.getTag()));
		}
	}
	
	public void onClickConfigRetail(View view) {
		if (this instanceof ConfigurableRetailTabActivity) {
			drawerLayout.closeDrawers();
			return;
		}
		
		startActivity(ConfigurableRetailTabActivity.createIntent(this));
	}
	
	public void onClickNews(View view) {
		startIntentClosingDrawer(
				NewsAndSocialTabActivity.createIntent(this));
	}
	
	public void onClickFaq(View view) {
		Intent intent;
		// With at least one FAQ row the FAQ screen opens; otherwise a placeholder titled with the
		// FAQ string and with its menu disabled.
		if (DatabaseQueries.getFaqIds(DatabaseManager.getActiveAppDatabase()).size() > 0) {
			intent = new Intent(this, FaqActivity.class);
		} else {
            intent = new Intent(this, NothingHereYetActivity.class);
			intent.putExtra("nothing_title", getString(R.string.AP_SOCIAL_TITLE_FAQ));
			intent.putExtra("nothing_disable_menu", true);
		}

		startIntentClosingDrawer(intent);
	}
	
	public void onClickSocial(View view) {
		startIntentClosingDrawer(
				NewsAndSocialTabActivity.createIntentForTab(this, AppPreferences.MenuSection.SOCIAL));
	}
	
	public void onClickNotificationsTab(View view) {
		startIntentClosingDrawer(
				NewsAndSocialTabActivity.createIntentForTab(this, AppPreferences.MenuSection.NOTIFICATIONS));
	}

	public void onClickTrivia(View view)
	{
		startActivity(TriviaActivity.createIntent(this));
	}

	public void onClickGroupMe(View view){
		
		Class<?> cls = ReflectionUtils.loadClass(this, ReflectionUtils.ActivityClass.GroupMeActivity);
		
		if (null != cls)
		{
			Intent intent = new Intent(this, cls);
			startActivity(intent);
		}
	}
	
	public void onClickRadio(View view) {
		// A last sync time of -1 skips the availability check
		AppPreferences appPrefs = PrefsRegistry.getAccountPrefs();
		long syncTime = appPrefs.getLastSyncTime();
		// When the sync time is not -1 and the comparison holds, an alert with a do-nothing OK
		// button is shown and no radio screen opens.
		if(syncTime != -1 && TimeUtils.compare(-222, TimeUtils.Comparison.GREATER, syncTime)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.radio_unavailable));
			builder.setPositiveButton("OK",	new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {}
					}).show();
		} else {
			// The configured radio client mode picks the screen: the first opens RadioActivity
			// directly, the other two load their classes reflectively and skip the launch if the
			// class is missing; any other mode launches nothing.
			if (PrefsRegistry.getConfig().getRadioClientMode() == GlobalPrefs.RadioClientMode.TUNEIN) 
			{
				startActivity(new Intent(this, RadioActivity.class));
			} 
			else if (PrefsRegistry.getConfig().getRadioClientMode() == GlobalPrefs.RadioClientMode.SLACKER) 
			{
				Class<?> slackerCls = ReflectionUtils.loadClass(this, ReflectionUtils.ActivityClass.SlackerActivity);
				if (null != slackerCls) 
				{
					startActivity(new Intent(this, slackerCls));
				}
			} 
			else if (PrefsRegistry.getConfig().getRadioClientMode() == GlobalPrefs.RadioClientMode.SPOTIFY_AND_DEFAULT) 
			{
				Class<?> spotifyCls = ReflectionUtils.loadClass(this, ReflectionUtils.ActivityClass.SpotifyPlusDefaultRadioTabActivity);
				if (null != spotifyCls) 
				{
					startActivity(new Intent(this, spotifyCls));
				}
			}
		}
	}
	
	public void onClickTickets(View view) {
		// The ticket URL from account prefs opens in the in-app web screen under the tickets
		// title.
		startActivity(WebActivity.createIntent(this, 
				PrefsRegistry.getAccountPrefs().getTicketUrl(), getString(R.string.tickets_title)));
	}
	
	public void onClickCamera(View view) {
		if (this instanceof CameraActivity) {
			drawerLayout.closeDrawers();
		}
		
		else {
			startIntentClosingDrawer(
					CameraActivity.newIntent(this));
		}
	}
	
	public void onClickPhotoBingo(View view) {
		startClassClosingDrawer(this, PhotoBingoActivity.class);
	}
	
	public void onClickSettings(View view) {
		if (this instanceof SettingsActivity) {
			drawerLayout.closeDrawers();
		}
		
		else {
			startActivity(SettingsActivity.createIntent(this));
		}
	}
	
	public void onClickLanding(View view) {
		startClassClosingDrawer(this, LandingActivity.class);
	}
	
	public void onClickPOIExplore(View view) {
		Class<?> cls = ReflectionUtils.loadClass(this, 
				ReflectionUtils.ActivityClass.PoiExploreActivity);
		if (null != cls) {
			startIntentClosingDrawer(new Intent(this, cls));
		}
	}
	
	public void onClickWeather(View view) {
		startActivity(new Intent(this, WeatherActivity.class));
	}
	
	public void onClickDiscover(View view)
	{
		
		// Either discover variant being current only closes the drawers.
		if (this instanceof DiscoverMultiActivity)
		{
			drawerLayout.closeDrawers();
		}
		else if (this instanceof DiscoverMultiActivityV3)
		{
			drawerLayout.closeDrawers();
		}
		else
		{
			Intent intent;
			// The config flag chooses the V3 discover activity; the flags bring an existing
			// instance to the front instead of stacking another.
			if (PrefsRegistry.getConfig().getResBoolean(R.bool.GP_V3_DISCOVER_ENABLED)) {
				intent = new Intent(this, ActivityLauncher.getDiscoverActivityV3(this));
			} else {
				intent = new Intent(this, ActivityLauncher.getDiscoverActivity(this));
			}

			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			
			startActivity(intent);
		}
	}
	
	public void onClickTabActivity(View view)
	{
		// The tag is the tab layout file name; when the current tab activity already shows that
		// file, only the drawers close.
		String fileName = view.getTag().toString();
		
		if (this instanceof FestTabActivity)
		{
			if ((((FestTabActivity) this).fileName).equals(fileName))
			{
				drawerLayout.closeDrawers();
				return;
			}
		}
		
		Intent intent = new Intent(this, FestTabActivity.class);
		intent.putExtra("file_name", fileName);
		
		startActivity(intent);
	}
	
	public void onClickEventLocation(View view)
	{
		Intent intent = new Intent(this, AppListActivity.class);
		
		startIntentClosingDrawer(intent);
	}
	
	public void onClickTourList(View view){
		
		Class<?> cls = ReflectionUtils.loadClass(this, 
				ReflectionUtils.ActivityClass.EventsActivity);
		
		if (null != cls)
		{
			// The loaded class is started through the drawer-closing path.
			startClassClosingDrawer(this, cls);
		}
		
	}
	
	public void onClickPartners(View view)
	{
		Class<?> cls = ReflectionUtils.loadClass(this, 
				ReflectionUtils.ActivityClass.PartnersActivity);
		
		if (null != cls)
		{
			startClassClosingDrawer(this, cls);
		}
	}

	public void onClickTourLineup(View view)
	{
		Class<?> cls = ReflectionUtils.loadClass(this, 
				ReflectionUtils.ActivityClass.TourCoreLineupActivity);
		
		if (null != cls)
		{
			Intent intent = new Intent(this, cls);
			startActivity(intent);
		}
	}
	
	public void onClickJamNation(View view)
	{
		Class<?> cls = ReflectionUtils.loadClass(this, 
				ReflectionUtils.ActivityClass.TourWebViewTabActivity);
		
		if (null != cls)
		{
			Intent intent = new Intent(this, cls);
			startActivity(intent);
		}
	}
	
	public void onClickUber(View view)
	{
		// Opens the installed app with this package name through AppUtils.
		AppUtils.openApp(this, "com.ubercab");		
	}
	
	public void onClickSpotify(View view) {
		// The integer tells AudioPlayerActivity what the data string is: 0 for this playlist URI,
		// 1 for the URL in onClickSoundcloud.
		launchAudioPlayer(0, PrefsRegistry.getAccountPrefs().getSpotifyPlaylistUri());			
	}
	
	public void onClickSoundcloud(View view) {
		launchAudioPlayer(1, PrefsRegistry.getAccountPrefs().getSoundcloudPlaylistUrl());
	}
	
	private void launchAudioPlayer(int type, String data)
	{
		Intent spotifyIntent = new Intent(this, AudioPlayerActivity.class);
		Bundle extras = new Bundle();
		
		extras.putInt("type", type);
		extras.putString("data", data);
		
		// type and data are packed into one bundle and added to the intent as extras.
		spotifyIntent.putExtras(extras);
		startActivity(spotifyIntent);
	}
	
	public void onClickClass(View view)
	{
		String clsName = (String) view.getTag();
		Intent intent = new Intent(); //incase we need to putExtra to the call
		
		// The tag is a class name, optionally prefixed by extra text: for "abc" followed by
		// "com.foo.Bar", indexOfCom is 3, "abc" goes in default_extra and "com.foo.Bar" is loaded.
		// The first "com." is used; if it is at index 0 no extra is added.
		int indexOfCom = clsName.indexOf("com.");
		if (null != clsName 
				&& !"".equalsIgnoreCase(clsName)
				&& clsName.contains("com.") //contains com.
				&& indexOfCom > 0) //has some extra characters
		{
			String extra = clsName.substring(0, indexOfCom);
			clsName = clsName.substring(indexOfCom);
			
			String.format("Passing a default extra: %s", extra);
			intent.putExtra("default_extra", extra);
		}

		Class<?> cls = ReflectionUtils.loadClass(this, clsName);
		
		if (null == cls)
		{
			// A tag that does not name a loadable class throws IllegalArgumentException rather
			// than failing silently.
			throw new IllegalArgumentException("onClickClass view must have the tag defined correctly with a class path");
		}
		
		// When the current activity is the target class or a subclass of it, only the drawers
		// close.
		if (cls.isAssignableFrom(this.getClass()))
		{
			drawerLayout.closeDrawers();
		}
		else
		{
			intent.setClass(this, cls);
			startActivity(intent);
		}
	}
	
	public void onClickExternalWeb(View view)
	{
		String url = (String) view.getTag();
		
		// A null or empty URL tag falls back to the placeholder screen.
		if (null == url || "".equalsIgnoreCase(url))
		{
			onClickNothingHereYet(view);
			return;
		}
		
		// ACTION_VIEW hands the URL to whatever app handles it.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
	
	public void onClickWebWithoutZoom(View view){
		openWebPage(view, false);
	}

	public void onClickWeb(View view){

		openWebPage(view, true);
	}

	/**
	 * The title extra is null when the view is not a TitledView; show_zoom is true from onClickWeb
	 * and false from onClickWebWithoutZoom.
	 */
	private void openWebPage(View view, boolean showZoom)
	{
		String url = (String) view.getTag();
		
		String titleString = null;
		
		if (view instanceof TitledView)
		{
			titleString = ((TitledView) view).getTitle();
		}
		
		if (null == url || "".equalsIgnoreCase(url))
		{
			onClickNothingHereYet(view);
			return;
		}
		
		Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("title_string", titleString);
		intent.putExtra("webview_url", url);
        intent.putExtra("show_zoom", showZoom);
		
		startActivity(intent);
	}
	
	public void onClickLaunchBrowser(View view)
	{
		// Unlike onClickExternalWeb, there is no empty-tag fallback here.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse((String) view.getTag())));
	}
	
	public void onClickNothingHereYet(View view)
	{
		startIntentClosingDrawer(new Intent(this, NothingHereYetActivity.class));
	}
	
	public void onClickForm(View view) {
		// View's tag should be file_name or path to json, or blank to get default
		Object filename = view.getTag();
		Intent intent = new Intent(this, FormActivity.class);
		
		// A null or empty tag opens the default form file.
		if( filename == null || filename.toString().isEmpty()) {
			intent.putExtra("file_name", "signup_form.json");
		} else {
			intent.putExtra("file_name", filename.toString());
		}		
		
		startActivity(intent);
	}
	
	private void showHealthCheck( boolean showBluetoothChecks) {
		// The lookup by tag means an open dialog is not shown twice when onResume runs again.
		HealthCheckFragment dialog = (HealthCheckFragment) 
				getSupportFragmentManager().findFragmentByTag(HealthCheckFragment.TAG);
		
		if(dialog == null) {
			dialog = new HealthCheckFragment();
			Bundle args = new Bundle();
			args.putBoolean(HealthCheckFragment.CHECK_BLUETOOTH_KEY, showBluetoothChecks);
			// The dialog is always started with the first-time flag set, plus the chosen Bluetooth
			// check flag.
			args.putBoolean(HealthCheckFragment.ARG_FIRST_TIME, true); // is first time
			
			dialog.setArguments(args);
			dialog.show(getSupportFragmentManager(), HealthCheckFragment.TAG);
		}
	}

	public void onClickHomescreenLogo(View view) {
		String url = PrefsRegistry.getAccountPrefs().getDiscoverLogoUrl();

		// A null or empty logo URL makes the tap do nothing; otherwise the click is tracked first
		// and then the URL opens in the web screen with an empty title.
		if (url != null && !url.isEmpty()) {
			AnalyticsTracker.trackEventWithLabel(
					this,
					getString(R.string.analytics_category_home_screen_logo),
					getString(R.string.analytics_action_click),
					getString(R.string.analytics_label_click)
			);

			startActivity(WebActivity.createIntent(this, url, ""));
		}
	}

}
