package com.belrelia.sdk.ui.enums;

public enum RecyclerViewRowType {
    HEADER, ROW, FOOTER
}
