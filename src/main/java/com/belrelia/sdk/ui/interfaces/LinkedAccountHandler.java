package com.belrelia.sdk.ui.interfaces;

public interface LinkedAccountHandler {
    void refreshListData();
}
