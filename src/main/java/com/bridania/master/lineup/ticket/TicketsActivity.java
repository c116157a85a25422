/*
 * Lists the ticket types for one schedule day under a fixed header, ordered by sortOrder, and
 * opens a ticket's url in WebActivity when it is tapped. Each onResume first pushes the last
 * loaded list to an existing adapter, then starts an async "Lineup" load through the inner link.
 * createNode reads the day's ticket ids from the database, fetches each Tickets model through the
 * cache and keeps the result in the tickets field. attachChild hands out a copy of that field, and
 * detachChild puts the list into the adapter.
 */
package com.bridania.master.lineup.ticket;

import android.app.ListActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.bridania.master.R;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.model.DatabaseQueries;
import com.bridania.master.model.Tickets;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.cache.ModelNode;
import com.bridania.master.modelcore.cache.ModelNode.ModelNodeLink;
import com.bridania.master.web.WebActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TicketsActivity extends ListActivity {

	// Activity.getParent() is final, so the load runs through this link.
	private final ModelNodeLink link = new ModelNodeLink() {
		@Override
		public ModelNode getParent() { return createNode(); }
		@Override
		public ModelNode attachChild(ModelNode node) { return TicketsActivity.this.attachChild(node); }
		@Override
		public void detachChild(ModelNode node) { TicketsActivity.this.detachChild(node); }
	};
	
	private TicketsAdapter adapter = null;
	private TicketList tickets;
	private long scheduleDayId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tickets_activity);
		
        Intent intent = getIntent();
        // Defaults to -1 when the extra is missing; the value goes unchanged into the ticket id
        // query.
        scheduleDayId = intent.getLongExtra("ScheduleDayId", -1);

        LayoutInflater inflater = LayoutInflater.from(this);
        View header = inflater.inflate(R.layout.tickets_header_view, null);

        // Added before any adapter is set, so the header is accepted; passing false keeps it from
        // being clickable.
        getListView().addHeaderView(header, null, false);
        getListView().setBackgroundColor(Color.GRAY);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent i = new Intent(this, WebActivity.class);
		// Uses the row id, which TicketsAdapter gives as the ticket's item id, so the header row
		// does not shift which ticket opens.
		i.putExtra("webview_url", DatabaseQueries.getTicketUrl(DatabaseManager.getActiveAppDatabase(), id));
		
		startActivity(i);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Shows the last loaded list while the async load runs; with no list yet, attachChild
		// builds one on this thread first.
		TicketList data = (TicketList)this.attachChild(tickets);
        if (adapter != null) {
        	adapter.data = data;
        	adapter.notifyDataSetChanged();
        }
		ModelCore.getInstance().loadAsync("Lineup", link);
	}
	
	public final ModelNode createNode() {
		TicketList data = new TicketList();
		
		Database db = DatabaseManager.getActiveAppDatabase();
		ModelCore cache = ModelCore.getInstance();

		List<Long> ticketIds = DatabaseQueries.getTicketIdsByScheduleDay(db, scheduleDayId);
		
		for (long tid : ticketIds) {
			try {
				// A ticket that fails to load is skipped, so the list can be shorter than the id
				// list.
				Tickets t = (Tickets)cache.getModel(Model.ModelType.TICKETS, tid, true);
				data.tickets.add(t);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		Collections.sort(data.tickets, new Comparator() {
			@Override
			public int compare(Object lhs, Object rhs) {
				Tickets left = (Tickets)lhs;
				Tickets right = (Tickets)rhs;
				
				// Ascending by sortOrder: values 3 and 1 give 2, so the ticket with 1 comes first.
				return (int) (left.sortOrder - right.sortOrder);
			}
		});
		
		this.tickets = data;
		
		return data;
	}

	public final ModelNode attachChild(ModelNode child) {
		// Returns a copy of the last built list and builds it first when there is none; the child
		// argument is not read.
		TicketList data = new TicketList();
        if (tickets == null) {
        	this.createNode();
        }
        
        data.tickets.clear();
        for (Tickets t : tickets.tickets) {
        	data.tickets.add(t);
        }
        
		return data;
	}

	public final void detachChild(ModelNode child) {
		TicketList data = (TicketList)child;
		
		// The first list delivered creates and installs the adapter; later lists replace its data
		// before the refresh.
		if (adapter == null) {
			adapter = new TicketsAdapter(this, data);
			setListAdapter(adapter);
		} else {
			adapter.data = data;
		}
		
		adapter.notifyDataSetChanged();
	}
	
    static final class TicketList implements ModelNode {
    	public final List<Tickets> tickets = new ArrayList<Tickets>();
	}
}
