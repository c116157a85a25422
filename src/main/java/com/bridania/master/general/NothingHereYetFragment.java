package com.bridania.master.general;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bridania.master.R;
import com.bridania.master.base.BaseFragment;

/**
 * Empty-state page shown where a section has no content yet.
 */
public class NothingHereYetFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.nothing_here_yet_fragment, container, false);
	}
}
