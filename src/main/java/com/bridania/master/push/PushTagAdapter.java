/*
 * Backs the tag list with the tags held in a SelectionState object that the fragment also holds.
 * Each row shows a tag name and a toggle. Tapping the toggle or anywhere on the row flips that
 * tag's registered flag, updates the toggle and calls the refresh callback, so the fragment can
 * update its master switch.
 */
package com.bridania.master.push;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.adapter.ListBaseAdapter;
import com.bridania.master.model.TagModel;
import com.bridania.master.view.FestToggle;

public class PushTagAdapter extends ListBaseAdapter {
	public static final String TAG = PushTagAdapter.class.getSimpleName();
	private PushTagSelectionFragment fragment;
	private LayoutInflater inflater;
	/**
	 * This is the same object the fragment passed in, not a copy. The count, the items and the
	 * filtering flag are read from it on every call, so changes the fragment makes to it appear on
	 * the next redraw.
	 */
	private PushTagSelectionFragment.SelectionState selectionState; 
	protected PushTagSelectionFragment.RefreshCallback listener;
	
	public PushTagAdapter(PushTagSelectionFragment frag, PushTagSelectionFragment.SelectionState state,
			PushTagSelectionFragment.RefreshCallback l) {

		this.fragment = frag;
		this.selectionState = state;
		this.inflater = LayoutInflater.from( frag.getActivity() );
		this.listener = l;
	}
	
	@Override
	public int getCount() {
		return this.selectionState.tags.size(); 
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	private TagModel getTagAt(int index) {
		return this.selectionState.tags.get(index);
	}
	
	@Override
	public Object getItem(final int index) {
		return getTagAt(index);
	}

	@Override
	public long getItemId(int index) {
		return getTagAt(index).getItemId();
	}
	
	@Override
	public View getView(final int index, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Rows are recycled, so a reused view still carries the old row's listeners and tag.
			// All of them are overwritten below.
			convertView = inflater.inflate(R.layout.push_tag_item, null);
		}
		
		final TagModel tag = getTagAt(index);
		TextView tagTitleTextview = (TextView) convertView.findViewById(R.id.push_tag_title_text);
		
		if (selectionState.filtering) {
			// When filtering, the prefix is removed from the shown name. For example, query
			// "news_" turns "news_sport" into "sport". String.replace removes every occurrence,
			// not only the leading one.
			tagTitleTextview.setText(tag.name.replace(selectionState.query, ""));
		} else {
			tagTitleTextview.setText(tag.name);
		}

		View toggleView = convertView.findViewById(R.id.push_tag_status_btn);
		
		setToggleChecked(toggleView, tag.isRegistered);

		View.OnClickListener toggleBtnClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				boolean val = tag.isRegistered;
				
				tag.setRegistered(!val);
				
				// v may be the row rather than the toggle, so the toggle is looked up from it.
				// When v is the toggle itself, findViewById returns v, because a view matches its
				// own id.
				v = v.findViewById(R.id.push_tag_status_btn);
				setToggleChecked(v, !val);

				listener.onChanged();
			}
		};

		toggleView.setOnClickListener(toggleBtnClickListener);
		convertView.setOnClickListener(toggleBtnClickListener);
		convertView.setTag(tag.name);

		return convertView;
	}
	
	/**
	 * Views that are not FestToggle are ignored.
	 */
	protected static void setToggleChecked(View toggleView, boolean value) {
		if(toggleView instanceof FestToggle) {
			((FestToggle)toggleView).setChecked(value);
		}
	}

}
