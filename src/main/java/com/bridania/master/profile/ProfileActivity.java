/*
 * Hosts one profile fragment supplied by the subclass and makes closing cascade through a chain of
 * these screens. Every activity started from here is launched for a result. When the home button
 * is pressed, or a child comes back with finish_all set, this activity returns its own finish_all
 * result and finishes, so the whole stack unwinds.
 */
package com.bridania.master.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import com.bridania.master.base.BaseActivity;
import com.bridania.master.R;
import com.bridania.master.util.BundleUtils;

public abstract class ProfileActivity extends BaseActivity {

	private static final String TAG = ProfileActivity.class.getSimpleName();
	
	protected ProfileFragment fragment;

	public abstract ProfileFragment createFragment();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setDrawersEnabled(false);
		
		// The fragment is created only once per instance; if createFragment returns null, the
		// content frame stays empty.
		if (fragment == null) {
			
			fragment = createFragment();
		
			if (fragment != null) {
				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				transaction.replace(R.id.content_frame, fragment);
				// commitNow attaches the fragment synchronously, so it exists before onCreate
				// returns.
				transaction.commitNow();
			}
		}
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;

		if (item.getItemId() == android.R.id.home) {
			onClickDirections();
			result = true;
		} else
			result = super.onOptionsItemSelected(item);

		return result;
	}

	@Override
	public void startActivity(Intent intent) {
		// onActivityResult checks for this same request code, so changing one without the other
		// stops finish_all from cascading.
		startActivityForResult(intent, 0xF65);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 0xF65 && data != null) {
			Boolean finishAll = BundleUtils.getOrDefault("finish_all", false, data.getExtras());
			if (finishAll)
				onClickDirections();
		}

	}

	private void onClickDirections() {
		Intent data = new Intent();
		data.putExtra("finish_all", true);
		setResult(Activity.RESULT_OK, data);
		finish();
	}

}
