/*
 * Feeds a list of SocialSpinnerFragment.PageItem entries to a text spinner. Each page title is
 * shown in upper case in both the closed spinner and its drop-down, with no subtext.
 */
package com.bridania.master.social.news;

import com.bridania.master.adapter.TextSpinnerAdapter;
import com.bridania.master.social.base.SocialSpinnerFragment;

import java.util.List;
import java.util.Locale;

public final class NewsTabAdapter extends TextSpinnerAdapter{

	private List<SocialSpinnerFragment.PageItem> entries;

	public NewsTabAdapter(List<SocialSpinnerFragment.PageItem> entries){
		this.entries = entries;
	}



	@Override
	public int getCount() {
		return entries.size();
	}



	private SocialSpinnerFragment.PageItem getEntry(int position){
		return entries.get(position);
	}



	@Override
	public Object getItem(int position) {
		return getEntry(position);
	}



	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow list order rather than the entries
		// themselves.
		return position;
	}



	@Override
	public CharSequence getText(int position) {
		// Locale.US keeps the upper-casing independent of the device locale. The drop-down text
		// below uses the same rule.
		String title = getEntry(position).getTitle().toString().toUpperCase(Locale.US);
		return title;
	}



	@Override
	public CharSequence getDropDownText(int position) {
		String title = getEntry(position).getTitle().toString().toUpperCase(Locale.US);
		return title;
	}



	@Override
	public CharSequence getDropDownSubtext(int position) {
		return null;
	}


}
