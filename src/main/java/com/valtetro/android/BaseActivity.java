package com.valtetro.android;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valtetro.android.config.StylesConfig;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * Base of the SDK's screens: holds the side menu (a left menu and the right cart drawer) laid over
 * the screen, and themes the shared action bar from the session styles.
 */
public abstract class BaseActivity extends AppCompatActivity {

	/**
	 * Holder of the screen's side menu.
	 */
	public static final class MenuHolder {
		public final SlidingMenu slidingMenu;

		MenuHolder(SlidingMenu slidingMenu) {
			this.slidingMenu = slidingMenu;
		}
	}

	protected MenuHolder menuHolder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		menuHolder = new MenuHolder(new SlidingMenu(this));
	}

	/**
	 * Finds views of the screen, then of its side menus.
	 */
	@Override
	public <T extends View> T findViewById(int id) {
		T view = super.findViewById(id);
		if (view == null && menuHolder != null) {
			view = menuHolder.slidingMenu.findViewById(id);
		}
		return view;
	}

	/**
	 * Sets the layout of the left (behind) menu.
	 */
	protected void setMenuLayout(int layoutRes) {
		menuHolder.slidingMenu.setMenu(getLayoutInflater().inflate(layoutRes, null));
	}

	@Override
	protected void onStart() {
		// The menus are laid over the content before the fragments placed in them start.
		if (menuHolder.slidingMenu.getParent() == null) {
			addContentView(menuHolder.slidingMenu, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		super.onStart();
	}

	/**
	 * Colours the shared action bar views with the session styles.
	 */
	protected void applyActionBarTheme() {
		StylesConfig styles = SessionManager.getInstance(this).settingsLoader;
		if (styles == null || styles.actionBarTheme == null) {
			return;
		}
		View toolbar = findViewById(R.id.actionBar);
		if (toolbar instanceof Toolbar) {
			toolbar.setBackgroundColor(styles.actionBarTheme.secondaryBackgroundColor);
		}
		View title = findViewById(R.id.label_title);
		if (title instanceof TextView) {
			((TextView) title).setTextColor(styles.actionBarTheme.textColor);
		}
	}
}
