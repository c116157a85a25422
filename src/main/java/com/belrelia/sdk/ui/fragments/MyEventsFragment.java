package com.belrelia.sdk.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrelia.sdk.core.managers.flashseats.UserManager;
import com.belrelia.sdk.core.models.flashseats.Order;
import com.belrelia.sdk.ui.R;
import com.belrelia.sdk.ui.activities.flashseats.adapters.MyEventsAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab of the Flash Seats my events screen: the member's events with tickets they hold (available or listed for sale), from the cache.
 */
public class MyEventsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_flash_seats_events, container, false);
        RecyclerView eventsList = (RecyclerView) view.findViewById(R.id.events_list);
        List<Order> orders = new ArrayList<>();
        for (Order order : UserManager.getInstance().getCachedOrders()) {
            if (!order.availableAndListedTickets().isEmpty()) orders.add(order);
        }
        eventsList.setLayoutManager(new LinearLayoutManager(getActivity()));
        eventsList.setAdapter(new MyEventsAdapter(MyEventsAdapter.getAdapterItemList(orders), getActivity()));
        return view;
    }
}
