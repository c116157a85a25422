/*
 * Click handler for an email dialog. It reads the address typed into the field, shows a loading
 * dialog, and sends the address through the user API together with the stored email value and the
 * session's API token. The input dialog is dismissed right after the request starts, without
 * waiting for the reply. When the reply arrives, the loading dialog is closed and the JSON body
 * decides which alert is shown; on success the address is also saved as the user's contact email.
 */
package com.valtetro.android.card;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.valtetro.android.AppUtils;
import com.valtetro.android.SessionManager;
import com.valtetro.android.rest.ApiClient;
import com.valtetro.android.rest.ErrorMessageCallback;
import com.valtetro.android.adapters.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.client.Response;

public final class EmailConfirmListener implements View.OnClickListener {
    final EditText emailEditText;
    final Context context;
    final String email;
    final Dialog dialog;

    public EmailConfirmListener(EditText emailEditText, Context context, String email, Dialog dialog) {
        this.emailEditText = emailEditText;
        this.context = context;
        this.email = email;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {

        final String emailAddress = emailEditText.getText().toString();

        // Held in a final local so both response paths can close it, and each path first checks
        // that it is still showing.
        final Dialog progress = LoadingDialog.show(context, "Please wait.");

        ApiClient.getUserApi(context).sendEmail( email, emailAddress,
                                    SessionManager.getInstance(context).instance.apiToken, new ErrorMessageCallback() {
                @Override
                public void success(Object _void, Response response) {

                    if (progress != null && progress.isShowing()) {
                        progress.dismiss();
                    }

                    String message = null;
                    boolean success = false;

                    String messageJSON = AppUtils. readResponseBody(response);

                    // The body is read as {"success": true, "message": "..."} or {"success":
                    // false, "error": "..."}. A missing key or invalid JSON throws, the trace is
                    // printed, and message keeps whatever it already held, which is null if
                    // nothing was read.
                    try {
                        JSONObject json = new JSONObject(messageJSON);
                        success = json.getBoolean("success");
                        if (success) {
                            message = json.getString("message");

                            // Store contact detail
                            SessionManager.getInstance(context).storeContactDetail(context, SessionManager.StoringType.UserEmailStoringType, emailAddress);

                        } else {
                            message = json.getString("error");
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }

                    // Show message to user
                    DialogUtils.showErrorAlert(context, message);
                }

                @Override
                public void onApiError(String message) {
                    if (progress != null && progress.isShowing()) {
                        progress.dismiss();
                    }

                    DialogUtils.showErrorAlert(context, message);
                }
            });

        // Runs as soon as the request is queued, so the input dialog closes before any reply
        // arrives.
        dialog.dismiss();
    }
}
