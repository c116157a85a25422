/*
 * Hosts the top level of the FAQ screens: on creation it sets the screen title and puts a new
 * FaqCategoriesFragment into the content frame.
 */
package com.bridania.master.social.faq;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;

/**
 * Activity holding the FaqCategoriesFragment.
 */
public class FaqActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(getString(R.string.AP_SOCIAL_TITLE_FAQ));

        // Uses replace rather than add, so any fragment already in content_frame is swapped out
        // instead of stacked beneath the new one.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.content_frame, Fragment.instantiate(this, FaqCategoriesFragment.class.getName()));
        ft.commit();
    }
}
