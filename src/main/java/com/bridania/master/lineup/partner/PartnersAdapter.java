/*
 * Binds a list of partners to rows that show only each partner's logo. It reads straight from the
 * shared PartnersData list, so count, items and ids follow that list's current contents. Rows are
 * recycled through a view holder kept in the view's tag, and binding a row both starts an image
 * load and records a view analytics event.
 */
package com.bridania.master.lineup.partner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bridania.master.R;
import com.bridania.master.adapter.ListBaseAdapter;
import com.bridania.master.analytics.AnalyticsTracker;
import com.bridania.master.model.Partner;
import com.bridania.master.util.ImageLoader;

public final class PartnersAdapter extends ListBaseAdapter {

    protected final LayoutInflater inflater;
    protected final PartnersData data;

    private static final class PartnerViewHolder {
        public final ImageView logo;

        public PartnerViewHolder(View view) {
            logo = (ImageView) view.findViewById(R.id.partnerview);
        }
    }

    /**
     * Returns the same Partner object that getPartner gives for this position.
     */
    @Override
    public final Object getItem(int i) {
        return this.getPartner(i);
    }

    public PartnersAdapter(Context context, PartnersData data) {
        inflater = LayoutInflater.from(context);
        this.data = data;
    }

    @Override
    public final int getCount() {
        return data.partners.size();
    }

    public final Partner getPartner(int position) {
        return data.partners.get(position);
    }

    /**
     * The row id is the partner's own item id, not its position in the list.
     */
    @Override
    public final long getItemId(int position) {
        return getPartner(position).getItemId();
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        Partner partner = data.partners.get(position);

        PartnerViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.partners_list_item, null);
            holder = new PartnerViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (PartnerViewHolder) convertView.getTag();
        }

        // Clearing the bitmap first keeps a recycled row from showing the previous partner's logo
        // while the new one loads.
        holder.logo.setImageBitmap(null);
        ImageLoader.loadImage(holder.logo.getContext(), partner.image2x, holder.logo);

        // This runs on every bind, so scrolling a row out of view and back in logs another view
        // event for the same partner.
        AnalyticsTracker.trackEventWithLabel(parent.getContext(),
                                             parent.getContext().getResources().getString(R.string.analytics_category_partner),
                                             parent.getContext().getResources().getString(R.string.analytics_action_view),
                                             partner.name);

        return convertView;
    }
}
