/*
 * Base class for the Appetize fragments, providing a one-button alert and a typed lookup of the
 * host activity as a callback.
 */
package com.bridania.master.appetize.base;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;

import com.bridania.master.R;

public class BaseAppetizeFragment extends Fragment {

	public static final String TAG = BaseAppetizeFragment.class.getSimpleName();

	/**
	 * The message is a string resource id, and the OK button only dismisses the dialog.
	 */
	protected final void showAlert(int message) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(message);
		builder.setPositiveButton(R.string.appetize_general_ok, new DialogInterface.OnClickListener() {
			@Override
			public final void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	/**
	 * Class.cast throws when the activity is not an instance of type, and the exception is
	 * rethrown with both class names. A null activity passes through Class.cast and is returned as
	 * null.
	 */
	protected final <T> T requireHost(final Class<T> type) {
		try {
			return type.cast(getActivity());
		} catch (final ClassCastException e) {
			throw new ClassCastException(getActivity().getClass().getSimpleName() + " must implement " + type.getName());
		}
	}
}
