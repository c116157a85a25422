package com.belrelia.sdk.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.belrelia.sdk.ui.R;
import com.belrelia.sdk.ui.listeners.OnFormFieldChangeListener;
import com.belrelia.sdk.ui.utilities.FormValidator;

/**
 * The recipient of a ticket transfer: first and last name, email and an optional message. The
 * listener hears after each change whether the form is complete.
 */
public class ShareRecipientDetailsFragment extends Fragment {

    private EditText firstName;
    private EditText lastName;
    private EditText email;
    private EditText message;
    private OnFormFieldChangeListener onChangeListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_share_recipient_details, container, false);
        firstName = (EditText) view.findViewById(R.id.txtFirstName);
        lastName = (EditText) view.findViewById(R.id.txtLastName);
        email = (EditText) view.findViewById(R.id.txtEmailAddress);
        message = (EditText) view.findViewById(R.id.txtMessage);
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (onChangeListener != null) onChangeListener.onFieldChange(isComplete());
            }
        };
        firstName.addTextChangedListener(watcher);
        lastName.addTextChangedListener(watcher);
        email.addTextChangedListener(watcher);
        return view;
    }

    public void setOnChangeListener(OnFormFieldChangeListener listener) {
        this.onChangeListener = listener;
    }

    public String getFirstName() {
        return firstName.getText().toString().trim();
    }

    public String getLastName() {
        return lastName.getText().toString().trim();
    }

    public String getEmail() {
        return email.getText().toString().trim();
    }

    public String getMessage() {
        return message.getText().toString().trim();
    }

    private boolean isComplete() {
        return !getFirstName().isEmpty() && !getLastName().isEmpty() && FormValidator.isValidEmail(getEmail());
    }

    /** Marks the fields in error; true when the form can be sent. */
    public boolean validateForm() {
        String required = getString(R.string.error_empty_field);
        if (getFirstName().isEmpty()) firstName.setError(required);
        if (getLastName().isEmpty()) lastName.setError(required);
        if (!FormValidator.isValidEmail(getEmail())) email.setError(getString(R.string.error_invalid_email));
        return isComplete();
    }
}
