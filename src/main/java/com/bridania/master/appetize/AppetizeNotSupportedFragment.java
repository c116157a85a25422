/*
 * Fragment that only inflates the layout shown when the device lacks Bluetooth LE support; it has
 * no behaviour of its own.
 */
package com.bridania.master.appetize;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bridania.master.R;
import com.bridania.master.appetize.base.BaseAppetizeFragment;

public class AppetizeNotSupportedFragment extends BaseAppetizeFragment {

	public static AppetizeNotSupportedFragment newInstance() {
		return new AppetizeNotSupportedFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.appetize_not_supported, container, false);
	}
}
