/*
 * Shows the tag selection fragment with the drawers turned off and passes on only the on-site flag
 * from the launching intent, which is false when absent. The activity closes when the fragment
 * asks it to finish.
 */
package com.bridania.master.push;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.util.BundleUtils;

public class PushTagSelectionActivity extends BaseActivity implements PushTagSelectionFragment.FinishCallback { 
	public static final String TAG = PushTagSelectionActivity.class.getSimpleName();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setDrawersEnabled(false);
		
		Bundle newBundle = new Bundle();
		Bundle inBundle = getIntent().getExtras();
		boolean onSiteMode = BundleUtils.getOrDefault(PushTagSelectionFragment.KEY_ON_SITE_MODE, false, inBundle);
		newBundle.putBoolean(PushTagSelectionFragment.KEY_ON_SITE_MODE, onSiteMode);
		
		// On recreation the fragment manager restores the existing fragment, so a new one is
		// placed only on first creation. Without this check the restored fragment would be
		// replaced by a fresh one.
		if (savedInstanceState == null) {
		FragmentTransaction trans = getSupportFragmentManager().beginTransaction(); {
			Fragment fragment = Fragment.instantiate(this,
					PushTagSelectionFragment.class.getName(), newBundle);
			
			trans.replace(R.id.content_frame, fragment);
		} trans.commit();
		}
	}

	@Override
	public final void onFinishRequested() {
		finish();
	}
}
