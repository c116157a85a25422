package com.bridania.master.lineup.partner;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;

/**
 * Screen that hosts a single PartnersFragment in the content frame and titles itself from the
 * partners string resource.
 */
public class PartnersActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setTitle(getString(R.string.partners_title));

        // The fragment is added only on first create; a recreated activity keeps the fragment
        // the manager restored.
        if (savedInstanceState != null) {
            return;
        }
        Fragment fragment = PartnersFragment.newInstance();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.content_frame, fragment);
        transaction.commit();
    }
}
