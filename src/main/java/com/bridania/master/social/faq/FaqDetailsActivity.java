/*
 * Shows the level below the category list. The intent's screen extra picks either the question
 * list for a category (1) or the details of a single FAQ (2), and the id, title and screen extras
 * are all required. When a question in the list is picked, that FAQ is loaded and its details are
 * added on top, with the list hidden and the change put on the back stack so Back returns to the
 * list.
 */
package com.bridania.master.social.faq;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.config.GlobalPrefs;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.model.Faq;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.util.BundleUtils;
import com.debug.log.DebugLog;

/**
 * Activity holding either a FaqQuestionsFragment or a FaqDetailsFragment.
 */
public class FaqDetailsActivity extends BaseActivity implements FaqQuestionsFragment.OnQuestionSelectedListener {
    private static final String TAG = FaqDetailsActivity.class.getSimpleName();

    private Fragment contentFragment;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // All three extras are read through BundleUtils.getRequired and cast, so id must be stored
        // as a long and screen as an int, as startDetails in FaqCategoriesFragment does.
        final Bundle args = getIntent().getExtras();
        final long id       = (Long) BundleUtils.getRequired("id", new Bundle[]{args});
        final String title  = (String) BundleUtils.getRequired("title", new Bundle[]{args});
        final int screen    = (Integer) BundleUtils.getRequired("screen", new Bundle[]{args});

        DebugLog.log("FaqId: " + id);
        setTitle(title);
        switch (screen) {
            case 1:
                // On the question list the drawers stay enabled only in slide-in menu mode.
                if (PrefsRegistry.getConfig().getMenuMode() != GlobalPrefs.MenuMode.SLIDEIN) {
                    setDrawersEnabled(false);
                } else {
                    setDrawersEnabled(true);
                }
                contentFragment = FaqQuestionsFragment.newInstance(title, id);

                break;

            case 2:
                Faq faq;
                // If loading the FAQ throws, the error is logged and the activity finishes without
                // adding a fragment.
                try {
                    setDrawersEnabled(false);
                    faq = (Faq) ModelCore.getInstance().getModel(Model.ModelType.FAQ, id, true);
                } catch (Exception e) {
                    Log.e(TAG, "Null Faq model returned from id " + id, e);
                    finish();
                    return;
                }

                contentFragment = FaqDetailsFragment.newInstance(title, faq);

                break;

            default:
                throw new IllegalArgumentException("INTENT_SCREEN must be set to a valid value.");
        }

        // A fragment is added under TAG only when none with that tag exists yet; after recreation
        // the restored fragment is used, and the one just built above is left unused.
        final Fragment restored = getSupportFragmentManager().findFragmentByTag(TAG);
        if (restored != null) {
            contentFragment = restored;
        } else {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.content_frame, contentFragment, TAG);
            ft.commit();
        }
    }

    @Override
    public final void onQuestionSelected(final String title, final long questionId) {
        Faq faq;
        try {
            faq = (Faq) ModelCore.getInstance().getModel(Model.ModelType.FAQ, questionId, true);
        } catch (Exception e) {
            Log.e(TAG, "Null Faq model returned from id " + questionId, e);
            return;
        }

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Hiding rather than removing keeps the question list alive, and popping the back stack
        // shows it again.
        ft.hide(contentFragment);
        ft.add(R.id.content_frame, FaqDetailsFragment.newInstance(title, faq));
        ft.setBreadCrumbTitle((CharSequence) title);
        ft.addToBackStack((String) null);

        ft.commit();
    }
}
