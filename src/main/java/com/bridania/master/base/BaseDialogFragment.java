package com.bridania.master.base;

import android.support.v4.app.DialogFragment;
import android.view.View;

/**
 * Base support dialog fragment: it listens to clicks on the views it registers and wraps FragmentHelper for its subclasses.
 */
public abstract class BaseDialogFragment extends DialogFragment implements View.OnClickListener {

	private final FragmentHelper helper = new FragmentHelper(this);

	/**
	 * Whether PagerActivity tracks this fragment as a screen when its page is shown.
	 */
	public boolean isTrackingEnabled() {
		return helper.enabled;
	}

	/**
	 * Sets this fragment as the click listener of the views with these ids in its view.
	 */
	protected final void setClickListeners(int... ids) {
		helper.setClickListeners(this, ids);
	}

	/**
	 * Returns the host activity as the callback type it must implement.
	 */
	protected final <T> T getActivityAs(Class<T> castClass) {
		return helper.getActivityAs(castClass);
	}

	/**
	 * Whether the dialog covers the whole screen; subclasses that show a small dialog return false.
	 */
	public boolean isFullScreen() {
		return true;
	}

	public void setTitle(CharSequence title) {
		helper.setTitle(title);
	}

	@Override
	public void onClick(View view) {
	}
}
