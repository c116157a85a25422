/*
 * Shows the contest screen that ContestRootFragment places after sign-up, with a continue button
 * visible only when isRegistrationOptional returns true. Subclasses can change that by overriding
 * it. The parent fragment is treated as its callback: onViewCreated passes getParentFragment to
 * onAttachFragment, which casts it to ContestCompletedCallback.
 */
package com.bridania.master.contest;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bridania.master.R;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.view.FestButton;

public class ContestCompletedFragment extends BaseFragment {

    private ContestCompletedCallback callback;

    @Override
    public void onAttachFragment(Fragment childFragment) {
        // Called from onViewCreated with the parent fragment. A parent that does not implement
        // ContestCompletedCallback fails here with a message naming it, and a null parent simply
        // casts to null.
        try {
            callback = (ContestCompletedCallback) childFragment;
        }
        catch (ClassCastException e) {
            throw new ClassCastException(childFragment.toString() + " must implement Callback");
        }
    }

    public static ContestCompletedFragment newInstance() {
        return new ContestCompletedFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.contest_completed, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // ContestRootFragment implements ContestCompletedCallback, so the cast succeeds when it is
        // the parent.
        onAttachFragment(getParentFragment());

        FestButton continueButton = (FestButton) getView().findViewById(R.id.registration_completed_continue_btn);
        { // configuration
            if (isRegistrationOptional()) {
                continueButton.setVisibility(View.VISIBLE);
            }
            else {
                // GONE rather than INVISIBLE also frees the button's space in the layout.
                continueButton.setVisibility(View.GONE);
            }

            continueButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ContestCompletedCallback completedCallback = callback;
                }
            });
        }
    }

    /** The continue button shows only when registering can be skipped; here it cannot. */
    protected boolean isRegistrationOptional() {
        return false;
    }

    @Override
    public void onClick(View v) { }

    public interface ContestCompletedCallback {
    }
}
