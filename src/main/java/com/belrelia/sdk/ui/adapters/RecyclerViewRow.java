package com.belrelia.sdk.ui.adapters;

import com.belrelia.sdk.ui.enums.RecyclerViewRowType;

/**
 * One row of a RecyclerView: its type, its data and whether the user selected it.
 */
public class RecyclerViewRow {

    private RecyclerViewRowType type;
    private Object rowData;
    private boolean selected;

    public RecyclerViewRowType getType() {
        return type;
    }

    public void setType(RecyclerViewRowType type) {
        this.type = type;
    }

    public Object getRowData() {
        return rowData;
    }

    public void setRowData(Object rowData) {
        this.rowData = rowData;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
