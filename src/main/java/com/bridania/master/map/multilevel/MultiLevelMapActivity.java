/*
 * Sets the map title and places a MultiLevelMapSelectorFragment in the content frame, replacing
 * whatever the frame held before.
 */
package com.bridania.master.map.multilevel;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;

public class MultiLevelMapActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.map_title);

        MultiLevelMapSelectorFragment selectorFragment = new MultiLevelMapSelectorFragment();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.content_frame, selectorFragment);
        fragmentTransaction.commit();
    }
}
