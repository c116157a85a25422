/*
 * Static helpers that build and show the app's dialogs and route the user's choice back through
 * listeners or the small callback interfaces declared here. Simple alerts use AlertDialog
 * builders, while the drink-limit, message, edit and password dialogs load custom layouts into a
 * Dialog and wire their buttons by view id. The phone flow starts in requestCustomerPhone, which
 * takes a number from storage, the host or the SIM, then opens showPhoneInputDialog; both its OK
 * and its cancel end in MobileCallback. Texts and button colors come from the SessionManager
 * singleton.
 */
package com.valtetro.android.card;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valtetro.android.AppUtils;
import com.valtetro.android.R;
import com.valtetro.android.SessionManager;
import com.valtetro.android.data.CartInfo;
import com.valtetro.android.data.SeatInfo;
import com.valtetro.android.data.Counter;

public final class DialogUtils {
	
	/**
	 * Show a warning dialog
	 * 
	 * @param context
	 * @param okListener
	 */
	public static void showWarningDialog(final Context context, final DialogInterface.OnClickListener okListener) {
	    // Uses the support-library builder, and the message text comes from the session's
	    // settings. OK runs okListener, while Cancel only cancels the dialog.
	    new android.support.v7.app.AlertDialog.Builder(context)
        .setTitle(R.string.warning)
        .setMessage(SessionManager.getInstance( context).instance.alcoholLimitReachedDialogText)
        .setPositiveButton(R.string.okay, okListener)
        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        })
        .show();
	}
	
	/**
	 * Show Drink Limit Info Dialog
	 * 
	 * @param context
	 */

	public static void showDrinkLimitDialog( Context context, Counter counter, CartInfo cartInfo) {

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Full width, wrapping height. FEATURE_NO_TITLE is requested before the content is set, as
        // Dialog requires.
        dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        dialog.setContentView(R.layout.dialog_drink_limit_reached);

        // Check against drink limit
        boolean isEventLimitReached = false;
        // Both flags stay false when counter.alcohol is null, and then the layout's own title and
        // message are shown unchanged.
        boolean isCartLimitReached  = false;
        
        // rate and count act as switches: only the value 1 turns on the per-event check
        // (threshold) or the per-cart check (limit), and both can be on at once.
        if (counter.alcohol != null) {
            
            // Check against per event limit
            if ( counter.alcohol.rate == 1 ) {
                isEventLimitReached =  AppUtils.isPerEventDrinkLimitReached(context, counter.alcohol.threshold, cartInfo.countAlcoholicItems());
            }
            
            // Check against per cart limit
            if ( counter.alcohol.count == 1) {
                // AppUtils.isAtLeast compares the per-order limit with the cart's count of
                // alcoholic items.
                isCartLimitReached = AppUtils.isAtLeast(counter.alcohol.limit, cartInfo.countAlcoholicItems());
            }
        }
        
        // The per-cart message wins when both limits are hit. If neither is hit, no text is
        // changed.
        if ( isCartLimitReached ) {

            String message = SessionManager.getInstance(context).instance.alcoholPerOrderLimitReachedDialogText;
            
            // Session texts use "%@" as the placeholder, so it becomes "%d" for String.format. For
            // example, "Max %@ drinks per order" with limit 4 reads "Max 4 drinks per order", and
            // the title reads "4 Drink Limit Hit".
            message = message.replace("%@", "%d");
            
            ((TextView) dialog.findViewById(R.id.title)).setText(String.format("%d Drink Limit Hit", counter.alcohol.limit));
            ((TextView) dialog.findViewById(R.id.msg)).setText(  String.format(message, counter.alcohol.limit));
           
        } else if ( isEventLimitReached ) {
            
            String message = SessionManager.getInstance(context).instance.alcoholPerEventLimitReachedDialogText;

            // Same placeholder rewrite, filled with threshold instead of limit.
            message = message.replace("%@", "%d");
            
            ((TextView) dialog.findViewById(R.id.title)).setText(String.format("%d Drink Limit Hit", counter.alcohol.threshold));
            ((TextView) dialog.findViewById(R.id.msg)).setText(String.format(message, counter.alcohol.threshold));
        }

        // OK only dismisses; the dialog reports nothing back to the caller.
        dialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }
	
	/**
	 * Asks the user to confirm the seat the order goes to; "no" lets the user choose another seat.
	 */
	public static void showSeatConfirmation(final Context context, final SeatInfo seatInfo,
			final DialogInterface.OnClickListener confirmListener, final DialogInterface.OnClickListener changeListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.warning);
		// Level "Upper", section "101", row "C" and seat "12" show as "Upper / 101 / C / 12". A
		// null seatInfo shows an empty message.
		builder.setMessage(seatInfo != null ? seatInfo.levelName + " / " + seatInfo.sectionName + " / " + seatInfo.rowName + " / " + seatInfo.seatName : "");
		// Yes goes to confirmListener and No to changeListener. A null listener leaves that button
		// only closing the dialog.
		builder.setPositiveButton(R.string.yes, confirmListener);
		builder.setNegativeButton(R.string.no, changeListener);
		builder.show();
	}

	/**
	 * Show Message Info Dialog
	 * 
	 * @param context
	 */
	public static void showMessageDialog(final Context context, String title, String message) {
		
		/* No top title bar */
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Reuses the drink-limit layout for arbitrary text. Its OK button is restyled to a
		// transparent background with the configured button text color, and it only dismisses.
		dialog.setContentView(R.layout.dialog_drink_limit_reached);
		
		((Button) dialog.findViewById(R.id.btn_ok)).setBackgroundColor( context.getResources().getColor(android.R.color.transparent) );
		((Button) dialog.findViewById(R.id.btn_ok)).setTextColor( SessionManager.getInstance(context).settingsLoader.config.buttonTextColor );
		
		((TextView) dialog.findViewById(R.id.title)).setText(title);
		((TextView) dialog.findViewById(R.id.msg)).setText(message);
		
		dialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
		      }
		});
		
		dialog.show();	
	}
	
	/**
	 * Show Retry 
	 * 
	 * @param context
	 */
	public static void showRetryDialog(final Context context, String message, final DialogInterface.OnClickListener retryListener, final DialogInterface.OnCancelListener cancelListener) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder( context );
		builder.setTitle(R.string.error);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.retry, retryListener);
		// Cancel calls cancel(), which fires cancelListener below, so the button, the back key and
		// an outside touch all report the same way.
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.setOnCancelListener(cancelListener);
		
		builder.show();
	}	
	
	/**
	 * Show Error Dialog 
	 * 
	 * @param context
	 */
	public static void showErrorDialog(final Context context, String message, final DialogInterface.OnClickListener okListener ) {
		
		// Single OK button; pressing it runs okListener and the builder's button also closes the
		// dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder( context );
		builder.setTitle(R.string.error);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.okay, okListener);
		builder.show();
		
	}
	
	/**
	 * Show error message with an OK button
	 * 
	 * @param context
	 * @param message
	 */
	public static void showErrorAlert(final Context context, final String message) {
	
	    final AlertDialog.Builder builder = new AlertDialog.Builder( context );
	    builder.setTitle(R.string.error);
	    builder.setIcon(android.R.drawable.ic_dialog_alert);
	    builder.setMessage(message);
	    // The only button, labelled OK, sits in the negative slot and simply cancels.
	    builder.setNegativeButton(R.string.okay, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
	}
	
	/**
	 * Request a phone Number from User
	 * 
	 */
	
	public static void requestCustomerPhone(final Activity activity, final MobileCallback callback, final CheckoutHost host) {

        activity.getSharedPreferences("AppetizePrefs", Context.MODE_PRIVATE);
        // A non-empty stored mobile number is used first and skips both the permission check and
        // the host.
        String phoneFromPref = SessionManager.getInstance(activity).getContactDetail(activity, SessionManager.StoringType.UserMobileStoringType);

        String phoneNumber = null;
        if (phoneFromPref != null && phoneFromPref.length() != 0) {
            phoneNumber = phoneFromPref;
        } else {
            // Without READ_PHONE_STATE, the host is asked for a number asynchronously and the
            // dialog opens from its reply. With no host, nothing is shown and callback is never
            // called. The return keeps the dialog from opening twice.
            if ( android.support.v4.content.ContextCompat.checkSelfPermission((Context) activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED ) {
                if (host != null) {
                    host.requestPhone(new PhoneNumberCallback() {
                        @Override
                        public void onPhoneReceived(String phone) {
                            showPhoneInputDialog(activity, callback, phone);
                        }
                    });
                }
                return;
            } else {
                TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
                // With the permission granted, the SIM's line number is used. It may be null or
                // empty, which leaves the field blank.
                phoneNumber = telephonyManager.getLine1Number();
            }
        }

        showPhoneInputDialog(activity, callback, phoneNumber);
	
	}

    /**
     * Show Dialog for Confirmation/Edit of users mobile/phone number
     *
     * @param context
     *            Context
     * @param callback
     *            Callback
     * @param phoneNumber
     *            Phone
     */
	static void showPhoneInputDialog(final Activity context, final MobileCallback callback, String phoneNumber) {
        String message = context.getResources().getString(R.string.customer_phone_number_at_checkout_ask);
        // Adapts the dialog's confirmation to MobileCallback, passing the typed text through
        // unchanged.
        PhoneInputDialog.PhoneInputCallback phoneCallback = new PhoneInputDialog.PhoneInputCallback() {
            @Override
            public void onPhoneConfirmed(String mobile) {
                callback.onPhoneEntered( mobile );
            }
        };
        // Any cancel reports an empty string, so callers must treat "" as declined.
        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                callback.onPhoneEntered( "" );
            }
        };

        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with no parent because AlertDialog attaches the view through setView.
        View view = inflater.inflate(R.layout.phone_dialog, null);
        dialog.setIcon(android.R.drawable.ic_dialog_alert);

        final EditText phoneFeld = (EditText) view.findViewById(R.id.phone_edit_text);
        phoneFeld.setInputType(InputType.TYPE_CLASS_PHONE);

        // Prefills the field so the user only has to confirm or edit; a null number gives an empty
        // field.
        phoneFeld.setText(phoneNumber);

        TextView dialogMessage = (TextView) view.findViewById(R.id.dialog_message);
        dialogMessage.setText(message);

        dialog.setView(view);

        // Ok Button
        dialog.setPositiveButton(R.string.okay, new PhoneConfirmListener(phoneCallback, phoneFeld));
        // Cancel goes through cancel(), so it reaches cancelListener above and reports "". OK
        // reads the field through PhoneConfirmListener.
        dialog.setNegativeButton(R.string.cancel, new CancelClickListener());
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
    }

	/**
	 * Show CreditCard Dialog
	 * 
	 */
	public static void showUseSavedCardDialog(Context context, String cardToken, final CheckoutCallback callback) {

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
		
		dialogBuilder.setTitle(R.string.use_saved_title);
		
		// The card token fills the string resource's format argument.
		String message = context.getString(R.string.use_saved_card, cardToken);
		
		dialogBuilder.setMessage(message);
		// Yes calls onPositive and No calls onNegative. Leaving by the back key or an outside
		// touch calls neither.
		dialogBuilder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

          @Override
          public void onClick(DialogInterface dialog, int which) {
             callback.onPositive();
          }
		});

		dialogBuilder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			    callback.onNegative();
			}
		});
		
		dialogBuilder.show();
	}
	
	/**
	 * Show Edit Dialog
	 * 
	 */
	public static void showEditDialog(final Context context, String title, 
	        String msg, String btnText, int inputType, String txt, final EditDialogCallback callback) {
	    
		// Custom edit dialog with an animation theme. txt prefills the field, msg becomes its hint
		// and inputType sets the keyboard.
		final Dialog dialog = new Dialog(context, R.style.DialogAnimTheme);
		dialog.setContentView(R.layout.edit_dialog);
		
		((TextView) dialog.findViewById(R.id.title)).setText(title);
		
		// Set Text
		((EditText) dialog.findViewById(R.id.edit_value)).setText(txt);
		
		((EditText) dialog.findViewById(R.id.edit_value)).setHint(msg);
		((EditText) dialog.findViewById(R.id.edit_value)).setInputType(inputType);
		
		((EditText) dialog.findViewById(R.id.edit_value)).addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			// The text set above is applied before this watcher is attached, so the save button
			// keeps its layout state until the first edit. After that it is enabled only while the
			// field is non-empty.
			@Override
			public void afterTextChanged(Editable s) {
				
				String txt = null;
				
				if (s != null) {
					txt = s.toString();
				}
				
				if (txt != null && txt.length() > 0) {
					((Button) dialog.findViewById(R.id.btn_save)).setEnabled(true);
				} else {
					((Button) dialog.findViewById(R.id.btn_save)).setEnabled(false);
				}
			}
		});
		
		((Button) dialog.findViewById(R.id.btn_save)).setText(btnText);
		// Applies the themed background before the configured text color.
		AppUtils.setViewThemeBackground((Button) dialog.findViewById(R.id.btn_save), context);
		((Button) dialog.findViewById(R.id.btn_save)).setTextColor(SessionManager.getInstance(context).settingsLoader.config.buttonTextColor);
		
		dialog.findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                // Save hands over the dialog without dismissing it, so onSave must close it once
                // the value is accepted.
                String text = ((EditText) dialog.findViewById(R.id.edit_value)).getText().toString();
				callback.onSave(dialog, text);
			}
		});
		
		// Back closes the dialog without calling onSave.
		dialog.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	
		dialog.show();
	}
	
	/**
	 * Receives the dialog and the field's text on save; closing the dialog is left to it.
	 */
	public interface EditDialogCallback {
	    public abstract void onSave(Dialog dialog, String newValue);
	}
	
	public interface CheckoutCallback {
	    public abstract void onPositive();
	    public abstract void onNegative();
	}

    /**
     * Asked for a number when READ_PHONE_STATE is missing. Calling the given PhoneNumberCallback
     * resumes the flow by opening the phone dialog.
     */
    public interface CheckoutHost {
        void requestPhone(PhoneNumberCallback callback);
    }

	/**
	 * Gets the confirmed number, or an empty string when the phone dialog is cancelled.
	 */
	public interface MobileCallback {
	    public abstract void onPhoneEntered(String mobileNumber);
	}

    public interface PhoneNumberCallback {
        void onPhoneReceived(final String phoneNumber);
    }
	
	/**
	 * Callback for Password change
	 * 
	 */
	public interface ChangePasswordCallback {
	    /**
	     * Called from ChangePasswordClickListener while the dialog is still open.
	     */
	    public abstract void onChangePassword(Dialog dialog, String oldPassword, String newPassword);
	}
	
	/**
	 * Show Password Dialog
	 * 
	 */
	public static void showPasswordDialog(final Context context, final PasswordCallback callback) {
		
		// Password prompt without a title bar. OK passes the typed text, possibly empty, to the
		// callback and then dismisses.
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.ask_password_dialog);
		
		dialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
	
				String password = ((EditText) dialog.findViewById(R.id.edit_password)).getText().toString();
	
				callback.onPasswordEntered(password);
				dialog.dismiss();
			}
		});
	
		// Cancel dismisses without calling the callback, so the caller is not told that the prompt
		// was abandoned.
		dialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		dialog.show();	
	}
	
	/**
	 * Callback for Password dialog
	 * 
	 */
	public interface PasswordCallback {
	    /**
	     * Called only from the OK button, before the dialog closes.
	     */
	    public abstract void onPasswordEntered(String password);
	}
}
