/*
 * Shows the reviews of one event: its title and start date, a write-review entry and a list of
 * reviews read from the local database. When the view is created it starts DownloadReviewsTask for
 * the event. Once the task finishes, it asks ModelCore to load the key EVENT plus the event id,
 * with this fragment as the link. Through the ModelNodeLink callbacks, getParent reads and sorts
 * the stored reviews into a ReviewList kept in profile, and detachChild filters that list and puts
 * it into the ListView. The event lives only in a field set by newInstance, so the fragment
 * depends on its activity replacing it after recreation.
 */
package com.bridania.master.lineup.event;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.model.DatabaseQueries;
import com.bridania.master.model.Event;
import com.bridania.master.model.RecordInfo;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.cache.ModelNode;
import com.bridania.master.profile.ReviewAdapter;
import com.bridania.master.profile.ReviewList;
import com.bridania.master.util.AppUtils;

import java.util.Collections;
import java.util.Comparator;

public class EventReviewFragment extends BaseFragment implements ModelNode.ModelNodeLink {

    private Event event;
    private ReviewList profile;
    private OnWriteReviewListener writeReviewListener;
    private ListView listView;
    private ReviewAdapter adapter;

    /**
     * Throws on a null event. The arguments bundle stays empty; the event is held only in the
     * field.
     */
    public static EventReviewFragment newInstance (Event event) {

        EventReviewFragment fragment = new EventReviewFragment();

        if (event == null) {
            throw new NullPointerException("You must provide a non null event to initialize the EventReviewFragment");
        }

        Bundle args = new Bundle();
        fragment.event = event;
        fragment.setArguments(args);
        return fragment;
    }

    public interface OnWriteReviewListener {
        void onClickWriteReview(Event event, long eventId);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The host activity handles the write-review clicks that onClick forwards.
        this.writeReviewListener = getActivityAs(OnWriteReviewListener.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.profile_event_review_activity, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listView = (ListView) view.findViewById(R.id.event_review_list_view);

        TextView eventNameTextView =
                (TextView) view.findViewById(R.id.event_review_name);

        eventNameTextView.setText(event.getEventTitle());

        TextView eventDateTextView =
                (TextView) view.findViewById(R.id.event_review_date);

        eventDateTextView.setText(AppUtils.formatLongDate(event.getStartTime()));

        setClickListeners(new int[] {R.id.event_review_write_review_container});

        DownloadReviewsTask task = new DownloadReviewsTask(new DownloadReviewsTask.OnReviewsDownloadedListener() {
            @Override
            public void onReviewsDownloaded() {
                // Runs after the download whether it succeeded or not, so the list is built from
                // whatever the database holds.
                ModelCore.getInstance().loadAsync(Model.ModelType.EVENT.name() + event.getItemId(), EventReviewFragment.this);
            }
        });

        Long[] param = new Long[1];
        param[0] = event.getItemId();

        AppUtils.executeAsyncTask(task, param);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (profile != null) {
            // Rebuilds the adapter from the last loaded review list when the fragment returns to
            // the front.
            detachChild(profile);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.event_review_write_review_container) {
            writeReviewListener.onClickWriteReview(event, event.getItemId());
        } else {
            super.onClick(view);
        }
    }

    /**
     * Reads this event's stored reviews and orders them by timestamp, largest first. The
     * comparator returns obj2 minus obj1, so for obj1 = 100 and obj2 = 200 it returns 100 and puts
     * 200 ahead. The list is kept in profile for onResume.
     */
    @Override
    public final ModelNode getParent() {
        ReviewList profile = new ReviewList();
        Database db = DatabaseManager.getActiveAppDatabase();

        profile.reviews = DatabaseQueries.getEventReviews(db, event.getItemId());

        // newest first
        Collections.sort(profile.reviews, new Comparator() {
            @Override
            public final int compare(final Object obj1, final Object obj2) {
                return (int) (((RecordInfo) obj2).getTimestamp() - ((RecordInfo) obj1).getTimestamp());
            }
        });

        this.profile = profile;
        return this.profile;
    }

    @Override
    public final ModelNode attachChild(final ModelNode child) {
        // Returns the given child unchanged, null included.
        return (child == null) ? null : child;
    }

    @Override
    public final void detachChild(final ModelNode child) {

        // Without an activity the fragment is detached, and the list is left untouched.
        if (getActivity() == null) {
            return;
        }

        ReviewList list = (ReviewList) child;
        if (list != null && !list.reviews.isEmpty()) {

            // skip reviews with no text
            for (int i = 0; i < list.reviews.size(); i++) {
                if (TextUtils.isEmpty(list.reviews.get(i).getSubtitle())
                        || list.reviews.get(i).getSubtitle().equalsIgnoreCase("null")) {
                    // Removes from the very list it was handed, so profile loses these entries
                    // too. i is stepped back so the element shifted into slot i is checked next.
                    // The literal text "null" counts as empty as well.
                    list.reviews.remove(i);
                    i--;
                }
            }

            // An empty or null list keeps whatever adapter the ListView already has.
            adapter = new ReviewAdapter(list);
            listView.setAdapter(adapter);
        }
    }
}
