/*
 * Hosts the review screen for one event: it loads the event named by the required event_id extra
 * and shows it in an EventReviewFragment. As that fragment's listener, it checks on a write-review
 * click whether the event has started yet, and opens the review dialog only once it has.
 */
package com.bridania.master.lineup.event;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.model.Event;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.retail.ReviewDialogFragment;
import com.bridania.master.util.BundleUtils;
import com.bridania.master.util.TimeUtils;

public class EventReviewActivity extends BaseActivity implements
        EventReviewFragment.OnWriteReviewListener {
    private Event event;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setDrawersEnabled(false);

        // The cast assumes the event_id extra holds a Long.
        long eventId = (Long) BundleUtils.getRequired("event_id", getIntent().getExtras());

        try {
            ModelCore modelCore = ModelCore.getInstance();
            event = (Event) modelCore.getModel(Model.ModelType.EVENT, eventId, true);
        } catch (Exception e) {
            e.printStackTrace();
            // If the event can't be loaded, the screen closes and no fragment is shown.
            finish();
            return;
        }

        // A fragment restored after recreation has lost its event, so it is replaced at once
        // rather than a second one added.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        ft.replace(R.id.content_frame, EventReviewFragment.newInstance(event));

        // commitNow applies the replace synchronously, before onCreate returns.
        ft.commitNow();
    }

    @Override
    public void onClickWriteReview(Event event, long eventId) {
        long now = TimeUtils.getUserTime();
        long startTime = event.getAbsoluteStartTime();

        if (now < startTime) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setMessage(R.string.artist_detail_come_back_review);
            builder.setPositiveButton(getString(R.string.camera_ok), null);

            builder.show();
        } else if (this.event != null) {
            ReviewDialogFragment.newInstance(this.event).show(getSupportFragmentManager(), "review_dialog");
        }
    }
}
