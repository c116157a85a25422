/*
 * Hosts a SecondaryTagFragment for one tag, with the tag's display name as title and the drawers
 * turned off. The tag id arrives as the "tag_id" intent extra, defaulting to 0, and is handed to
 * the fragment as its argument under the same key.
 */
package com.bridania.master.lineup.tagging;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.model.Tag;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;

public class SecondaryTagActivity extends BaseActivity {
    private SecondaryTagFragment fragment;
    private Long tagId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setDrawersEnabled(false);

        tagId = getIntent().getLongExtra("tag_id", 0);

        try {
            // Loads the tag through the shared model cache; any failure, including a missing tag,
            // is only printed and the activity keeps its default title.
            Tag tag = (Tag)ModelCore.getInstance().getModel(Model.ModelType.TAG, tagId, true);
            setTitle(tag.displayName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The fragment field is always null on a fresh onCreate, so a fragment restored after
        // recreation is looked up first and a new one is added only when none exists.
        if (getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof SecondaryTagFragment) {
            this.fragment = (SecondaryTagFragment) getSupportFragmentManager().findFragmentById(R.id.content_frame);
        }
        if (fragment == null) {
            this.fragment = SecondaryTagFragment.newInstance();
            Bundle args = new Bundle();
            // The fragment reads this key in its own onCreate, so it has to be set before the
            // transaction commits.
            args.putLong("tag_id", getIntent().getLongExtra("tag_id", 0));
            fragment.setArguments(args);

            if (fragment != null) {
                FragmentTransaction t = getSupportFragmentManager().beginTransaction();

                t.add(R.id.content_frame, fragment);
                t.commit();
            }
        }
    }
}
