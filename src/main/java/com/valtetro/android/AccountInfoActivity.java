/*
 * Shows and edits the signed-in user's account: name, email, profile photo, stored card, promo
 * code and password. onCreate styles the toolbar and logo from session settings, fills the views
 * from the cached user, fetches the payment profile, and wires each field to a dialog; a
 * signed-out user gets a blocking dialog that finishes the activity. Name, email and photo edits
 * all ask for the password and go through saveProfile, which uploads a photo only while imagePath
 * holds one picked through request 1001. Promo codes come from the entry dialog or from a VIEW
 * link's "promocode" query parameter and go through applyPromoCode, which reads the shared
 * promoCode field.
 */
package com.valtetro.android;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valtetro.android.card.DismissClickListener;
import com.valtetro.android.card.DialogUtils;
import com.valtetro.android.card.PasswordLengthWatcher;
import com.valtetro.android.card.ConfirmPasswordWatcher;
import com.valtetro.android.card.PriceFormatter;
import com.valtetro.android.card.ChangePasswordClickListener;
import com.valtetro.android.data.CartInfo;
import com.valtetro.android.data.CreditCardDetail;
import com.valtetro.android.data.PromoItem;
import com.valtetro.android.data.SeatInfo;
import com.valtetro.android.data.StatusResult;
import com.valtetro.android.data.User;
import com.valtetro.android.adapters.ImageLoaderUtils;
import com.valtetro.android.adapters.LoadingDialog;
import com.valtetro.android.rest.ApiClient;
import com.valtetro.android.rest.ErrorMessageCallback;
import com.kbeanie.imagechooser.api.ImageChooserActivity;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.math.BigDecimal;
import java.util.ArrayList;

import retrofit.client.Response;

public class AccountInfoActivity extends MenuBaseActivity {
	/**
	 * Path of the image returned by the chooser for request 1001. While it is non-null, the next
	 * saveProfile call decodes, encodes and uploads it. It is cleared after a successful save or
	 * when the file cannot be decoded, and it is kept after a failed request so a retry sends the
	 * same photo.
	 */
	private String imagePath = null;
	/**
	 * Last code typed into the promo dialog or read from a link. The addPromoCode callbacks read
	 * this field when they answer, not a copy, so a new value written while a request is running
	 * changes what gets stored on success.
	 */
	String promoCode;
	/**
	 * Shared by the payment-profile fetch and the promo flow. Every dismiss is guarded by a null
	 * and isShowing check, because several callbacks may try to close the same dialog.
	 */
	Dialog loadingDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (AppUtils.isAppetizeApp(this) || beaconsHelper == null) {
			setContentView(R.layout.account_info);
		} else {
			int layoutId = R.layout.account_info;
			setContentView(layoutId);
		}
		setSupportActionBar((Toolbar) findViewById(R.id.actionBar));
		getSupportActionBar().show();
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().isShowing();
        // Default menu mode and touch mode. The branch below replaces both values when the
        // isAppetizeApp check holds.
        menuHolder.slidingMenu.setMode(1);
        menuHolder.slidingMenu.setTouchModeAbove(2);
		if (AppUtils.isAppetizeApp(this)) {
			menuHolder.slidingMenu.setMode(0);
            menuHolder.slidingMenu.setTouchModeAbove(1);
		}
        findViewById(R.id.main_root).setBackgroundColor(SessionManager.getInstance(this).settingsLoader.settings.backgroundColor);
		findViewById(R.id.blacklogo).setVisibility(View.VISIBLE);
		final String logoUrl = SessionManager.getInstance(this).settingsLoader.settings.logoUrl;
		// Picks the logo. With the default logo, useDarkLogo chooses between the two bundled
		// drawables. Otherwise a non-empty logoUrl is loaded asynchronously. With neither, the
		// button falls back to plain text in the settings text color on a transparent background.
		if(SessionManager.getInstance(this).settingsLoader.settings.useDefaultLogo) {
			if (SessionManager.getInstance(this).settingsLoader.settings.useDarkLogo) {
				((Button)findViewById(R.id.blacklogo)).setBackgroundResource(R.drawable.appetize_logo_black_small);
			} else {
				((Button)findViewById(R.id.blacklogo)).setBackgroundResource(R.drawable.appetize_logo_white_small);
			}
		} else if(!SessionManager.getInstance(this).settingsLoader.settings.useDefaultLogo && logoUrl != null && logoUrl.length() > 0) {
			// Only onLoadingComplete touches the button. If loading fails or is cancelled, the
			// button keeps the background it got from the layout.
			ImageLoaderUtils.loadImageWithListener(this, logoUrl, new ImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					((Button)findViewById(R.id.blacklogo)).setBackgroundDrawable(new BitmapDrawable(getResources(), loadedImage));
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {

				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

				}

				@Override
				public void onLoadingStarted(String imageUri, View view) {

				}
			});
		} else {
			((Button)findViewById(R.id.blacklogo)).setBackgroundResource(android.R.color.transparent);
			((Button)findViewById(R.id.blacklogo)).setText("Eat/Shop");
			((Button)findViewById(R.id.blacklogo)).setTextColor(SessionManager.getInstance(this).settingsLoader.settings.textColor);
		}
		// The cart button is hidden here, but it still gets its listener and, when a cart exists,
		// its total text below.
		findViewById(R.id.btn_actionbar_menu_gray).setVisibility(View.VISIBLE);
		findViewById(R.id.btn_actionbar_cart).setVisibility(View.GONE);
		findViewById(R.id.btn_actionbar_login).setVisibility(View.GONE);
		findViewById(R.id.btn_actionbar_menu_gray).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				menuHolder.slidingMenu.a();
			}
		});
		findViewById(R.id.btn_actionbar_cart).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				menuHolder.slidingMenu.b(true);
			}
		});
		// cartInfo is null when no cart was passed, and then the button keeps its layout text. The
		// total is computed only once, at creation, so later calls to setCartInfo or
		// onCartInfoChanged do not update this label.
		if(cartInfo != null) {
	        BigDecimal total = cartInfo.calculateTotal(this, true, null);
	        String totalFormatted = PriceFormatter.dollarFormat.format(total);
			((TextView)findViewById(R.id.btn_actionbar_cart)).setText(totalFormatted);
		}
		// Outside the isAppetizeApp case, the toolbar depends on which helper exists. With
		// beaconsHelper, the menu button stays and its earlier listener is replaced. With
		// promoHelper, the close button is shown instead. With neither, the whole toolbar is
		// hidden.
		if(!AppUtils.isAppetizeApp(this)) {
			if(beaconsHelper != null) {
				findViewById(R.id.btn_actionbar_menu_gray).setVisibility(View.VISIBLE);
				findViewById(R.id.btn_custom_close).setVisibility(View.GONE);
				findViewById(R.id.btn_actionbar_menu_gray).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
			} else if(promoHelper != null) {
				findViewById(R.id.btn_actionbar_menu_gray).setVisibility(View.GONE);
				findViewById(R.id.btn_custom_close).setVisibility(View.VISIBLE);
				findViewById(R.id.btn_custom_close).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
			} else {
				((Toolbar)findViewById(R.id.actionBar)).setVisibility(View.GONE);
			}
		}
		if (User.isLoggedIn(this)) {
			// A new loading dialog is created only when none is showing, so two overlapping
			// requests do not stack two spinners.
			if(loadingDialog == null || (loadingDialog != null && !loadingDialog.isShowing())) {
				loadingDialog = LoadingDialog.show(AccountInfoActivity.this, "Please wait");
			}
			ApiClient.getUserApi(AccountInfoActivity.this).getPaymentProfile(user.userId, String.valueOf(SessionManager.getInstance(this).instance.settingsId), SessionManager.getInstance(this).instance.apiToken, new ErrorMessageCallback() {

				@Override
				public void success(Object o, Response response) {
					// Only non-empty fields from the server overwrite the cached user. An empty
					// cardNumber in the reply therefore keeps the card stored earlier. The merged
					// user is saved to preferences before the button is refreshed.
					CreditCardDetail card = (CreditCardDetail) o;
					if(loadingDialog != null && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
					if(card != null) {
						if(card.cardNumber != null && card.cardNumber.length() > 0) {
							user.creditCard = card.cardNumber;
						}
						if(card.expirationDate != null && card.expirationDate.length() > 0) {
							user.expirationDate = card.expirationDate;
						}
						if(card.cardType != null && card.cardType.length() > 0) {
							user.cardType = card.cardType;
						}
						user.saveToPreferences(AccountInfoActivity.this);
						// The card button shows the card number with a card icon, or the "add new"
						// text with a plus icon. The same two-way choice is repeated at 198 and
						// 620, so all three must change together.
						if (user.creditCard != null && user.creditCard.length() > 0) {
							((Button)findViewById(R.id.btn_add_card)).setText(user.creditCard);
							((Button)findViewById(R.id.btn_add_card)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.credit_card, 0, 0, 0);
						} else {
							((Button)findViewById(R.id.btn_add_card)).setText(R.string.add_new);
							((Button)findViewById(R.id.btn_add_card)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.plus_user_info, 0, 0, 0);
						}
					}
				}

				@Override
				public void onApiError(String error) {
					if(loadingDialog != null && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
					DialogUtils.showErrorAlert(AccountInfoActivity.this, error);
				}
			});
		}
		// These fields are filled from the cached user right away, before the profile fetch
		// answers. Its success callback may then overwrite the card button a moment later.
		if (User.isLoggedIn(this)) {
			((TextView) findViewById(R.id.name)).setText(user.userName);
			((TextView) findViewById(R.id.email)).setText(user.email);
			if (User.isLoggedIn(this) && user.creditCard != null && user.creditCard.length() > 0) {
				((Button)findViewById(R.id.btn_add_card)).setText(user.creditCard);
				((Button)findViewById(R.id.btn_add_card)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.credit_card, 0, 0, 0);
			} else {
				((Button)findViewById(R.id.btn_add_card)).setText(R.string.add_new);
				((Button)findViewById(R.id.btn_add_card)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.plus_user_info, 0, 0, 0);
			}
			((TextView) findViewById(R.id.name)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Renaming opens the edit dialog first, then a password prompt, and calls
					// saveProfile with the current email unchanged. The edit dialog is handed to
					// saveProfile, so it closes only after the server accepts the change.
					DialogUtils.showEditDialog(AccountInfoActivity.this, getString(R.string.edit_name), getString(R.string.name), getString(R.string.save), InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS, user.userName, new DialogUtils.EditDialogCallback() {
						@Override
						public void onSave(final Dialog dialog, final String name) {
							DialogUtils.showPasswordDialog(AccountInfoActivity.this, new DialogUtils.PasswordCallback() {
								@Override
								public void onPasswordEntered(final String password) {
									saveProfile(dialog, name, user.email, password, null);
								}
							});
						}
					});
				}
			});
			((TextView) findViewById(R.id.email)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DialogUtils.showEditDialog(AccountInfoActivity.this, getString(R.string.edit_email), getString(R.string.email_address), getString(R.string.save), InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, user.email, new DialogUtils.EditDialogCallback() {
						@Override
						public void onSave(final Dialog dialog, final String email) {
							DialogUtils.showPasswordDialog(AccountInfoActivity.this, new DialogUtils.PasswordCallback() {
								@Override
								public void onPasswordEntered(final String password) {
									// Mirror of the name flow: the new email is sent with the
									// existing userName.
									saveProfile(dialog, user.userName, email, password, null);
								}
							});
						}
					});
				}
			});
			((Button)findViewById(R.id.promo_code)).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The promo dialog opens empty. An empty entry only shows a toast and leaves
					// the dialog open for another try.
					DialogUtils.showEditDialog(AccountInfoActivity.this, getString(R.string.add_promo_code), "Add Promo Code", getString(R.string.confirm_code), InputType.TYPE_CLASS_TEXT, null, new DialogUtils.EditDialogCallback() {
						@Override
						public void onSave(final Dialog dialog, final String promocode) {
							// Stored in the field first, because applyPromoCode and its callbacks
							// read promoCode rather than taking it as an argument.
							promoCode = promocode;
							if(promoCode != null && promoCode.length() > 0) {
								applyPromoCode(dialog);
							} else {
								Toast.makeText(AccountInfoActivity.this, "Promo code can not be empty", Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			});
			findViewById(R.id.btn_change_password).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Context context = AccountInfoActivity.this;
					DialogUtils.ChangePasswordCallback callback = new DialogUtils.ChangePasswordCallback() {
						@Override
						public void onChangePassword(final Dialog dialog, final String oldPassword, final String newPassword) {
							changePassword(AccountInfoActivity.this, dialog, oldPassword, newPassword);
						}
					};
					// The change-password dialog is built here directly. Its hint is formatted
					// with 8 as the argument of msg_new_password. Each field's watcher is given
					// the other field and the dialog.
					Dialog dialog = new Dialog(context, R.style.DialogAnimTheme);
					dialog.setContentView(R.layout.dialog_change_password);
					EditText oldPasswordEdit = (EditText) dialog.findViewById(R.id.edit_old_password);
					EditText newPasswordEdit = (EditText) dialog.findViewById(R.id.edit_new_password);
					newPasswordEdit.setHint(String.format(context.getResources().getString(R.string.msg_new_password), Integer.valueOf(8)));
					newPasswordEdit.addTextChangedListener(new PasswordLengthWatcher(oldPasswordEdit, dialog));
					oldPasswordEdit.addTextChangedListener(new ConfirmPasswordWatcher(newPasswordEdit, dialog));
					dialog.findViewById(R.id.btn_back).setOnClickListener(new DismissClickListener(dialog));
					Button saveButton = (Button) dialog.findViewById(R.id.btn_save);
					AppUtils.setViewThemeBackground(saveButton, context);
					AppUtils.setButtonTextColorStates(saveButton, SessionManager.getInstance(context).settingsLoader.settings.buttonColor, SessionManager.getInstance(context).settingsLoader.settings.buttonColor, SessionManager.getInstance(context).settingsLoader.settings.buttonColor, SessionManager.getInstance(context).settingsLoader.settings.buttonTextColor);
					// The save button passes both entries to the callback above, which calls
					// changePassword with this dialog so it can close on success.
					saveButton.setOnClickListener(new ChangePasswordClickListener(dialog, callback));
					dialog.show();
				}
			});
			((ImageView) findViewById(R.id.user_image)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Request code 1001 is matched in onActivityResult, which reads the thumbnail
					// path from the result and starts the password-verified save.
					startActivityForResult(new Intent(AccountInfoActivity.this, ImageChooserActivity.class), 1001);
				}
			});
			((Button) findViewById(R.id.btn_logout)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					logout();
					finish();
				}
			});
			((Button) findViewById(R.id.btn_add_card)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Card editing forwards venue, seat, counter and cart to the payment screen,
					// with the get-card extra set to false. Result 1043 reloads the user and
					// refreshes the card button.
					Intent i = new Intent(AccountInfoActivity.this, PaymentProfileActivity.class);
					i.putExtra("stadium", venue);
					i.putExtra("seat_info", seatInfo);
					i.putExtra("counter", counter);
					i.putExtra("cart_info", cartInfo);
					i.putExtra("com.appetizeapp.android.intent_get_card", false);
					startActivityForResult(i, 1043);
					overridePendingTransition(0, 0);
				}
			});

			String profilePhotoUrl = user.profilePhoto;
			ImageView profileImageView = (ImageView) findViewById(R.id.user_image);
			// An empty or null photo URL skips the loader and shows the placeholder. Otherwise the
			// loader shows the same placeholder while it fetches the image.
			if (profilePhotoUrl != null && profilePhotoUrl.length() > 0) {
				ImageLoaderUtils.displayImageWithListener(this, profilePhotoUrl, profileImageView, R.drawable.profile_image_placeholder, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}
				});
			} else {
				profileImageView.setImageResource(R.drawable.profile_image_placeholder);
			}

			// to be able to add promo code by tapping on link
			Intent intent = this.getIntent();
			// Handles links such as a VIEW intent whose URI ends in ?promocode=ABC, which sets
			// promoCode to "ABC". A link without that parameter only shows a toast.
			if (intent != null && Intent.ACTION_VIEW.equals(intent.getAction())) {
				Uri data = intent.getData();
				if (data != null)
				{
					promoCode = data.getQueryParameter("promocode");
					if(promoCode != null  && promoCode.length() > 0) {
						// Applies the code only when userId parses to a number above zero. It
						// passes null because there is no entry dialog to close; otherwise a
						// blocking dialog finishes the activity.
						if(user != null && user.userId != null && Long.valueOf(user.userId) > 0) {
							applyPromoCode(null);
						} else {
							AppUtils.showBlockingErrorDialog(getString(R.string.please_sign_in_for_promo), this, new AppUtils.OkCallback() {
								@Override
								public void onOk() {
									finish();
								}
							});
						}
					} else {
						Toast.makeText(this, "Promo not found in link!", Toast.LENGTH_LONG).show();
					}
				}
			}
		} else {
			// Signed-out users can edit nothing here. Confirming the dialog closes the activity.
			AppUtils.showBlockingErrorDialog(getString(R.string.please_sign_in_to_edit_settings), this, new AppUtils.OkCallback() {
				@Override
				public void onOk() {
					finish();
				}
			});
		}
	}

	/**
	 * Fetches the user's active promos. When the list is non-empty, it redeems the first item's
	 * promoId and adds promoCode only if that redemption succeeds. When the list is empty, it adds
	 * promoCode directly. Each path ends by dismissing loadingDialog, and on success stores the
	 * code in preferences and on the button.
	 */
	private void applyPromoCode(final Dialog dialog) {
		// Assigned to the shared field, so the nested callbacks below dismiss this instance.
		loadingDialog = LoadingDialog.show(AccountInfoActivity.this, getString(R.string.loading));
		ApiClient.getUserApi(this).getActivePromoList(user.userId, false, SessionManager.getInstance(this).instance.apiToken, new ErrorMessageCallback() {
			@Override
			public void success(Object o, Response response) {
				final ArrayList<PromoItem> items = (ArrayList<PromoItem>) o;
				if(items != null && items.size() > 0) {
					// Only index 0 is used. For example, with promos whose ids are 12 and 30, only
					// 12 is redeemed.
					ApiClient.getUserApi(AccountInfoActivity.this).redeemActivePromo(user.userId, String.valueOf(items.get(0).promoId),
							SessionManager.getInstance(AccountInfoActivity.this).instance.apiToken, new ErrorMessageCallback() {
						@Override
						public void success(Object o, Response response) {
							StatusResult status = (StatusResult) o;
							// When redemption does not succeed, no code is added and the loading
							// dialog is dismissed with the server's message.
							if(status.succeeded) {
								ApiClient.getUserApi(AccountInfoActivity.this).addPromoCode(String.valueOf(user.userId), promoCode, SessionManager.getInstance(AccountInfoActivity.this).instance.apiToken, new ErrorMessageCallback() {
									@Override
									public void success(Object o, Response response) {
										StatusResult status = (StatusResult)o;
										if(loadingDialog != null && loadingDialog.isShowing()) {
											loadingDialog.dismiss();
										}
										if (status.succeeded) {
											// Persists the code under the "promo_code" preference
											// key so it outlives this screen, then shows it on the
											// promo button.
											Prefs.putString(AccountInfoActivity.this, "promo_code", promoCode);
											((TextView)findViewById(R.id.promo_code)).setText(promoCode);
										} else {
											AppUtils.showErrorDialog(status.value, AccountInfoActivity.this);
										}
									}

									@Override
									public void onApiError(String error) {
										if(loadingDialog != null && loadingDialog.isShowing()) {
											loadingDialog.dismiss();
										}
										AppUtils.showErrorDialog(error, AccountInfoActivity.this);
									}
								});
							} else {
								if(loadingDialog != null && loadingDialog.isShowing()) {
									loadingDialog.dismiss();
								}
								AppUtils.showErrorDialog(status.value, AccountInfoActivity.this);
							}
						}

						@Override
						public void onApiError(String error) {
							if(loadingDialog != null && loadingDialog.isShowing()) {
								loadingDialog.dismiss();
							}
						}
					});
				} else {
					// With no active promo to redeem, the typed or linked code is added on its
					// own.
					ApiClient.getUserApi(AccountInfoActivity.this).addPromoCode(String.valueOf(user.userId), promoCode, SessionManager.getInstance(AccountInfoActivity.this).instance.apiToken, new ErrorMessageCallback() {
						@Override
						public void success(Object o, Response response) {
							StatusResult status = (StatusResult)o;
							if(loadingDialog != null && loadingDialog.isShowing()) {
								loadingDialog.dismiss();
							}
							if (status.succeeded) {
								// The entry dialog closes only when the add succeeds, so a
								// rejected code stays editable for another attempt. The dialog is
								// null on the link path.
								if(dialog != null) {
									dialog.dismiss();
								}
								Prefs.putString(AccountInfoActivity.this, "promo_code", promoCode);
								((TextView)findViewById(R.id.promo_code)).setText(promoCode);
							} else {
								AppUtils.showErrorDialog(status.value, AccountInfoActivity.this);
							}
						}

						@Override
						public void onApiError(String error) {
							if(loadingDialog != null && loadingDialog.isShowing()) {
								loadingDialog.dismiss();
							}
							AppUtils.showErrorDialog(error, AccountInfoActivity.this);
						}
					});
				}
			}

			@Override
			public void onApiError(String error) {
				if(loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			}
		});
	}

	/**
	 * Static and given the activity explicitly so the retry listener can call it again with the
	 * same four arguments. Each attempt opens its own progress dialog, and the change-password
	 * dialog stays open until a request succeeds.
	 */
	private static void changePassword(final AccountInfoActivity activity, final Dialog dialog, final String oldPassword, final String newPassword) {
		final Dialog progressDialog = LoadingDialog.show(activity, activity.getString(R.string.please_wait));
		ApiClient.getUserApi(activity).changePassword(activity.user.userId, oldPassword, newPassword, SessionManager.getInstance(activity).instance.apiToken, new ErrorMessageCallback<Object>() {

			@Override
			public void success(Object o, Response response) {
				// Success closes both the progress dialog and the change-password dialog before
				// the confirmation toast.
				progressDialog.dismiss();
				dialog.dismiss();
				Toast.makeText(activity, activity.getString(R.string.password_changed), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onApiError(final String message) {
				progressDialog.dismiss();
				// The retry action re-sends the same old and new passwords without reopening the
				// form.
				DialogUtils.showRetryDialog(activity, message, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						changePassword(activity, dialog, oldPassword, newPassword);
					}
				}, null);
			}
		});
	}
	
	/**
	 * Used by the photo flow. It asks for the password, then saves with no dialog to close and
	 * with the given confirm callback, so a failed save's retry goes back through this password
	 * prompt.
	 */
	private void verifyThenSave(final String name, final String email, final ConfirmCallback confirm) {
		DialogUtils.showPasswordDialog(AccountInfoActivity.this, new DialogUtils.PasswordCallback() {
			@Override
			public void onPasswordEntered(final String password) {
				saveProfile(null, name, email, password, confirm);
			}
		});
	}
	
	/**
	 * Sends the profile with an optional Base64 photo. On success the local user takes the values
	 * that were sent rather than values echoed by the server. On failure it offers a retry,
	 * through confirm when one is given.
	 */
	final void saveProfile(final Dialog dialog, final String name, final String email, final String password, final ConfirmCallback confirm) {
		final Dialog progressDialog = LoadingDialog.show(AccountInfoActivity.this, getString(R.string.please_wait));
		final ImageView userImage = (ImageView) findViewById(R.id.user_image);
		
		final String data;
		// Without a picked image, data stays null and the request carries no photo.
		if (imagePath == null) {
			data = null;
		} else {
			// If decoding fails, imagePath is cleared and no request is made, so the user must
			// pick the image again.
			final Bitmap bitmap = decodeScaledBitmap(new File(imagePath));
			if (bitmap == null) {
				progressDialog.dismiss();
				imagePath = null;
				Toast.makeText(AccountInfoActivity.this, "Unable to read the selected image", Toast.LENGTH_SHORT).show();
				return;
			}
			final ByteArrayOutputStream bOut = new ByteArrayOutputStream();
			// JPEG at quality 75, then Base64 with flag 0, which is Base64.DEFAULT.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 75, bOut);
			data = Base64.encodeToString(bOut.toByteArray(), 0);
		}
		
		ApiClient.getUserApi(AccountInfoActivity.this).editProfile(user.userId, name, email, password, data, SessionManager.getInstance(AccountInfoActivity.this).instance.apiToken, new ErrorMessageCallback() {
			@Override
			public void success(final Object data, final Response response) {
				StatusResult status = (StatusResult) data;
				if(progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// name and email come from the arguments. status.message, when non-null, is taken
				// as the new photo URL; otherwise the old URL stays.
				user.userName = name;
				user.email = email;
				if (status.message != null) {
					user.profilePhoto = status.message;
				}
				user.saveToPreferences(AccountInfoActivity.this);
				((TextView) findViewById(R.id.email)).setText(email);
				((TextView) findViewById(R.id.name)).setText(name);
				// Cleared only here on the success path, so a retried failure re-uploads the same
				// file.
				imagePath = null;
				ImageLoaderUtils.displayImage(AccountInfoActivity.this, user.profilePhoto, userImage, R.drawable.user_stub);
				Toast.makeText(AccountInfoActivity.this, getString(R.string.profile_updated), Toast.LENGTH_SHORT).show();
				if(dialog != null) {
					dialog.dismiss();
				}
			}

			@Override
			public void onApiError(String error) {
				if(progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				DialogUtils.showRetryDialog(AccountInfoActivity.this, error, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						// A confirm callback takes over the retry, as in the photo flow where it
						// prompts for the password again. Without one, the same arguments,
						// including the password already entered, are sent again.
						if (confirm != null) {
							confirm.onConfirmed();
						} else {
							saveProfile(dialog, name, email, password, null);
						}
					}
				}, null);
				
			}
		});
	}

	/**
	 * Decodes in two passes: first only the bounds, then the pixels at a power-of-two sample size
	 * chosen so the result does not shrink below about 200 pixels on the shorter side. Returns
	 * null when the file is missing, and BitmapFactory also returns null for data it cannot
	 * decode.
	 */
	private static Bitmap decodeScaledBitmap(final File file) {
		BitmapFactory.Options option;
		try {
			option = new BitmapFactory.Options();
			option.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(new FileInputStream(file), null, option);
			
			int scale = 1;
			// Doubles the scale while both halved dimensions would stay at 200 or more. For a
			// 1600x1200 image: at scale 1, 800 and 600 pass, so scale becomes 2; 400 and 300 pass,
			// so it becomes 4; then 200 and 150 fail. Scale 4 gives about 400x300. A 300x300 image
			// keeps scale 1.
			while (option.outWidth / scale / 2 >= 200 && option.outHeight / scale / 2 >= 200) {
				scale *= 2;
			}
			
			// A fresh Options object, so inJustDecodeBounds is false and this pass returns real
			// pixels.
			option = new BitmapFactory.Options();
			option.inSampleSize = scale;
			
			return BitmapFactory.decodeStream(new FileInputStream(file), null, option);
		} catch (final FileNotFoundException ignored) {
			return null;
		}
	}

    /**
     * Closes without a transition animation, matching onBackPressed and the card screen launch.
     */
    @Override
    protected final void exitActivity() {
        finish();
        overridePendingTransition(0, 0);
    }

	@Override
	protected final void onMenuClosed() {

	}

	@Override
	protected final void onTouchStart() {

	}

	/**
	 * These overrides only store the value in the inherited fields. The views built in onCreate
	 * are not refreshed from them.
	 */
	@Override
	protected final void setCartInfo(CartInfo cartInfo) {
		this.cartInfo = cartInfo;
	}

	@Override
	public final void onCartInfoChanged(CartInfo cartInfo) {
		this.cartInfo = cartInfo;
	}

	@Override
	protected final void setSeatInfo(SeatInfo seatInfo) {
		this.seatInfo = seatInfo;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Stores the chosen thumbnail path, then asks for the password. The confirm callback
		// passes itself back in, so every failed save can be retried with a fresh password prompt
		// for as long as the user keeps choosing retry.
		if (requestCode == 1001 && resultCode == RESULT_OK) {
			imagePath = data.getStringExtra("intent_image_thumbnail_path");
			verifyThenSave(user.userName, user.email, new ConfirmCallback() {
				@Override
				public void onConfirmed() {
					verifyThenSave(user.userName, user.email, this);
				}
			});
		}
		if(requestCode == 1043 && resultCode == RESULT_OK) {
			// The payment screen may have changed the stored card, so the user object is rebuilt
			// from this context and the card button is redrawn from it.
			user = new User(this);
			if (User.isLoggedIn(this) && user.creditCard != null && user.creditCard.length() > 0) {
				((Button)findViewById(R.id.btn_add_card)).setText(user.creditCard);
				((Button)findViewById(R.id.btn_add_card)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.credit_card, 0, 0, 0);
			} else {
				((Button)findViewById(R.id.btn_add_card)).setText(R.string.add_new);
				((Button)findViewById(R.id.btn_add_card)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.plus_user_info, 0, 0, 0);
			}
		}
		// Called after the checks for this activity's two request codes, so the base class still
		// sees every result.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(0, 0); 
	}

	/**
	 * Retry hook for saveProfile. When it is given, a failed save calls it instead of re-sending
	 * the same arguments.
	 */
	public interface ConfirmCallback {
		void onConfirmed();
	}

	@Override
	public final void closeCart() {
		if (menuHolder.slidingMenu.c()) {
			menuHolder.slidingMenu.a();
		}
	}
}
