/*
 * Footer fragment base: once the view exists, it asks the subclass for an EventPagerAdapter and
 * keeps it in the protected adapter field.
 */
package com.bridania.master.discover.nowandnext;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

public abstract class BaseNowAndNextFooterFragment extends Fragment {

	protected EventPagerAdapter adapter;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		adapter = createAdapter();
	}

	protected abstract EventPagerAdapter createAdapter();

}
