package com.bridania.master.contest;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;

/**
 * Hosts the contest registration flow in its content frame.
 */
public class ContestActivity extends BaseActivity implements ContestRootFragment.ContestRootCallback {

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setTitle(R.string.registration_title);

        // The root fragment is added on first create only; after a config change it is restored.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (bundle == null) {
            ContestRootFragment f = ContestRootFragment.newInstance();
            ft.add(R.id.content_frame, f);
        }
        ft.commit();
    }
}
