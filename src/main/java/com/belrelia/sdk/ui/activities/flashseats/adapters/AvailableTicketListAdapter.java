/*
 * Shows one RecyclerView row per ticket offer with its price, quantity, section and row. The
 * static getAdapterItemList wraps each OfferList in an EventAdapterItem, and binding and click
 * handling cast that content back to OfferList. Tapping a row stores the chosen offer in the
 * shared FindTicketOptions singleton and then starts ReviewSeatsActivity. The hosting activity's
 * offer is added to that intent as JSON only when the context is an AvailableTicketsActivity.
 */
package com.belrelia.sdk.ui.activities.flashseats.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrelia.sdk.core.models.flashseats.FindTicketOptions;
import com.belrelia.sdk.core.models.flashseats.OfferList;
import com.belrelia.sdk.ui.R;
import com.belrelia.sdk.ui.activities.flashseats.marketplace.findticketswizard.AvailableTicketsActivity;
import com.belrelia.sdk.ui.activities.flashseats.marketplace.findticketswizard.ReviewSeatsActivity;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class AvailableTicketListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    
    private List<EventAdapterItem> adapterItemList;
    /**
     * Every item built by getAdapterItemList carries this type, and getItemViewType reports it,
     * but onCreateViewHolder ignores viewType, so all rows share one layout.
     */
    private static final int OFFER_DETAILS = 1;
    /**
     * Used to build and start the next activity's intent, and checked by type to decide whether
     * the offer extra is added.
     */
    private Context context;

    public AvailableTicketListAdapter(List<EventAdapterItem> adapterItemList, Context context) {
        this.context = context;
        this.adapterItemList = adapterItemList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // Inflated with a null root, so the layout's own root params are dropped; the next
        // statement sets full width and content height instead.
        View itemLayoutView = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.fs_available_ticket_row, null);
        itemLayoutView.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        viewHolder = new CustomViewHolder(itemLayoutView);
        return viewHolder;
        
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CustomViewHolder viewHolder = (CustomViewHolder) holder;
        EventAdapterItem adapterItem = adapterItemList.get(position);
        // Content must be an OfferList or this cast throws ClassCastException; lists built by
        // getAdapterItemList meet this.
        OfferList offerList = (OfferList) adapterItem.getContent();

        // %.2f needs askPrice to be a float or double; for example 12.5 becomes "$12.50", with the
        // decimal mark taken from the default locale.
        viewHolder.txtPricePerTicket.setText(String.format("$%.2f", offerList.askPrice));
        // %.0f drops the fraction with half-up rounding: 4.0 shows "4" and 2.5 shows "3".
        viewHolder.txtQuantity.setText(String.format("%.0f", offerList.quantityAvailable));
        viewHolder.txtSection.setText(offerList.sectionName);
        viewHolder.txtRow.setText(offerList.rowName);
    }

    @Override
    public int getItemCount() {
        return adapterItemList.size();
    }

    @Override
    public int getItemViewType(int position) {
        EventAdapterItem adapterItem = adapterItemList.get(position);
        return adapterItem.getType();
    }

    /**
     * Swaps in the caller's list by reference and redraws every row; later edits to that list show
     * only after another notify call.
     */
    public void setAdapterItems(List<EventAdapterItem> adapterItems) {
        this.adapterItemList = adapterItems;
        this.notifyDataSetChanged();
    }

    /**
     * Keeps the input order, one item per offer; an empty list gives an empty result.
     */
    public static List<EventAdapterItem> getAdapterItemList(List<OfferList> offerLists) {
        List<EventAdapterItem> items = new ArrayList<EventAdapterItem>();

        for (OfferList offerList : offerLists) {
            items.add(new EventAdapterItem(OFFER_DETAILS, offerList));
        }

        return items;
    }
    
    public class CustomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView txtSection, txtRow, txtQuantity, txtPricePerTicket;

        public CustomViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            txtSection = (TextView) itemView.findViewById(R.id.txtSection);
            txtRow = (TextView) itemView.findViewById(R.id.txtRow);
            txtQuantity = (TextView) itemView.findViewById(R.id.txtQuantity);
            txtPricePerTicket = (TextView) itemView.findViewById(R.id.txtPricePerTicket);
        }

        @Override
        public void onClick(View v) {
            // Position is read at tap time rather than captured at bind time, so it follows the
            // list's current contents.
            final int adapterPosition = getAdapterPosition();
            // getAdapterPosition returns RecyclerView.NO_POSITION while a data change is pending;
            // such a tap is ignored.
            if (adapterPosition == RecyclerView.NO_POSITION) {
                return;
            }
            // Looks up the list the adapter holds now, which setAdapterItems may have replaced
            // since binding.
            EventAdapterItem adapterItem = adapterItemList.get(adapterPosition);
            OfferList offerList = (OfferList) adapterItem.getContent();
            // The selection travels through the FindTicketOptions singleton rather than the
            // intent; only the hosting activity's offer goes in as an extra.
            FindTicketOptions.getInstance().setSelectedOfferList(offerList);

            Intent reviewSeatsActivity = new Intent(context, ReviewSeatsActivity.class);

            // With any other context the extra is left out and the activity starts without
            // "selectedOffer".
            if (context instanceof AvailableTicketsActivity) {
                reviewSeatsActivity.putExtra("selectedOffer",
                        new Gson().toJson(((AvailableTicketsActivity) context).getOffer()));
            }

            context.startActivity(reviewSeatsActivity);
        }
    }
}
