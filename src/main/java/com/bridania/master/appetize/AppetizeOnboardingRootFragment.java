/*
 * Runs the onboarding flow inside this fragment's own child fragment manager instead of the
 * activity's, with R.id.root_frame as the container. onCreateView installs
 * AppetizeOnboardingFragment, which picks this fragment as its callback because it is the parent.
 * Login and signup requests first pop the current child entry, then check for Bluetooth LE. They
 * then push either the requested screen or the not-supported screen onto the child back stack.
 * Finishing signup swaps in card details. A successful login or a saved card only pops, returning
 * to the onboarding screen underneath.
 */
package com.bridania.master.appetize;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bridania.master.R;
import com.bridania.master.appetize.base.BaseAppetizeFragment;
import com.bridania.master.appetize.login.AppetizeLoginFragment;
import com.bridania.master.appetize.signup.AppetizeCardDetailFragment;
import com.bridania.master.appetize.signup.AppetizeSignupFragment;

public class AppetizeOnboardingRootFragment extends BaseAppetizeFragment implements AppetizeOnboardingFragment.OnboardingCallback,
        AppetizeLoginFragment.LoginCallback,
        AppetizeCardDetailFragment.Callback,
        AppetizeSignupFragment.Callback {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.appetize_onboarding_root_layout, container, false);

        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Committed without addToBackStack, so the onboarding screen is the base that every later
        // pop returns to.
        ft.replace(R.id.root_frame, new AppetizeOnboardingFragment());
        ft.commit();

        return rootView;
    }

    @Override
    public final void onSupportRequested() {
        final Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("plain/text");
        sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.appetize_support_email)});
        sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Launched through the host activity, since a fragment has no task of its own.
        getActivity().startActivity(sendIntent);
    }

    @Override
    public final void onLoginSucceeded() {
        // Pops the login screen pushed by onLoginRequested, which leaves the onboarding screen
        // showing.
        getChildFragmentManager().popBackStack();
    }

    @Override
    public final void onLoginRequested() {
        // Popping before pushing keeps at most one pushed screen. For example, onboarding to
        // signup to login pops signup and pushes login, so Back then returns to onboarding. When
        // the stack is empty, the pop does nothing.
        getChildFragmentManager().popBackStack();
        //	Check for the device's capability to support Bluetooth Low Energy
        final PackageManager pkgManager = getActivity().getPackageManager();
        // Applies the same Bluetooth LE check that AppetizeActivity makes at startup, here before
        // each login or signup screen.
        if (!pkgManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            showNotSupportedScreen();
        } else {
            FragmentManager manager = getChildFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.replace(R.id.root_frame, AppetizeLoginFragment.newInstance());
            transaction.addToBackStack((String) null);
            transaction.commit();
        }
    }

    @Override
    public final void onOnboardingSignupRequested() {
        getChildFragmentManager().popBackStack();
        //	Check for the device's capability to support Bluetooth Low Energy
        final PackageManager pkgManager = getActivity().getPackageManager();
        if (!pkgManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            showNotSupportedScreen();
        } else {
            FragmentManager manager = getChildFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.replace(R.id.root_frame, AppetizeSignupFragment.newInstance());
            transaction.addToBackStack((String) null);
            transaction.commit();
        }
    }

    /**
     * Pushed onto the back stack, so Back returns from the not-supported screen to onboarding.
     */
    private void showNotSupportedScreen() {
        FragmentManager manager = getChildFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.root_frame, AppetizeNotSupportedFragment.newInstance());
        transaction.addToBackStack((String) null);
        transaction.commit();
    }

    @Override
    public final void onSignupComplete() {
        // The signup entry is popped before card details are pushed, so Back from card details
        // skips the finished signup form.
        getChildFragmentManager().popBackStack();
        FragmentManager manager = getChildFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.root_frame, AppetizeCardDetailFragment.newInstance());
        transaction.addToBackStack((String) null);
        transaction.commit();
    }

    @Override
    public final void onSignupRequested() {
        // The login screen's signup link reuses the onboarding path, which also pops the login
        // entry first.
        onOnboardingSignupRequested();
    }

    @Override
    public final void onCardSaved() {
        // Pops the card detail entry pushed by onSignupComplete, returning to onboarding.
        getChildFragmentManager().popBackStack();
    }

}
