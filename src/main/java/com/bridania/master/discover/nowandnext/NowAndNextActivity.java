package com.bridania.master.discover.nowandnext;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;

/**
 * Activity that hosts the Now And Next list
 *
 */
public class NowAndNextActivity extends BaseActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setDrawersEnabled(false);
		setTitle(R.string.nowandnext_title);
		
		if (savedInstanceState == null) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			
			// The list fragment is added to content_frame on first create only; on re-creation from
			// a saved state the fragment manager restores it.
			Fragment list = Fragment.instantiate(this, NowAndNextListFragment.class.getName());
			
			ft.add(R.id.content_frame, list);
			ft.commit();
		}
	}
}
