package com.bridania.master.axs;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.bridania.master.AppResources;
import com.bridania.master.base.BaseActivity;

/**
 * Hosts the AXS login screen. The layout is set first so that the container id exists when the
 * fragment is placed into it.
 */
public class AxsLandingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(AppResources.Layout2.axs_activity_layout);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(AppResources.IdRes.container, new AxsLoginFragment());
        ft.commit();
    }
}
