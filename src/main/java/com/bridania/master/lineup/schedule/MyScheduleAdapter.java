/*
 * Binds scheduled events to rows. Each row shows the artist's name and image, the stage, a like
 * count coloured by whether the user liked the artist, and how many friends attend. Data comes
 * from an EventData holding the events in list order and a map of artists by id. Stage names and
 * attending friends are looked up on each bind. Friend avatars appear only when showFriends is
 * set, which the constructor leaves false.
 */
package com.bridania.master.lineup.schedule;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.adapter.ListBaseAdapter;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.facebook.sharing.FacebookFriend;
import com.bridania.master.facebook.sharing.FacebookShareRepository;
import com.bridania.master.lineup.event.EventData;
import com.bridania.master.model.Artist;
import com.bridania.master.model.DatabaseQueries;
import com.bridania.master.model.Event;
import com.bridania.master.saves.ArtistLike;
import com.bridania.master.util.ImageLoader;

import java.util.List;

public class MyScheduleAdapter extends ListBaseAdapter {

    private static final String TAG = MyScheduleAdapter.class.getSimpleName();
    /**
     * Supplies the rows: events gives their order and count, and artistsById resolves each event's
     * artist.
     */
    protected final EventData friendSharing;
    protected boolean showFriends;
    protected final LayoutInflater inflater;
    /**
     * The application context, used here only to read colours.
     */
    protected final Context context;
    protected Database database;

    protected static final class ScheduleViewHolder {
        public final ImageView image;
        public final TextView nameView;
        public final TextView stageView;
        public final TextView likesView;
        public final View likesIcon;
        public final TextView friendsView;
        public final View friendsIcon;
        public final LinearLayout friendsHolder;

        public ScheduleViewHolder(View root) {
            image = (ImageView) root.findViewById(R.id.my_schedule_item_img);
            nameView = (TextView) root.findViewById(R.id.my_schedule_item_name);
            stageView = (TextView) root.findViewById(R.id.event_list_item_stage);
            likesView = (TextView) root.findViewById(R.id.my_schedule_likes_txt);
            likesIcon = root.findViewById(R.id.my_schedule_item_likes_img);
            friendsView = (TextView) root.findViewById(R.id.my_schedule_friends_txt);
            friendsIcon = root.findViewById(R.id.my_schedule_item_friends_img);
            friendsHolder = (LinearLayout) root.findViewById(R.id.my_schedule_item_friend_img_holder);
        }
    }

    @Override
    public Object getItem(int i) {
        return this.getEvent(i);
    }

    /**
     * Only the application context is stored; the passed context is used just to build the
     * inflater.
     */
    public MyScheduleAdapter(Context context,  EventData data) {
        this.context = context.getApplicationContext();
        inflater = LayoutInflater.from(context);
        this.showFriends = false;
        this.friendSharing = data;
    }

    @Override
    public int getCount() {
        return friendSharing.events.size();
    }

    private Event getEvent(int position) {
        return friendSharing.events.get(position);

    }

    /**
     * The row id is the event's item id, not its position.
     */
    @Override
    public long getItemId(int position) {
        return getEvent(position).getItemId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ScheduleViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.my_schedule_share_list_item, null);
            holder = new ScheduleViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ScheduleViewHolder) convertView.getTag();
        }

        Event event = friendSharing.events.get(position);
        // The artist is missing when it failed to load; the row then shows the event's title, no
        // likes and the default image.
        Artist artist = friendSharing.artistsById.get(event.getArtistId());

        // The active database is fetched again on every bind and kept in the field.
        database = DatabaseManager.getActiveAppDatabase();
        String stage = DatabaseQueries.getStageName(database, event.getStageId());

        holder.nameView.setText(artist != null ? artist.getLabel() : event.getEventTitle());
        holder.stageView.setText(stage);


        // Liked artists get the liked colour. When the artist is missing, the row gets the default
        // colour and a count of 0.
        int likeColor = artist != null && new ArtistLike(artist.getItemId()).isLiked ?
                context.getResources().getColor(R.color.lineup_list_item_liked)
                : context.getResources().getColor(R.color.day_pick_text);

        long likeCount = artist != null ? artist.getLikeScore() : 0;
        holder.likesView.setText(String.valueOf(likeCount));
        holder.likesView.setTextColor(likeColor);

        // The friend count is shown even when it is zero; only the avatar row depends on
        // showFriends.
        List<FacebookFriend> friends = FacebookShareRepository.findFriendsAttending(Long.valueOf(event.getItemId()));
        holder.friendsView.setText("" + friends.size());

        if (friends.size() != 0 && showFriends) {
            int numFriends = friends.size();
            // Each avatar slot below the friend count loads a 36 by 36 picture, and later slots
            // are hidden. For example, 2 friends in 4 slots fill slots 0 and 1 and hide slots 2
            // and 3. Friends beyond the number of slots get no avatar.
            for (int i = 0; i < holder.friendsHolder.getChildCount(); i++) {
                ImageView iv = (ImageView) holder.friendsHolder.getChildAt(i);
                if (i < numFriends) {
                    String s = friends.get(i).getPictureUrl(36, 36);

                    ImageLoader.loadImage(iv.getContext(), s, iv);
                } else {
                    iv.setVisibility(View.GONE);
                }
            }
        } else {
            holder.friendsHolder.setVisibility(View.GONE);
        }

        // Resetting to the default icon first keeps a recycled row from showing another artist's
        // image before the new load finishes.
        holder.image.setImageResource(R.drawable.list_view_default_ic);
        String url = artist != null ? artist.listViewImage : null;
        ImageLoader.loadImage(holder.image.getContext(), url, holder.image);
        return convertView;
    }
}
