/*
 * Shows a list of mixer items with their images and prices, under the counter's header image, and
 * hands the tapped Item to the hosting activity. The arguments Bundle supplies the order context
 * and the mixer list. The adapter is built on that mixer list. The back button and a row tap both
 * pop the back stack only when it has at least one entry. A row tap then calls onMixerChosen on
 * the activity's MixerListener.
 */
package com.valtetro.android.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valtetro.android.AppUtils;
import com.valtetro.android.R;
import com.valtetro.android.adapters.ImageLoaderUtils;
import com.valtetro.android.data.CartInfo;
import com.valtetro.android.data.Counter;
import com.valtetro.android.data.Item;
import com.valtetro.android.data.SeatInfo;
import com.valtetro.android.data.Venue;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

public class PickMixerFragment extends Fragment {

	private View rootView;
	private Context context;
	private ArrayList<Item> items;
	private Counter counter;
	private Venue venue;
	private SeatInfo seatInfo;
	private CartInfo cartInfo;
	private SelectMixerFragment.MixerListener listener;
	private ArrayList<Item> mixerItems;

	public PickMixerFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with no parent; the returned view is attached by the framework.
		rootView = (ViewGroup) inflater.inflate(R.layout.pick_mixer_fragment, null);
		context = getActivity();
		
		Bundle bundle = getArguments();
		if (bundle != null) {
			items = bundle.getParcelableArrayList("item");
			counter = bundle.getParcelable("counter");
			venue = bundle.getParcelable("stadium");
			seatInfo = bundle.getParcelable("seat_info");
			cartInfo = bundle.getParcelable("cart_info");
			// The mixer list is read from its own key, apart from the "item" list; it is the only
			// list the adapter shows.
			mixerItems = bundle.getParcelableArrayList("mixer_item");
		}
		
		// If the host activity does not implement MixerListener, the listener stays null.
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

		// A null or empty counter image URL is passed as null; both calls give event_stub as the
		// last argument.
		if((counter.imageUrl != null) && (counter.imageUrl.length()>0)) {
			ImageLoaderUtils.displayImage(context, counter.imageUrl, (ImageView)rootView.findViewById(R.id.venue_image), R.drawable.event_stub);
		}
		else {
			ImageLoaderUtils.displayImage(context, null, (ImageView)rootView.findViewById(R.id.venue_image), R.drawable.event_stub);
		}
		
		ListView listView = (ListView) rootView.findViewById(R.id.mixer_list);
		MixerAdapter adapter = new MixerAdapter(context, mixerItems);
		listView.setAdapter(adapter);

		return rootView;
	}
	
	public final class MixerAdapter extends ArrayAdapter<Item> {
		private LayoutInflater inflater;
		private int selectedIndex = -1;

		public MixerAdapter(Context context, ArrayList<Item> items) {
			super(context, 0, items);
			
		    inflater=(LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.dialog_mixer_item, null);
			}
			
			// Rows are recycled, so every branch below sets the spinner's visibility; otherwise a
			// reused row could keep the spinner from an earlier item.
			final ProgressBar progressView = (ProgressBar) convertView.findViewById(R.id.appetize_item_image_spinner);
			// The first entry of the item's images list is preferred. A null or empty list falls
			// back to the single image field, drawn as an icon.
			if (getItem(position).images != null && getItem(position).images.size() > 0) {
				// The spinner shows when loading starts and hides on any of the three end states:
				// failed, cancelled or complete.
				ImageLoaderUtils.displayImageWithListener(context, getItem(position).images.get(0).image, (ImageView) convertView.findViewById(R.id.mixer_image), 0, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						progressView.setVisibility(View.VISIBLE);
					}
					
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						progressView.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						progressView.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						progressView.setVisibility(View.GONE);
					}
				});
			}
			else {
				// The icon is drawn straight away, so there is no load to wait on and the spinner
				// is hidden at once.
				progressView.setVisibility(View.GONE);
				((ImageView) convertView.findViewById(R.id.mixer_image)).setImageDrawable(AppUtils.loadIconDrawable(getItem(position).image, context));
			}
			((TextView) convertView.findViewById(R.id.mixer_name)).setText(getItem(position).name);
			((TextView) convertView.findViewById(R.id.mixer_cost)).setText("$" + String.format("%.2f", getItem(position).cost));
			
			// The item is captured for this bind, so the click acts on the row's current item even
			// after the view is recycled.
			final Item item = getItem(position);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The fragment is popped before the activity is told of the choice.
					if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
						getActivity().getSupportFragmentManager().popBackStack();
					}
					listener.onMixerChosen(item);
				}
			});
			
			return convertView;
		}
	}
}
