/*
 * Feeds the rows of the parking list: each row shows the model's name, its general location and a
 * fixed parking icon. The list fragment owns the ParkingListData; on search and on resume it swaps
 * the data field and calls notifyDataSetChanged. Rows are recycled through a holder kept in the
 * view's tag.
 */
package com.bridania.master.map.pro.parking.detail;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.adapter.ListBaseAdapter;
import com.bridania.master.model.Parking;

public final class ParkingListAdapter extends ListBaseAdapter {

    /**
     * Package-visible so ParkingListFragment can replace it directly; every count and lookup reads
     * its current list.
     */
    ParkingListFragment.ParkingListData data;

    @Override
    public final Object getItem(int position) {
        return data.parkingList.get(position);
    }

    public ParkingListAdapter(ParkingListFragment.ParkingListData data) {
        this.data = data;
    }

    @Override
    public final int getCount() {
        return data.parkingList.size();
    }

    @Override
    public final long getItemId(int position) {
        // Row ids are the parking models' item ids, not positions.
        return data.parkingList.get(position).getItemId();
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {

        final ParkingViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.parking_list_item, null);
            holder = new ParkingViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ParkingViewHolder) convertView.getTag();
        }

        Parking parking = data.parkingList.get(position);

        holder.nameView.setText(parking.name);

        holder.icon.setImageResource(R.drawable.parking_detail_icon);

        holder.subtextView.setText(parking.generalLocation);

        return convertView;
    }

    private static final class ParkingViewHolder {
        public final ImageView icon;
        public final TextView nameView;
        public final TextView subtextView;

        public ParkingViewHolder(View layout) {

            icon = (ImageView) layout.findViewById(R.id.parking_list_item_image);
            nameView = (TextView) layout.findViewById(R.id.parking_list_item_name);
            subtextView = (TextView) layout.findViewById(R.id.parking_list_item_subtext);
        }
    }
}
