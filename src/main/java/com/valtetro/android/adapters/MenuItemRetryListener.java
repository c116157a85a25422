package com.valtetro.android.adapters;

import android.content.DialogInterface;

import com.valtetro.android.AppUtils;
import com.valtetro.android.data.Item;

/**
 * Dialog button handler that retries the tap once the flag can be set.
 */
final class MenuItemRetryListener implements
        android.content.DialogInterface.OnClickListener {
    final MenuItemAdapter adapter;
    final boolean addItem;
    final Item item;

    /**
     * Listener when user retries operation of adding New Mixer or Spirit
     *
     * @param adapter adapter to retry the operation on
     * @param addItem increase and decrease operation
     * @param item    to retry performing of operation
     */
    MenuItemRetryListener(MenuItemAdapter adapter, boolean addItem, Item item) {
        this.adapter = adapter;
        this.addItem = addItem;
        this.item = item;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Retries only when enableFlag returns true; otherwise the tap is dropped. The retry runs
        // every check in onItemTapped again.
        if (AppUtils.enableFlag(adapter.context)) {
            adapter.onItemTapped(addItem, item);
        }
    }
}
