/*
 * Lets the user pick an alcoholic mixer from a horizontal gallery and hands that choice back to
 * the hosting activity. Items, venue, seat and cart data arrive as fragment arguments. Items of
 * type "MIXER" are split by their isAlcohol flag: alcoholic ones fill the gallery and the rest are
 * kept in otherMixers. Each gallery selection animates the centred cover, shows its name and
 * price, and records it in selectedItem. The select button unwinds the back stack and passes
 * selectedItem and otherMixers to the activity's BuildDrinkListener.
 */
package com.valtetro.android.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtetro.android.R;
import com.valtetro.android.adapters.GalleryItemAdapter;
import com.valtetro.android.adapters.ImageLoaderUtils;
import com.valtetro.android.data.CartInfo;
import com.valtetro.android.data.Counter;
import com.valtetro.android.data.Item;
import com.valtetro.android.data.SeatInfo;
import com.valtetro.android.data.Venue;

import java.util.ArrayList;

public class SwitchDrinkFragment extends Fragment{

	private View rootView;
	private ArrayList<Item> items;
	private Counter counter;
	private Venue venue;
	private SeatInfo seatInfo;
	private Context context;
	private Gallery gallery;
	private ArrayList<Item> mixers;
	private GalleryItemAdapter mixerAdapter;
	/**
	 * Set only when the hosting activity implements BuildDrinkListener; otherwise it stays null.
	 */
	BuildDrinkFragment.BuildDrinkListener drinkListener;
	ArrayList<Item> otherMixers;
	/**
	 * The mixer the gallery last reported as selected; null until the gallery fires a selection.
	 */
	Item selectedItem;
	private CartInfo cartInfo;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = (ViewGroup) inflater.inflate(R.layout.switch_drink_fragment, null);
		context=getActivity();
		Bundle bundle = getArguments();
		if (bundle != null) {
			// Argument keys are "item", "counter", "stadium", "seat_info" and "cart_info"; with no
			// arguments bundle, every field stays null.
			this.items = bundle.getParcelableArrayList("item");
			counter= (Counter) bundle.getParcelable("counter");
			venue=(Venue)bundle.getParcelable("stadium");
			seatInfo=(SeatInfo)bundle.getParcelable("seat_info");
			cartInfo=(CartInfo) bundle.getParcelable("cart_info");

		}
		if(getActivity() instanceof BuildDrinkFragment.BuildDrinkListener){
			drinkListener=(BuildDrinkFragment.BuildDrinkListener)getActivity();
		}
		rootView.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pops a single entry, and only when the back stack is not empty.
				if(getActivity().getSupportFragmentManager().getBackStackEntryCount()>0){
					getActivity().getSupportFragmentManager().popBackStack();
				}
			}
		});
		// A null or empty URL passes null to the loader, so the event_stub drawable is shown
		// instead.
		if(venue.imageUrl!=null && venue.imageUrl.length()>0){ImageLoaderUtils.displayImage(context,venue.imageUrl,(ImageView)rootView.findViewById(R.id.venue_image),R.drawable.event_stub);}
		else{ImageLoaderUtils.displayImage(context,null,(ImageView)rootView.findViewById(R.id.venue_image),R.drawable.event_stub);}
		gallery = (Gallery)rootView.findViewById(R.id.gallery);
		if(items != null && items.size() > 0){
			mixers = new ArrayList<Item>();
			otherMixers = new ArrayList<Item>();
			for(int count = 0; count < items.size(); count ++){
				Item item = items.get(count);
				// The type must equal "MIXER" exactly; putting the literal first keeps a null type
				// from throwing. isAlcohol == 1 goes to the gallery, any other value goes to
				// otherMixers, and items of any other type are dropped.
				if("MIXER".equals(item.type) && item.isAlcohol == 1){mixers.add(item);}
				else if("MIXER".equals(item.type) && item.isAlcohol != 1){otherMixers.add(item);}
			}
			if(mixers.size() > 0){
				mixerAdapter = new GalleryItemAdapter(context, mixers);
				gallery.setAdapter(mixerAdapter);
				gallery.setOnItemSelectedListener(new MixerSelectionListener(context));
				// Starts on the middle mixer, for example index 2 for both 5 and 4 mixers, which
				// also fires the first selection callback.
				gallery.setSelection(mixers.size()/2);
			}
		}
		rootView.findViewById(R.id.btn_select_base).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pops up to two entries, each only if the stack is still not empty, so the user
				// returns past this screen and the one beneath it before the choice is reported.
				if(getActivity().getSupportFragmentManager().getBackStackEntryCount()>0){
					getActivity().getSupportFragmentManager().popBackStack();
				}
				if(getActivity().getSupportFragmentManager().getBackStackEntryCount()>0){
					getActivity().getSupportFragmentManager().popBackStack();
				}
				// otherMixers stays null when no items were passed, and selectedItem stays null if
				// no selection ever fired.
				drinkListener.onDrinkChosen(selectedItem, otherMixers);
			}
		});

		return rootView;
	}

	/**
	 * Grows the cover of the newly selected gallery view and clears the animation from the
	 * previous one.
	 */
	private final class MixerSelectionListener implements AdapterView.OnItemSelectedListener {
		/**
		 * One Animation instance is shared by every cover the gallery selects.
		 */
		private Animation animation = null;
		private View lastCover = null;

		public MixerSelectionListener(Context context) {
			animation = AnimationUtils.loadAnimation(context, R.anim.grow);
		}

		@Override
		public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// Stops the previous cover's animation before the new one starts, so only one cover
			// grows at a time.
			try {if(lastCover != null){lastCover.clearAnimation();}}catch(Exception e) {}
			try {view.findViewById(R.id.cover_page).startAnimation(animation);}catch(Exception e) {}
			// Remembered so the next selection can clear its animation.
			lastCover = view.findViewById(R.id.cover_page);
			((TextView)rootView.findViewById(R.id.alcohol_name)).setText(mixers.get(position).name);
			((TextView)rootView.findViewById(R.id.alcohol_price)).setText("$" + mixers.get(position).cost);
			// position indexes mixers directly because the adapter was built from that same list.
			selectedItem=mixers.get(position);
		}

		@Override
		public final void onNothingSelected(AdapterView<?> parent) {}
	}

}
