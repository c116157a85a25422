/*
 * Collects guest card details and an email address, registers the email as a user, then checks out
 * the cart and reports the outcome back to the calling screen. onCreate reads the counter, venue,
 * seat and cart objects from the launch intent, applies theme colours and the logo, and wires
 * watchers that restyle the form by detected card type and insert spaces into the card number.
 * Tapping continue stores the stripped card number and expiry in fields and calls
 * registerAndLoadUser; its success callback stores the user and calls submitPayment, which checks
 * out the cart. One progress dialog, held in a field, spans both network steps and is dismissed on
 * checkout success or on either step's error.
 */
package com.valtetro.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.valtetro.android.adapters.ImageLoaderUtils;
import com.valtetro.android.adapters.LoadingDialog;
import com.valtetro.android.data.CartInfo;
import com.valtetro.android.data.Counter;
import com.valtetro.android.data.SeatInfo;
import com.valtetro.android.data.User;
import com.valtetro.android.data.Venue;

/**
 * Reports back through setResult: a successful checkout finishes with RESULT_OK and the extras
 * USER, card_type and cart_info, while the back button finishes without setting a result.
 */
public class GuestPaymentActivity extends BaseActivity {

	/**
	 * Set only by the registration callback, before submitPayment runs, and returned to the caller
	 * under the USER extra.
	 */
	User user;
	private Venue venue;
	/**
	 * Shared by registerAndLoadUser and submitPayment: it is created before registration and stays
	 * showing until checkout succeeds or either step fails.
	 */
	Dialog progressDialog;
	private Counter counter;
	private SeatInfo seatInfo;
	/**
	 * Card digits with the display spaces stripped, so "1234 5678 9012 3456" becomes
	 * "1234567890123456"; set on each continue tap and read again when a retry resubmits.
	 */
	String cardNumber;
	/**
	 * Month and year text joined with a slash exactly as typed, so "7" and "25" give "7/25"; no
	 * padding or range check is applied here.
	 */
	String expiry;
	/**
	 * Taken from the cart_info extra; submitPayment calls submitCheckout on it, so the activity
	 * needs that extra to complete a payment.
	 */
	CartInfo cartInfo = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guest_payment);

		// The four Parcelable extras are looked up by key; a missing key leaves the field null.
		counter = getIntent().getParcelableExtra("counter");
		venue = getIntent().getParcelableExtra("stadium");
		seatInfo = getIntent().getParcelableExtra("seat_info");
		cartInfo = getIntent().getParcelableExtra("cart_info");

		Toolbar actionBar = (Toolbar) findViewById(R.id.actionBar);
		setSupportActionBar(actionBar);
		getSupportActionBar().show();
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().isShowing();

		// The background and most colours come from the theme held by the SessionManager
		// singleton's settings loader.
		findViewById(R.id.main_root).setBackgroundColor(
				SessionManager.getInstance(this).settingsLoader.mainTheme.backgroundColor);

		findViewById(R.id.btn_actionbar_login).setVisibility(View.GONE);
		findViewById(R.id.btn_back_action_bar).setVisibility(View.VISIBLE);
		findViewById(R.id.blacklogo).setVisibility(View.VISIBLE);
		findViewById(R.id.blacklogo).setVisibility(View.VISIBLE);
		// The logo has three outcomes: the theme's bundled-logo flag picks a black or white
		// built-in image; otherwise a non-empty logo URL is fetched asynchronously; otherwise the
		// button shows the text "Eat/Shop" on a transparent background in the theme text colour.
		String toplogo = SessionManager.getInstance(this).settingsLoader.mainTheme.logoUrl;
		if (SessionManager.getInstance(this).settingsLoader.mainTheme.useAppetizeLogo) {
			if (SessionManager.getInstance(this).settingsLoader.mainTheme.useBlackLogo) {
				((Button) findViewById(R.id.blacklogo))
						.setBackgroundResource(R.drawable.appetize_logo_black_small);
			} else {
				((Button) findViewById(R.id.blacklogo))
						.setBackgroundResource(R.drawable.appetize_logo_white_small);
			}
		} else {
			if (!SessionManager.getInstance(this).settingsLoader.mainTheme.useAppetizeLogo &&
					toplogo != null && toplogo.length() > 0) {
				ImageLoaderUtils.loadImageWithListener(this, toplogo, new ImageLoadingListener(){

					@Override
					public void onLoadingStarted(String s, View view) {

					}

					@Override
					public void onLoadingFailed(String s, View view, FailReason failReason) {

					}

					// Only completion changes the button; on failure or cancellation it keeps
					// whatever background the layout gave it.
					@Override
					public void onLoadingComplete(String s, View view, Bitmap bitmap) {
						((Button) findViewById(R.id.blacklogo)).setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
					}

					@Override
					public void onLoadingCancelled(String s, View view) {

					}
				} );
			} else {
				((Button) findViewById(R.id.blacklogo))
						.setBackgroundResource(android.R.color.transparent);
				((Button) findViewById(R.id.blacklogo))
						.setText("Eat/Shop");
				((Button) findViewById(R.id.blacklogo))
						.setTextColor(
								SessionManager.getInstance(this).settingsLoader.mainTheme.textColor);
			}
		}
		findViewById(R.id.btn_back_action_bar).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						GuestPaymentActivity.this.finish();
					}
				}
		);

		applyActionBarTheme();

		// adding card number handler for credit card type

		final EditText editCardNo = (EditText) findViewById(R.id.edit_card_number);
		final EditText editExpMonth = (EditText) findViewById(R.id.edit_exp_month);
		final EditText editExpYear = (EditText) findViewById(R.id.edit_exp_year);
		// Runs on every edit of the card number: it restyles the form for the detected card type,
		// toggles the fee note, and inserts grouping spaces while the user types.
		editCardNo.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence source, int start, int before, int count) {
				// Detection runs on the text as displayed, spaces included; a null result falls
				// through to the unbranded branch below.
				AppUtils.CardType type = AppUtils.CardType.detectCardType(source.toString());
				// Each recognised type gets the same translucent grey fields, a brand-coloured
				// panel, and its logo in place of the payment-details label; the four branches
				// differ only in the drawables they use.
				if (AppUtils.CardType.VISA.equals(type)) {
					((EditText)findViewById(R.id.edit_email)).setBackgroundDrawable(createRoundedBackground(getResources().getColor(R.color.transaprent_gray)));
					((EditText)findViewById(R.id.edit_card_number)).setBackgroundDrawable(createRoundedBackground(getResources().getColor(R.color.transaprent_gray)));
					((EditText)findViewById(R.id.edit_exp_month)).setBackgroundDrawable(createRoundedBackground(getResources().getColor(R.color.transaprent_gray)));
					((EditText)findViewById(R.id.edit_exp_year)).setBackgroundDrawable(createRoundedBackground(getResources().getColor(R.color.transaprent_gray)));
					findViewById(R.id.layout_main).setBackgroundResource(R.drawable.rounded_filled_visa_blue);
					((ImageView)findViewById(R.id.image_payment_type)).setImageResource(R.drawable.visa_white);
					findViewById(R.id.image_payment_type).setVisibility(View.VISIBLE);
					findViewById(R.id.label_payment_details).setVisibility(View.GONE);
				} else if (AppUtils.CardType.MASTERCARD.equals(type)) {
					((EditText)findViewById(R.id.edit_email)).setBackgroundDrawable(createRoundedBackground(getResources().getColor(R.color.transaprent_gray)));
					((EditText)findViewById(R.id.edit_card_number)).setBackgroundDrawable(createRoundedBackground(getResources().getColor(R.color.transaprent_gray)));
					((EditText)findViewById(R.id.edit_exp_month)).setBackgroundDrawable(createRoundedBackground(getResources().getColor(R.color.transaprent_gray)));
					((EditText)findViewById(R.id.edit_exp_year)).setBackgroundDrawable(createRoundedBackground(getResources().getColor(R.color.transaprent_gray)));
					findViewById(R.id.layout_main).setBackgroundResource(R.drawable.rounded_filled_master_yellow);
					((ImageView)findViewById(R.id.image_payment_type)).setImageResource(R.drawable.mastercard_white);
					findViewById(R.id.image_payment_type).setVisibility(View.VISIBLE);
					findViewById(R.id.label_payment_details).setVisibility(View.GONE);
				} else if (AppUtils.CardType.AMEX.equals(type)) {
					((EditText)findViewById(R.id.edit_email)).setBackgroundDrawable(createRoundedBackground(getResources().getColor(R.color.transaprent_gray)));
					((EditText)findViewById(R.id.edit_card_number)).setBackgroundDrawable(createRoundedBackground(getResources().getColor(R.color.transaprent_gray)));
					((EditText)findViewById(R.id.edit_exp_month)).setBackgroundDrawable(createRoundedBackground(getResources().getColor(R.color.transaprent_gray)));
					((EditText)findViewById(R.id.edit_exp_year)).setBackgroundDrawable(createRoundedBackground(getResources().getColor(R.color.transaprent_gray)));
					findViewById(R.id.layout_main).setBackgroundResource(R.drawable.rounded_filled_amex_blue);
					((ImageView)findViewById(R.id.image_payment_type)).setImageResource(R.drawable.amex_white);
					findViewById(R.id.image_payment_type).setVisibility(View.VISIBLE);
					findViewById(R.id.label_payment_details).setVisibility(View.GONE);
				} else if (AppUtils.CardType.DISCOVER.equals(type)) {
					((EditText)findViewById(R.id.edit_email)).setBackgroundDrawable(createRoundedBackground(getResources().getColor(R.color.transaprent_gray)));
					((EditText)findViewById(R.id.edit_card_number)).setBackgroundDrawable(createRoundedBackground(getResources().getColor(R.color.transaprent_gray)));
					((EditText)findViewById(R.id.edit_exp_month)).setBackgroundDrawable(createRoundedBackground(getResources().getColor(R.color.transaprent_gray)));
					((EditText)findViewById(R.id.edit_exp_year)).setBackgroundDrawable(createRoundedBackground(getResources().getColor(R.color.transaprent_gray)));
					findViewById(R.id.layout_main).setBackgroundResource(R.drawable.rounded_filled_discover_orange);
					((ImageView)findViewById(R.id.image_payment_type)).setImageResource(R.drawable.discover_white);
					findViewById(R.id.image_payment_type).setVisibility(View.VISIBLE);
					findViewById(R.id.label_payment_details).setVisibility(View.GONE);

				} else {
					// Unrecognised or empty input restores the grey panel, the label and the theme
					// field colour, so clearing the number undoes any brand styling.
					findViewById(R.id.layout_main).setBackgroundResource(R.drawable.rounded_gray_bg);
					findViewById(R.id.image_payment_type).setVisibility(View.GONE);
					findViewById(R.id.label_payment_details).setVisibility(View.VISIBLE);
					((EditText)findViewById(R.id.edit_email)).setBackgroundDrawable(
							createRoundedBackground(SessionManager.getInstance(GuestPaymentActivity.this).settingsLoader.inputTheme.fieldBackgroundColor));
					((EditText)findViewById(R.id.edit_card_number)).setBackgroundDrawable(
							createRoundedBackground(SessionManager.getInstance(GuestPaymentActivity.this).settingsLoader.inputTheme.fieldBackgroundColor));
					((EditText)findViewById(R.id.edit_exp_month)).setBackgroundDrawable(
							createRoundedBackground(SessionManager.getInstance(GuestPaymentActivity.this).settingsLoader.inputTheme.fieldBackgroundColor));
					((EditText)findViewById(R.id.edit_exp_year)).setBackgroundDrawable(
							createRoundedBackground(SessionManager.getInstance(GuestPaymentActivity.this).settingsLoader.inputTheme.fieldBackgroundColor));
				}
				TextView txt_amex_thanks_label = (TextView)findViewById(R.id.amex_thanks_label);
				// The note appears only for the AMEX type, and only while the instance flag
				// shouldAmexCardReduceFee is on.
				if (AppUtils.CardType.AMEX.equals(type) &&
						SessionManager.getInstance(GuestPaymentActivity.this).instance.shouldAmexCardReduceFee) {
					txt_amex_thanks_label.setVisibility(View.VISIBLE);
				} else {
					txt_amex_thanks_label.setVisibility(View.GONE);
				}
				// count > 0 means characters were inserted; deletions add no space, so backspacing
				// down to length 4 does not put the space straight back.
				if (count > 0) {
					// AMEX groups as 4-6-5: a space after 4 digits (length 4) and after 10 digits
					// (length 4+1+6 = 11), so 15 digits with two spaces reach length 17. Other
					// types group as 4-4-4-4, with spaces at lengths 4, 9 and 14, and 16 digits
					// reach length 19.
					if (type != null && type.equals(AppUtils.CardType.AMEX)) {
						// format display
						if (source.length() == 4 || source.length() == 11) {
							// The watcher detaches itself while rewriting the text, because
							// setText would otherwise call onTextChanged again from inside this
							// call.
							editCardNo.removeTextChangedListener(this);
							source = source + " ";
							editCardNo.setText(source);
							// setText puts the cursor at the start, so it is moved back to the
							// end, after the appended space.
							editCardNo.setSelection(source.length());
							editCardNo.addTextChangedListener(this);
						}
						// The check uses the possibly extended source, so reaching full length
						// moves focus to the month field. Spacing only happens when the length
						// lands exactly on a threshold, so pasting several characters at once can
						// skip it.
						if (source.length() == 17) {
							if (editExpMonth != null) {
								editExpMonth.requestFocus();
							}
						}
					} else {
						// format display
						if (source.length() == 4 || source.length() == 9 || source.length() == 14) {
							editCardNo.removeTextChangedListener(this);
							source = source + " ";
							editCardNo.setText(source);
							editCardNo.setSelection(source.length());
							editCardNo.addTextChangedListener(this);
						}
						if (source.length() == 19) {
							if (editExpMonth != null) {
								editExpMonth.requestFocus();
							}
						}
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence source, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}
		});

		SessionManager manager = SessionManager.getInstance(this);
		// Prefills the email with the stored contact address, if there is one; the user can still
		// edit it before continuing.
		String emailAddress = manager.getContactDetail(this, SessionManager.StoringType.UserEmailStoringType);
		if (emailAddress != null && emailAddress.length() > 0) {
			((EditText) findViewById(R.id.edit_email)).setText(emailAddress);
		}

		editExpMonth.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence text, int start, int before, int count) {
				// Moves to the year field once the month text reaches two characters on an
				// insertion, for example after typing "0" and then "7".
				if (count > 0) {
					if (text.length() == 2) {
						editExpYear.requestFocus();
					}
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// The banner is shown or hidden by an instance flag that is read once, at creation.
		if (SessionManager.getInstance(this).instance.showChaseBanners) {
			findViewById(R.id.banner_logo).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.banner_logo).setVisibility(View.GONE);
		}
		findViewById(R.id.btn_continue).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String emailAddress = ((EditText)findViewById(R.id.edit_email)).getText().toString();
						// Spaces added by the formatter are removed before the number is stored or
						// sent.
						String cardNo = ((EditText)findViewById(R.id.edit_card_number)).getText().toString().replaceAll(" ", "");
						String expMonth = ((EditText)findViewById(R.id.edit_exp_month)).getText().toString();
						String expYear = ((EditText)findViewById(R.id.edit_exp_year)).getText().toString();
						cardNumber = cardNo;
						expiry = expMonth + "/" + expYear;
						// All four fields must be non-empty; nothing else about the card or email
						// is checked here, and the toast leaves the form as it is. cardNumber and
						// expiry are assigned before this check, so they hold the latest input
						// even when it is rejected.
						if (TextUtils.isEmpty(cardNumber) || TextUtils.isEmpty(expMonth) || TextUtils.isEmpty(expYear)
								|| emailAddress.length() == 0) {
							Toast.makeText(GuestPaymentActivity.this, getString(R.string.msg_all_compulsory), Toast.LENGTH_SHORT).show();
							return;
						}
						// Registration comes first; checkout starts only from its success
						// callback.
						registerAndLoadUser(GuestPaymentActivity.this, emailAddress);
					}
				}
		);

		((EditText)findViewById(R.id.edit_email)).setTextColor(SessionManager.getInstance(this).settingsLoader.inputTheme.fieldTextColor);
		((EditText)findViewById(R.id.edit_card_number)).setTextColor(SessionManager.getInstance(this).settingsLoader.inputTheme.fieldTextColor);
		((EditText)findViewById(R.id.edit_exp_month)).setTextColor(SessionManager.getInstance(this).settingsLoader.inputTheme.fieldTextColor);
		((EditText)findViewById(R.id.edit_exp_year)).setTextColor(SessionManager.getInstance(this).settingsLoader.inputTheme.fieldTextColor);

		AppUtils.setViewThemeBackground((Button) findViewById(R.id.btn_continue), this);
		((Button) findViewById(R.id.btn_continue)).setTextColor(SessionManager.getInstance(this).settingsLoader.mainTheme.buttonTextColor);
	}

	/**
	 * Builds a new rounded fill on each call, with a 4 dp corner radius converted to pixels, so
	 * every field gets its own drawable instance.
	 */
	final GradientDrawable createRoundedBackground (int color) {
		GradientDrawable background = new GradientDrawable();
		background.setColor(color);
		background.setCornerRadius(AppUtils.dipToPxScaled(4, this));
		return background;
	}

	static void registerAndLoadUser(final GuestPaymentActivity activity, final String email) {
		// A dialog is created only when none is showing, so a retry after an error, which
		// dismissed the old dialog, shows a fresh one.
		if (activity.progressDialog == null || (activity.progressDialog != null && !activity.progressDialog.isShowing())){
			activity.progressDialog = LoadingDialog.show(activity,
					activity.getResources().getString(R.string.please_wait));
		}
		SessionManager.registerUser(activity, email, null, new User.UserCallback() {
			@Override
			public void onUserLoaded(User user) {
				// The dialog stays open here; submitPayment dismisses it when checkout succeeds or
				// fails.
				activity.user = user;
				submitPayment(activity);
			}

			@Override
			public void onError(String message) {
				if (activity.progressDialog != null) {
					if (activity.progressDialog.isShowing()) {
						activity.progressDialog.dismiss();
					}
				}
				// Retry repeats registration with the email captured on the first attempt, not the
				// current field text; declining leaves the form open with the dialog closed.
				AppUtils.showRetryDialog(message, activity, new AppUtils.ConfirmCallback() {
					@Override
					public void onPositive() {
						registerAndLoadUser(activity, email);
					}

					@Override
					public void onNegative() {
					}
				});
			}
		});
	}

	/**
	 * Relies on the cardNumber and expiry set by the continue tap and the user set by
	 * registration; a retry from its error dialog calls it again without registering again.
	 */
	static void submitPayment(final GuestPaymentActivity activity) {
		String emailAddress = ((EditText)activity.findViewById(R.id.edit_email)).getText().toString();
		// The card type is detected again from the stripped digits and sent in its string form.
		String cardType = AppUtils.CardType.detectCardType(activity.cardNumber).toString();
		activity.cartInfo.submitCheckout(activity, activity.cardNumber, activity.expiry, cardType, new CartInfo.CartCallback() {

			@Override
			public void onSuccess() {
				if (activity.progressDialog != null) {
					if (activity.progressDialog.isShowing()) {
						activity.progressDialog.dismiss();
					}
				}
				// The result intent carries the user, the card type string and the cart object
				// back to the caller.
				Intent intent = new Intent();
				intent.putExtra("USER", activity.user);
				intent.putExtra("card_type", AppUtils.CardType.detectCardType(activity.cardNumber).toString());
				intent.putExtra("cart_info", activity.cartInfo);
				activity.setResult(Activity.RESULT_OK, intent);
				activity.finish();
				// Passing zero for both animations after finish closes the screen without a
				// transition.
				activity.overridePendingTransition(0, 0);
			}

			@Override
			public void onError(String message) {
				if (activity.progressDialog != null) {
					if (activity.progressDialog.isShowing()) {
						activity.progressDialog.dismiss();
					}
				}
				// Retry resubmits the same stored card details; declining leaves the form open
				// with the dialog closed.
				AppUtils.showRetryDialog(message, activity, new AppUtils.ConfirmCallback() {

					@Override
					public void onPositive() {
						submitPayment(activity);
					}

					@Override
					public void onNegative() {
					}
				});
			}
		});
	}
}
