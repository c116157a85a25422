package com.bridania.master.general;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bridania.master.AppResources;
import com.bridania.master.base.BaseFragment;

/**
 * Empty-state page shown where a section has no content yet.
 */
public class NothingHereYetFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(AppResources.Layout2.nothing_here_yet_fragment, container, false);
	}
}
