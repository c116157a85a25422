/*
 * Lets an onboarding step tell its host it is finished.
 */
package com.bridania.master.onboarding;

public interface SetupCallback {

    void onSetupComplete();

}
