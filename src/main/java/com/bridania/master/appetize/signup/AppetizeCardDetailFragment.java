/*
 * Collects a payment card number and a five-character expiration value, formats both while the
 * user types, and saves them through the user API. One TextWatcher is shared by both fields. On
 * each edit it re-runs isInputValid to enable the save button, inserts grouping spaces into the
 * card number and shows the icon of the detected brand. The save button and the Enter-type keys on
 * the expiration field both lead to processSave. On success it notifies the Callback, taken from
 * the host activity in onAttach or from the parent fragment in onViewCreated, depending on the app
 * config.
 */
package com.bridania.master.appetize.signup;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.bridania.master.R;
import com.bridania.master.appetize.base.BaseAppetizeFragment;
import com.bridania.master.config.AppPreferences;
import com.bridania.master.config.PrefsRegistry;
import com.valtetro.android.card.CardTypeLookup;
import com.valtetro.android.data.User;
import com.valtetro.android.rest.ApiClient;
import com.valtetro.android.rest.ErrorMessageCallback;

import retrofit.client.Response;

public class AppetizeCardDetailFragment extends BaseAppetizeFragment {
	/**
	 * Receives onCardSaved. It is set in onAttach when the config uses activity callbacks,
	 * otherwise in onViewCreated from the parent fragment, and stays null until one of them runs.
	 */
	Callback callback;
	/**
	 * Card number length captured in beforeTextChanged, so afterTextChanged can tell typing
	 * (growth) from deleting (shrinking) and only add spaces on growth.
	 */
	int previousLength = 0;
	Button saveButton;
	EditText cardNumberField;
	private EditText expirationField;

	@SuppressWarnings("deprecation")
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		if (PrefsRegistry.getConfig().usesActivityCallbacks()) {
			try {
				// A ClassCastException from requireHost is rethrown with a message naming the
				// activity.
				callback = requireHost(Callback.class);
			} catch (ClassCastException e) {
				throw new ClassCastException(activity.toString() + " must implement Callback");
			}
		}
	}

	@Override
	public void onAttachFragment(Fragment childFragment) {
		try {
			// Also called directly from onViewCreated with the parent fragment, so a parent that
			// lacks Callback fails here rather than on a later save.
			callback = (Callback) childFragment;
		} catch (ClassCastException e) {
			throw new ClassCastException(childFragment.toString() + " must implement Callback");
		}
	}

	public static AppetizeCardDetailFragment newInstance() {
		return new AppetizeCardDetailFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.appetize_card_detail, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (!PrefsRegistry.getConfig().usesActivityCallbacks()) {
			// When the config does not route through the activity, the parent fragment becomes the
			// receiver, reusing the cast check in onAttachFragment.
			onAttachFragment(getParentFragment());
		}

		saveButton = (Button) view.findViewById(R.id.appetize_card_detail_save_btn);

		View.OnClickListener clickListener = new View.OnClickListener() {
			public void onClick(final View v) {
				final int id = v.getId();
				if (id == R.id.appetize_card_detail_save_btn) {
					processSave();
				}
			}
		};

		saveButton.setOnClickListener(clickListener);

		cardNumberField = (EditText) view.findViewById(R.id.appetize_card_detail_number);

		// The same watcher is attached to both fields, so an edit in either one re-checks the save
		// button state.
		cardNumberField.addTextChangedListener(textWatcher);
		expirationField = (EditText) view.findViewById(R.id.appetize_card_detail_expiration);
		expirationField.addTextChangedListener(textWatcher);

		// Filters run in array order: the slash is inserted first, then LengthFilter caps the
		// combined text at five characters, e.g. '12/34'.
		expirationField.setFilters(new InputFilter[]{
				expirationFilter,
				new InputFilter.LengthFilter(5)
		});

		// Only ACTION_DOWN triggers a save, so the ACTION_UP of the same press does not save
		// again; returning false leaves the key to the field's normal handling.
		expirationField.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (keyCode) {
						case KeyEvent.KEYCODE_DPAD_CENTER: {
							processSave();
							break;
						}
						case KeyEvent.KEYCODE_NUMPAD_ENTER: {
							processSave();
							break;
						}
						case KeyEvent.KEYCODE_ENTER: {
							processSave();
							break;
						}
					}
				}
				return false;
			}

		});
	}

	/** Inserts a '/' after the month digit once the first character of the expiration date is present. */
	private InputFilter expirationFilter = new InputFilter() {
		@Override
		public CharSequence filter(final CharSequence source, final int start, final int end, final Spanned dest, final int dstart, final int dend) {
			// Editable sources are extended in place. When the field holds exactly one character
			// and text is being inserted (end > start), '/' is added after the new text, so typing
			// '1' then '2' yields '12/'.
			if (source instanceof SpannableStringBuilder) {
				SpannableStringBuilder sourceAsSpannableBuilder = (SpannableStringBuilder) source;
				if (dest.length() == 1 && end > start) {
					sourceAsSpannableBuilder.append('/');
					return sourceAsSpannableBuilder;
				}
			} else {
				// Other sources are copied from index 0 to end into a plain String, with the same
				// one-character slash rule applied.
				StringBuilder filteredStringBuilder = new StringBuilder();

				for (int i = 0; i < end; i++) {
					char currentChar = source.charAt(i);
					filteredStringBuilder.append(currentChar);
				}
				if (dest.length() == 1 && start < end) {
					filteredStringBuilder.append('/');
				}
				return filteredStringBuilder.toString();
			}

			// Reached for SpannableStringBuilder input that got no slash, such as a deletion (end
			// == start) or an edit while the field is not one character long; the input is
			// accepted unchanged.
			return source;
		}
	};

	private TextWatcher textWatcher = new TextWatcher() {
		public void afterTextChanged(final Editable s) {
			// Runs after edits to either field, so the button reflects both fields together.
			saveButton.setEnabled(isInputValid());

			// Groups the card number in blocks of four digits while typing
			if (cardNumberField.getText().length() - previousLength > 0) {
				String str = cardNumberField.getText().toString();
				if (str.length() == 4) {
					cardNumberField.append(" ");
				} else if (str.length() == 9) {
					cardNumberField.append(" ");
				} else if (str.length() == 14) {
					cardNumberField.append(" ");
				}
			}
			View visa = getView().findViewById(R.id.appetize_visa_img);
			View mc = getView().findViewById(R.id.appetize_mastercard_img);
			View disc = getView().findViewById(R.id.appetize_discover_img);
			View amex = getView().findViewById(R.id.appetize_amex_img);
			// Collected so hideCardIcons can clear all four before a single brand icon is shown.
			final View[] views = new View[]{visa, mc, disc, amex};
			String cardNum = cardNumberField.getText().toString();
			// A recognised brand hides all four icons and shows only its own; an unrecognised or
			// partial number shows all four.
			if (CardTypeLookup.detectBrand(cardNum).equalsIgnoreCase("VISA")) {
				hideCardIcons(views);
				getView().findViewById(R.id.appetize_visa_img).setVisibility(View.VISIBLE);
			} else if (CardTypeLookup.detectBrand(cardNum).equalsIgnoreCase("MC")) {
				hideCardIcons(views);
				getView().findViewById(R.id.appetize_mastercard_img).setVisibility(View.VISIBLE);
			} else if (CardTypeLookup.detectBrand(cardNum).equalsIgnoreCase("AMEX")) {
				hideCardIcons(views);
				getView().findViewById(R.id.appetize_amex_img).setVisibility(View.VISIBLE);
			} else if (CardTypeLookup.detectBrand(cardNum).equalsIgnoreCase("DISC")) {
				hideCardIcons(views);
				getView().findViewById(R.id.appetize_discover_img).setVisibility(View.VISIBLE);
			} else {
				for (int i = 0; i < views.length; i++) {
					views[i].setVisibility(View.VISIBLE);
				}
			}
		}

		public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
			// Records the card field length even when the expiration field is the one changing, so
			// expiration edits give a zero difference and never trigger spacing.
			previousLength = cardNumberField.getText().toString().length();
		}

		public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
		}
	};

	/**
	 * Sets every given icon to GONE, so hidden icons take no layout space until the caller shows
	 * one again.
	 */
	static void hideCardIcons(final View[] views){
		for (int i = 0; i < views.length; i++) {
			views[i].setVisibility(View.GONE);
		}
	}

	/** Checks card number and expiration fields for valid input */
	final boolean isInputValid() {
		// Only lengths are checked: the card must have 16 characters once spaces are removed, and
		// the expiration exactly 5, which the filters shape as two characters, '/', two
		// characters.
		String cardNum = cardNumberField.getText().toString();
		String expirationDate = expirationField.getText().toString();
		boolean btnEnabled = (!TextUtils.isEmpty(cardNum)
				&& !TextUtils.isEmpty(cardNum)
				&& cardNum.replaceAll(" ", "").length() == 16) &&
				(!TextUtils.isEmpty(expirationDate) && expirationDate.length() == 5);
		return btnEnabled;
	}

	private void processSave(){
		// Spaces added by the watcher are stripped so the API receives only the 16 digits.
		String cardNumber = cardNumberField.getText().toString().replaceAll(" ", "");
		String expirationDate = expirationField.getText().toString();
		// Checked again because the Enter and centre keys on the expiration field call this even
		// while the save button is disabled.
		if (isInputValid()) {
			// User id, API key and venue id are read at save time from the activity and account
			// preferences.
			User user = new User(getActivity());
			AppPreferences prefs = PrefsRegistry.getAccountPrefs();
			String apiKey = prefs.getResString(R.string.APPETIZE_API_KEY);
			String restaurantId = prefs.getResString(R.string.APPETIZE_VENUE_ID);
			ApiClient.getUserApi(getActivity()).savePaymentMethod(user.getUserId(), restaurantId, null, null, cardNumber, expirationDate, apiKey, new ErrorMessageCallback<Object>() {
				@Override
				public void success(Object resp, Response response) {
					// Notifies whichever Callback was bound by the config branch taken in onAttach
					// or onViewCreated.
					callback.onCardSaved();
				}

				@Override
				public void onApiError(String message) {
					// The response may arrive after the fragment is detached, so the toast is
					// shown only while an activity is still attached.
					final Activity activity = getActivity();
					if (activity != null) {
						Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}

	/** Requires the parent activity or fragment have these methods for communication */
	@SuppressWarnings("unused")
	public interface Callback {
		/**
		 * Invoked after savePaymentMethod reports success.
		 */
		void onCardSaved();
	}
}
