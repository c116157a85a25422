/*
 * Hosts the ticket login screen by inflating a layout and placing a new AxsLoginFragment in its
 * container.
 */
package com.bridania.master.axs;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;

public class AxsLandingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.axs_activity_layout);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // A fresh fragment replaces whatever the container holds on every onCreate, including
        // after recreation.
        ft.replace(R.id.container, new AxsLoginFragment());
        ft.commit();
    }
}
