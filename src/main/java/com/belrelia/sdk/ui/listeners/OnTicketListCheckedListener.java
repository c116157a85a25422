package com.belrelia.sdk.ui.listeners;

public interface OnTicketListCheckedListener {
    void onTicketRowChecked(int count);
}
