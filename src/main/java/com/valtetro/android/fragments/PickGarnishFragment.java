/*
 * Shows the garnishes not yet chosen for an order, under a header image, and lets the user pick
 * one. The arguments Bundle supplies the order context and two lists of AdditionalItem: unselected
 * and selected. The adapter is built on the unselected list itself. A row tap moves its item from
 * the unselected list to the selected list in place, pops this fragment, and then hands the item
 * and both updated lists to the hosting activity through its MixerListener.
 */
package com.valtetro.android.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valtetro.android.AppUtils;
import com.valtetro.android.R;
import com.valtetro.android.adapters.ImageLoaderUtils;
import com.valtetro.android.data.AdditionalItem;
import com.valtetro.android.data.CartInfo;
import com.valtetro.android.data.Counter;
import com.valtetro.android.data.Item;
import com.valtetro.android.data.SeatInfo;
import com.valtetro.android.data.Venue;

import java.util.ArrayList;

public class PickGarnishFragment extends Fragment {

	private View rootView;
	private Context context;
	private ArrayList<Item> items;
	private Counter counter;
	private Venue venue;
	private SeatInfo seatInfo;
	private CartInfo cartInfo;
	private SelectMixerFragment.MixerListener listener;
	private ArrayList<AdditionalItem> unselectedItems;
	private ArrayList<AdditionalItem> selectedItems;

	public PickGarnishFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with no parent, so nothing is attached here; the framework attaches the
		// returned view itself.
		rootView = (ViewGroup) inflater.inflate(R.layout.pick_garnish_fragment, null);
		context = getActivity();
		
		Bundle bundle = getArguments();
		if (bundle != null) {
			// Each key must match the one used when the arguments were built; a key that is absent
			// reads back as null.
			items = bundle.getParcelableArrayList("item");
			counter = bundle.getParcelable("counter");
			venue = bundle.getParcelable("stadium");
			seatInfo = bundle.getParcelable("seat_info");
			cartInfo = bundle.getParcelable("cart_info");
			unselectedItems = bundle.getParcelableArrayList("unselected_additional_items");
			selectedItems = bundle.getParcelableArrayList("selected_additional_items");
		}
		
		// The listener is left null when the host activity does not implement the interface.
		if (getActivity() instanceof SelectMixerFragment.MixerListener) {
			listener = (SelectMixerFragment.MixerListener) getActivity();
		}

		rootView.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Pop this fragment off the back stack
				if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
					getActivity().getSupportFragmentManager().popBackStack();
				}
			}
		});
		

		// A null or empty URL is passed on as null; both branches pass event_stub as the last
		// argument.
		if((counter.imageUrl != null) && (counter.imageUrl.length()>0)) {
			ImageLoaderUtils.displayImage(context, counter.imageUrl, (ImageView)rootView.findViewById(R.id.venue_image), R.drawable.event_stub);
		}
		else {
			ImageLoaderUtils.displayImage(context, null, (ImageView)rootView.findViewById(R.id.venue_image), R.drawable.event_stub);
		}

		ListView listView = (ListView) rootView.findViewById(R.id.garnish_list);
		// The adapter wraps the same list object that the click handler edits, so the shown data
		// and the list sent to the listener are one list.
		GarnishAdapter adapter = new GarnishAdapter(context, unselectedItems);
		listView.setAdapter(adapter);

		return rootView;
	}
	
	public final class GarnishAdapter extends ArrayAdapter<AdditionalItem> {
		private LayoutInflater inflater;
		private int selectedIndex = -1;
		private Context context;

		public GarnishAdapter(Context context, ArrayList<AdditionalItem> items) {
			super(context, 0, items);
			
		    inflater=(LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		    this.context = context;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.dialog_garnish_item, null);
			}
			
			// The dollar sign is literal and cost is rounded to two places, so a cost of 0.5 shows
			// as "$0.50".
			String garnishCost = String.format("$%.2f", getItem(position).cost);
			String garnishName = getItem(position).itemName;
			String imageUrl =  getItem(position).imageUrl;
			
			((ImageView) convertView.findViewById(R.id.garnish_image)).setImageDrawable(AppUtils.loadIconDrawable(imageUrl, context));
			((TextView) convertView.findViewById(R.id.garnish_name)).setText(garnishName);
			((TextView) convertView.findViewById(R.id.garnish_cost)).setText(garnishCost);
			
			// A fresh listener is set on every bind, so a recycled row always acts on the position
			// it currently shows.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The item is flagged and added to the selected list before it is removed from
					// the unselected one. remove() drops the first element equal to it.
					AdditionalItem addedItem = getItem(position);
					addedItem.selected = true;
					selectedItems.add(addedItem);
					unselectedItems.remove(addedItem);
					// The back stack is popped before the callback runs, so the listener sees this
					// fragment already leaving.
					if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
						getActivity().getSupportFragmentManager().popBackStack();
					}
					listener.onGarnishAdded(addedItem, unselectedItems, selectedItems);
				}
			});
			
			return convertView;
		}
	}
}
