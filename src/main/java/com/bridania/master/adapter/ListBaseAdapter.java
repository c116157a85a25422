/*
 * Declares an empty abstract BaseAdapter subtype that the list adapters here share as a common
 * base.
 */
package com.bridania.master.adapter;

import android.widget.BaseAdapter;

public abstract class ListBaseAdapter extends BaseAdapter {
}
