/*
 * Finishes the Facebook sign-in started by TimelineSetupFragment. After the server accepts the
 * user, it fetches the share code. Only when both calls succeed does it mark the timeline as opted
 * in and enabled and report completion to the fragment's listener. Each error path dismisses the
 * progress dialog and shows the fragment's login error.
 */
package com.bridania.master.timeline;

import android.app.ProgressDialog;
import android.util.Log;

import com.bridania.master.api.ServerApi;
import com.bridania.master.config.PrefsRegistry;

final class FacebookSignInCallback implements ServerApi.SuccessErrorCallback {
    final ProgressDialog dialog;
    final TimelineSetupFragment fragment;

    FacebookSignInCallback(TimelineSetupFragment setupFragment, ProgressDialog progressDialog) {
        fragment = setupFragment;
        dialog = progressDialog;
    }

    @Override
    public void onSuccess() {
        // Nothing is fetched if the fragment is no longer attached to an activity.
        if (fragment.getActivity() != null) {
            ServerApi.fetchShareCode(fragment.getActivity(), new ServerApi.SuccessErrorCallback() {
                @Override
                public void onSuccess() {

                    // These prefs are set even if the fragment has detached by now; only the
                    // dismissal and the listener call below need it attached.
                    PrefsRegistry.getAccountPrefs().setTimelineOptedIn(true);
                    PrefsRegistry.getAccountPrefs().setTimelineEnabled(true);

                    if (fragment.getActivity() != null) {
                        dialog.dismiss();

                        fragment.listener.onOnboardingComplete();
                    }
                }

                @Override
                public void onError() {
                    dialog.dismiss();

                    fragment.showLoginError();
                }
            });

        }
    }

    @Override
    public void onError() {
        Log.e(TimelineSetupFragment.TAG, "ERROR SIGNING IN WITH FACEBOOK.");
        dialog.dismiss();

        fragment.showLoginError();
    }
}
