/*
 * Binds each event in an EventData to a list row. A row shows the artist's name, coloured by
 * whether the artist is scheduled, the stage name looked up in the active database and the
 * artist's like count when likes are enabled. It also shows thumbnails of the friends whose shared
 * schedules include the event. Rows are reused through an EventViewHolder stored in the view tag.
 * Per event, friendSchedules is narrowed by ScheduleSharing.getSchedulesForEvent, and the friend
 * count and images are filled from that subset.
 */
package com.bridania.master.lineup.schedule.v2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.adapter.ListBaseAdapter;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.lineup.event.EventData;
import com.bridania.master.model.Artist;
import com.bridania.master.model.DatabaseQueries;
import com.bridania.master.model.Event;
import com.bridania.master.saves.ArtistLike;
import com.bridania.master.sharing.Schedule;
import com.bridania.master.sharing.ScheduleSharing;
import com.bridania.master.theme.ThemeColors;
import com.bridania.master.util.ImageLoader;

import java.util.List;

public class MyScheduleEventAdapter extends ListBaseAdapter {

	// ==========================================================================
    // | INNER CLASS
    // ==========================================================================


    protected static final class EventViewHolder {

        public final ImageView image;
        public final TextView nameView;
        public final TextView stageView;

        public final TextView likesCountView;
        public final View likesIcon;
        public final View likesHolder;
        public final TextView friendsCountView;
        public final View friendsIcon;
        /**
         * Its children are used as a fixed pool of friend thumbnails and are cast to ImageView, so
         * every child in the layout must be an ImageView.
         */
        public final LinearLayout friendImagesHolder;

        // ==========================================================================
        // | CONSTRUCTOR
        // ==========================================================================

        public EventViewHolder(View view) {

            image = (ImageView) view.findViewById(R.id.my_schedule_item_img);
            nameView = (TextView) view.findViewById(R.id.my_schedule_item_name);
            stageView = (TextView) view.findViewById(R.id.event_list_item_stage);

            likesCountView = (TextView) view.findViewById(R.id.my_schedule_likes_txt);
            likesIcon = view.findViewById(R.id.my_schedule_item_likes_img);
            likesHolder = view.findViewById(R.id.my_schedule_item_likes_num_holder);
            friendsCountView = (TextView) view.findViewById(R.id.my_schedule_friends_txt);
            friendsIcon = view.findViewById(R.id.my_schedule_item_friends_img);
            friendImagesHolder = (LinearLayout) view.findViewById(R.id.my_schedule_item_friend_img_holder);

        }
    }

    // ==========================================================================
    // | STATIC
    // ==========================================================================

    private static final String TAG = MyScheduleEventAdapter.class.getSimpleName();

    // ==========================================================================
    // | PRIVATE
    // ==========================================================================

    protected Database                          database;
    protected final Context                     context;
    protected final LayoutInflater              inflater;
    protected final EventData                   events;
    private List<Schedule> friendSchedules;

    // ==========================================================================
    // | OVERRIDES
    // ==========================================================================

    @Override
    public Object getItem(int position) {
        return getEvent(position);
    }

    // ==========================================================================
    // | CONSTRUCTORS
    // ==========================================================================

    public MyScheduleEventAdapter(Context context, EventData eventData, List<Schedule> schedules) {
        // Keeping the application context means the adapter does not hold a reference to whatever
        // context was passed in. The inflater is still built from the passed context.
        this.context = context.getApplicationContext();
        this.inflater = LayoutInflater.from(context);
        this.events = eventData;
        this.friendSchedules = schedules;
    }

    // ==========================================================================
    // | PUBLIC
    // ==========================================================================

    @Override
    public int getCount() {
        // Row count is the size of the loaded events list; events must be non-null.
        return events.events.size();
    }

    private Event getEvent(int position) {
        return events.events.get(position);
    }

    // ==========================================================================
    // | PUBLIC
    // ==========================================================================

    @Override
    public long getItemId(int position) {
        // The id comes from the event itself rather than the position, so the same event keeps its
        // id if rows move.
        return getEvent(position).getItemId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        MyScheduleEventAdapter.EventViewHolder holder;

        if (view == null) {
            view = inflater.inflate(R.layout.my_schedule_share_list_item, null);
            holder = new MyScheduleEventAdapter.EventViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (MyScheduleEventAdapter.EventViewHolder) view.getTag();
        }

        Event event = events.events.get(position);
        // The artist must be present in artistsById for every event, since it is dereferenced
        // below without a check.
        Artist artist = events.artistsById.get(event.getArtistId());


        ScheduleSharing.getInstance();
        // Subset of the friends' schedules whose events include this event. It may be null or
        // empty, and both are handled below.
        List<Schedule> friends = ScheduleSharing.getSchedulesForEvent(event.getItemId(), friendSchedules);

        // The active app database is fetched again on every bind and kept in the field for the
        // stage lookup.
        database = DatabaseManager.getActiveAppDatabase();

        String stageName = DatabaseQueries.getStageName(database, event.getStageId());
        holder.nameView.setText(artist.getLabel());
        // Scheduled artists take the theme's action bar colour, and the rest take the
        // not-scheduled colour.
        holder.nameView.setTextColor(artist.isScheduled() ? ThemeColors.getActionBarColor(context) : context.getResources().getColor(R.color.lineup_list_item_not_scheduled));
        holder.stageView.setText(stageName);

        // Liked state is read by building an ArtistLike for this artist id, and it decides only
        // the colour of the like count.
        boolean isLiked = new ArtistLike(artist.getItemId()).isLiked;
        int likedColor = isLiked ? context.getResources().getColor(R.color.lineup_list_item_liked) : context.getResources().getColor(R.color.day_pick_text);

        // The account preference decides whether the like count is filled in or its holder is
        // hidden.
        if (PrefsRegistry.getAccountPrefs().isArtistLikesEnabled()) {
            long likeCount = artist.getLikeScore();
            holder.likesCountView.setText(String.valueOf(likeCount));
            holder.likesCountView.setTextColor(likedColor);
        } else {
            holder.likesHolder.setVisibility(View.GONE);
        }

        // With no matching friends, the thumbnail strip is hidden and the count reads "0".
        if (friends != null && friends.size() != 0) {
            holder.friendImagesHolder.setVisibility(View.VISIBLE);
            holder.friendsCountView.setText("" + friends.size());

            int numFriends = friends.size();
            // Walks the fixed pool of image children and shows one per friend in order. For
            // example, with 5 children and 2 friends, children 0 and 1 load pictures and 2 to 4
            // are hidden. With 7 friends, all 5 show while the count text reads 7.
            for (int i = 0; i < holder.friendImagesHolder.getChildCount(); i++) {

                ImageView profile = (ImageView) holder.friendImagesHolder.getChildAt(i);

                if (i >= numFriends) {
                    profile.setVisibility(View.GONE);
                } else {
                    profile.setVisibility(View.VISIBLE);
                    Schedule schedule = friends.get(i);
                    // Friend thumbnails request a 36 by 36 profile image.
                    String url = schedule.getProfileImageUrl(36, 36);

                    ImageLoader.loadImage(profile.getContext(), url, profile);

                }
            }
        } else {

            holder.friendImagesHolder.setVisibility(View.GONE);
            holder.friendsCountView.setText("0");
        }


        // The default icon is set before the load so a recycled row does not show the previous
        // artist's image while the new one arrives.
        holder.image.setImageResource(R.drawable.list_view_default_ic);
        String url = artist.listViewImage;
        ImageLoader.loadImage(holder.image.getContext(), url, holder.image);

        return view;
    }

}
