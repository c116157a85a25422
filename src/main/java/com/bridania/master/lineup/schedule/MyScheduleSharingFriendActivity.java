/*
 * Shows a friend's shared schedule. The friend is found by the share id passed in the launching
 * intent, and a header shows their picture, cover and name. Their chosen events are loaded, sorted
 * by start time and listed with day and time separators. All of this runs in onResume, so the list
 * and adapter are rebuilt every time the screen is shown again. Tapping an event looks up its
 * artist through ModelCore and opens the artist details on that event.
 */
package com.bridania.master.lineup.schedule;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.adapter.SectionedAdapter;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.facebook.sharing.FacebookFriend;
import com.bridania.master.facebook.sharing.FacebookShare;
import com.bridania.master.facebook.sharing.FacebookShareRepository;
import com.bridania.master.facebook.sharing.ScheduleShare;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.lineup.event.EventData;
import com.bridania.master.lineup.event.EventDaySeparatorFactory;
import com.bridania.master.lineup.event.TimeSeparatorFactory;
import com.bridania.master.model.Event;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.util.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MyScheduleSharingFriendActivity extends BaseActivity {

    static final String TAG = MyScheduleSharingFriendActivity.class.getSimpleName();

    private MyScheduleAdapter adapter = null;
    protected LayoutInflater inflater;
    protected String friendId;

    private ImageView profileImage;
    private ImageView coverImage;

    protected ListView eventsList;

    private ScheduleShare friend;

    private List<Long> friendEventIds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The launching intent must carry the friend's share id under "OPEN_FRIEND_BY_ID";
        // getExtras returns null when the intent has no extras.
        friendId = getIntent().getExtras().getString("OPEN_FRIEND_BY_ID");

        setContentView(R.layout.my_schedule_share_friend_activity);

        setDrawersEnabled(false);
    }

    @Override
    protected void onResume() {
        super.onResume();

        inflater = LayoutInflater.from(this);
        this.eventsList = (ListView) findViewById(R.id.my_schedule_share_friend_events_list);

        // Get the friend info object
        for (ScheduleShare e1 : FacebookShareRepository.loadSchedules() ) {
            if(friendId.equals(e1.shareId)) {
                friend = e1;
            }
        }


        FacebookShare share = friend;
        final ListView eventsList= this.eventsList;

        LinearLayout headerView = (LinearLayout) inflater.inflate(R.layout.my_schedule_share_me_header, null);
        LinearLayout friendsBtnHolder = (LinearLayout) headerView.findViewById(R.id.my_schedule_friends_btn_holder);
        // The header layout for the user's own schedule is reused here with its friends button
        // hidden.
        friendsBtnHolder.setVisibility(View.GONE);

        FacebookFriend friend = share.toFacebookFriend();
        // The profile picture is requested at 172 by 172.
        String profileImgUrl = friend.getPictureUrl(172, 172);

        profileImage = (ImageView) headerView.findViewById(R.id.my_schedule_me_profile_img);

        ImageLoader.loadImage(profileImage.getContext(), profileImgUrl, profileImage);

        String coverImgUrl = friend.cover;
        coverImage = (ImageView) headerView.findViewById(R.id.my_schedule_me_cover_img);
        ImageLoader.loadImage(coverImage.getContext(), coverImgUrl, coverImage);

        ((TextView) headerView.findViewById(R.id.my_schedule_me_name)).setText(friend.name);

        // onResume runs again each time the screen returns, and without this check every pass
        // would add another header above the list.
        if (eventsList.getHeaderViewsCount() == 0) {
            eventsList.addHeaderView(headerView, null, false);
        }

        ScheduleShare scheduleShare = this.friend;
        Database database = DatabaseManager.getActiveAppDatabase();
        List<Long> eventIds = scheduleShare.eventIds;
        friendEventIds = eventIds;

        // Builds the EventData from which the adapter reads both the events and their artists.
        EventData data = EventData.load(eventIds, database, true);
        Collections.sort(data.events, new Comparator<Event>() {
            @Override
            public final int compare(Event lhs, Event rhs) {
                // Sorts by start time ascending using the difference cast to int. For example,
                // starts of 100 and 40 give 60, so the event starting at 40 comes first.
                return (int) (lhs.getStartTime() - rhs.getStartTime());
            }
        });

        adapter = new MyScheduleAdapter(this, data);

        eventsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                long artistId;

                // Any failure while fetching the event, including a null model whose getArtistId
                // call throws, is logged, and the tap then does nothing.
                try {
                    try {
                        artistId = ((Event) ModelCore.getInstance().getModel(Model.ModelType.EVENT, id, true)).getArtistId();
                    } catch( Exception ex ) {
                        Log.e(TAG, "Null model returned", ex);
                        return;
                    }
                } catch (NullPointerException e) {
                    return;
                }

                // Opens the artist's details on the tapped event, which is identified by the row
                // id.
                Intent newIntent = ArtistDetailActivity.createSpecificEventIntent(
                        MyScheduleSharingFriendActivity.this.getApplicationContext(),
                        artistId,
                        id);


                MyScheduleSharingFriendActivity.this.startActivity(newIntent);
            }
        });


        MyScheduleAdapter adapter = this.adapter;
        List sectionFactories = new ArrayList<>();

        // Day separators are added before time separators, and SectionedAdapter receives the
        // factories in that order.
        EventDaySeparatorFactory sectionDayFactory = new EventDaySeparatorFactory(this);
        TimeSeparatorFactory timeSeparatorFactory = new TimeSeparatorFactory(this);

        sectionFactories.add(sectionDayFactory);
        sectionFactories.add(timeSeparatorFactory);

        SectionedAdapter sectionedAdapter = new SectionedAdapter(adapter, sectionFactories);

        eventsList.setAdapter(sectionedAdapter);
    }
}
