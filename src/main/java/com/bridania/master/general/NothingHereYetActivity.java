package com.bridania.master.general;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;

/**
 * Shows NothingHereYetFragment; extra nothing_title names the empty section in the title and
 * nothing_disable_menu turns the drawers off.
 */
public class NothingHereYetActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String title = getIntent().getStringExtra("nothing_title");
		if (title != null) {
			setTitle(title);
		}
		if (getIntent().getBooleanExtra("nothing_disable_menu", false)) {
			setDrawersEnabled(false);
		}

		if (savedInstanceState == null) {
			FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
			trans.replace(R.id.content_frame, new NothingHereYetFragment());
			trans.commit();
		}
	}
}
