/*
 * Shows the now-and-next events as a sectioned list with headers from NowAndNextHeaderFactory,
 * backed by a NowAndNextState that is refilled each time the fragment resumes. It also offers a
 * menu action that opens the grid view.
 */
package com.bridania.master.discover.nowandnext;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.bridania.master.R;
import com.bridania.master.adapter.SectionedAdapter;
import com.bridania.master.base.BaseListFragment;
import com.bridania.master.grid.GridViewActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment displayed on the Now And Next activity
 *
 */
public class NowAndNextListFragment extends BaseListFragment {
	
	private NowAndNextState state;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Needed so that this fragment's onCreateOptionsMenu is called to add the grid view item.
		setHasOptionsMenu(true);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The state is created along with the view and must exist before onResume calls loadEvents
		// on it.
		state = new NowAndNextState();

		List headerFactories = new ArrayList<>();
		headerFactories.add(new NowAndNextHeaderFactory(getActivity()));
		
		setListAdapter(new SectionedAdapter(state, headerFactories));
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		state.loadEvents();
	}
	
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    	super.onCreateOptionsMenu(menu, inflater);
    	inflater.inflate(R.menu.shared_gridview_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	int id = item.getItemId();
    	
    	if (id == R.id.menu_gridview) {
    		startActivity(GridViewActivity.createIntent(getActivity(), 30));
    		return true;
    	} else {
    		return super.onOptionsItemSelected(item);
    	}
    }
}
