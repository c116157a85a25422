/*
 * Turns a list of friends' shared schedules into list rows. Each row shows the friend's profile
 * picture, the friend's name and how many of that friend's scheduled events are also in the
 * adapter's eventIds. getView reuses rows through a FriendViewHolder kept in each row's tag, and
 * gets each Schedule by indexing data.schedules, which getItem also delegates to. Names come from
 * findFriend, which searches data.friends. The eventIds list is stored by reference and read on
 * every bind, so counts follow whatever the list holds when a row is drawn.
 */
package com.bridania.master.lineup.schedule.v2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.adapter.ListBaseAdapter;
import com.bridania.master.facebook.sharing.FacebookFriend;
import com.bridania.master.sharing.Schedule;
import com.bridania.master.util.ImageLoader;

import java.util.List;

public final class FriendsScheduleAdapter extends ListBaseAdapter {

	// ==========================================================================
    // | INNER CLASS
    // ==========================================================================

    protected static final class FriendViewHolder {

        public ImageView image;
        public TextView nameView;
        public TextView eventCountView;

        public FriendViewHolder(View view) {

            image = (ImageView) view.findViewById(R.id.my_schedule_friends_item_img);
            nameView = (TextView) view.findViewById(R.id.my_schedule_friend_name);
            eventCountView = (TextView) view.findViewById(R.id.my_schedule_friend_events);
        }
    }

    // ==========================================================================
    // | PRIVATE FIELDS
    // ==========================================================================

    private FriendsScheduleSharingFragment.ScheduleData data;
    /**
     * Ids that each friend's schedule is counted against in getView.
     */
    protected List<Long> eventIds;

    // ==========================================================================
    // | OVERRIDES
    // ==========================================================================

    @Override
    public final Object getItem(int position) {
        return getSchedule(position);
    }

    // ==========================================================================
    // | CONSTRUCTORS
    // ==========================================================================

    public FriendsScheduleAdapter(FriendsScheduleSharingFragment.ScheduleData data_, List<Long> eventIds_) {
        data = data_;
        eventIds = eventIds_;
    }

    // ==========================================================================
    // | PUBLIC
    // ==========================================================================

    @Override
    public final int getCount() {
        int count = 0;

        try {
            // If data or data.schedules is null, the exception is swallowed and the count stays 0,
            // so the list shows no rows instead of crashing.
            count = data.schedules.size();

        } catch (Exception e) {

        }
        return count;
    }

    public final Schedule getSchedule(int position) {
        // No bounds check; position must be within data.schedules, as the list view guarantees for
        // positions below getCount.
        return data.schedules.get(position);
    }

    // ==========================================================================
    // | PUBLIC
    // ==========================================================================

    @Override
    public final long getItemId(int position) {
        return 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        FriendsScheduleAdapter.FriendViewHolder holder;

        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // Inflated without a parent, so the item layout's own root layout params are not
            // applied against the list.
            view = inflater.inflate(R.layout.my_schedule_share_friends_list_item, null);
            holder = new FriendsScheduleAdapter.FriendViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (FriendsScheduleAdapter.FriendViewHolder) view.getTag();
        }

        Schedule schedule = getSchedule(position);

        // Clearing the bitmap first keeps a recycled row from showing the previous friend's
        // picture while the new one loads.
        holder.image.setImageBitmap(null);
        String url = schedule.getProfileImageUrl(100, 100);
        ImageLoader.loadImageWithFallback(holder.image.getContext(),
                url,
                holder.image, R.drawable.list_view_default_ic);


        // A user id with no matching friend gives an empty name rather than null.
        FacebookFriend friend = findFriend(schedule.userId);
        String name = friend != null ? friend.name : "";
        holder.nameView.setText(name);

        int eventCount = 0;
        // Counts only the friend's events that are also in eventIds. For example, schedule ids [5,
        // 7, 9] against eventIds [7, 12] give a count of 1.
        for (Long eventId : schedule.eventIds) {
            if (eventIds.contains(eventId)) {
                eventCount++;
            }
        }
        // A count of exactly 1 uses the singular string and any other count, including 0, uses the
        // plural, so the example above reads "1" followed by a space and the singular text.
        String postFix = (eventCount == 1) ?
                " " + view.getContext().getString(R.string.schedule_share_event_scheduled) :
                " " + view.getContext().getString(R.string.schedule_share_events_scheduled);

        String eventCountStr = eventCount + postFix;

        holder.eventCountView.setText(eventCountStr);

        return view;
    }

    // ==========================================================================
    // | PUBLIC
    // ==========================================================================

    public final FacebookFriend findFriend(String userId) {

        FacebookFriend friend = null;
        // Linear scan that returns the first friend whose id equals userId, ignoring case, or null
        // if none matches.
        for (FacebookFriend facebookFriend : data.friends) {

            if (facebookFriend.id.equalsIgnoreCase(userId)) {
                friend = facebookFriend;
                break;
            }
        }
        return friend;
    }
}
