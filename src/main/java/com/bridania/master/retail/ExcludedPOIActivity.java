package com.bridania.master.retail;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;

/**
 * Shows ExcludedPOIFragment in the content frame.
 */
public class ExcludedPOIActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        // A new fragment is added only on first create; after a configuration change the
        // restored fragment is kept.
        if (savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.content_frame, Fragment.instantiate(this, ExcludedPOIFragment.class.getName()));
            ft.commit();
        }
	}
}
