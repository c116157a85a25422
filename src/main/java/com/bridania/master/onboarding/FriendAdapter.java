/*
 * Binds each friend entry built by the sharing setup screen to a horizontal list card showing the
 * friend's name, picture and what they share. onCreateViewHolder inflates the card and caches its
 * four views in a FriendViewHolder. onBindViewHolder fills those views from the entry at that
 * position, combining the entry's flags with the app-wide location sharing switch.
 */
package com.bridania.master.onboarding;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.sharing.LocationSharing;
import com.bridania.master.util.ImageLoader;

import java.util.List;

public final class FriendAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<SharingSetupFragment.FriendEntry> friends;

    public FriendAdapter(Context context, List<SharingSetupFragment.FriendEntry> friends) {
        this.context = context;
        this.friends = friends;
    }

    @Override
    public final long getItemId(int position) {
        // The position doubles as the item id.
        return position;
    }

    @Override
    public final int getItemCount() {
        return friends.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FriendViewHolder friendViewHolder = (FriendViewHolder)holder;

        SharingSetupFragment.FriendEntry entry = friends.get(position);

        // Location counts only while the location feature is switched on, even if the entry says
        // the friend shares.
        boolean isLocationSharing = LocationSharing.isEnabled() && entry.isSharing;
        // A mutualCount of -1 marks a friend with no schedule sharing; zero or more is the number
        // of their shared events also in the local database.
        boolean isCalendarSharing = entry.mutualCount != -1;

        // With both, the event count goes on top and the location message below, so a count of 4
        // shows "4 Scheduled Events" over the location text; any entry with mutualCount -1 falls
        // to the last branch, which puts the location message on top.
        if (isCalendarSharing && isLocationSharing) {
            friendViewHolder.topText.setText(entry.mutualCount + " Scheduled Events");
            friendViewHolder.bottomText.setText(context.getString(R.string.onboarding_friend_is_sharing_location));
        } else if (isCalendarSharing) {
            friendViewHolder.topText.setText(entry.mutualCount + " Scheduled Events");
            friendViewHolder.bottomText.setText("");
        } else {
            friendViewHolder.topText.setText(context.getString(R.string.onboarding_friend_is_sharing_location));
            friendViewHolder.bottomText.setText("");
        }

        friendViewHolder.nameText.setText(entry.friend.name);
        // The picture is requested at 300 by 300 and loaded into the card's image view.
        ImageLoader.loadImage(friendViewHolder.image.getContext(), entry.friend.getPictureUrl(300, 300), friendViewHolder.image);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.onboarding_share_friend_item, parent, false);

        return new FriendViewHolder(itemView);
    }

    protected static final class FriendViewHolder extends RecyclerView.ViewHolder {

        protected ImageView image;
        protected TextView nameText;
        protected TextView topText;
        protected TextView bottomText;

        public FriendViewHolder(View itemView) {
            super(itemView);

            image = (ImageView) itemView.findViewById(R.id.onboarding_share_friend_img);
            nameText = (TextView) itemView.findViewById(R.id.onboarding_share_friend_fname);

            topText = (TextView) itemView.findViewById(R.id.onboarding_share_friend_text_top);
            bottomText = (TextView) itemView.findViewById(R.id.onboarding_share_friend_text_bottom);
        }

    }

}
