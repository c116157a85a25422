/*
 * Spinner adapter over parallel arrays: each entry is shown in upper case, and the value at the
 * same index is that row's item id.
 */
package com.bridania.master.adapter;

import java.util.Locale;

public final class ValuedArrayAdapter extends TextSpinnerAdapter {

    private String[] entries;
    private int[]    values;

    public ValuedArrayAdapter(String[] entries, int[] values) {
        // Both arrays are dereferenced here, so passing null throws NullPointerException, and
        // unequal lengths are rejected.
        if (entries.length != values.length) {
            throw new IllegalArgumentException("entries and values must be the same length.");
        }
        this.entries = entries;
        this.values  = values;
    }

    @Override
    public int getCount() {
        return entries == null ? 0 : entries.length;
    }

    private String getUpperEntry(int position) {
        // Uses the default locale, so for example "low" becomes "LOW".
        return entries[position].toUpperCase(Locale.getDefault());
    }

    @Override
    public Object getItem(int position) {
        return getUpperEntry(position);
    }

    @Override
    public long getItemId(int position) {
        // With entries {"low", "high"} and values {10, 20}, position 1 has id 20.
        return values == null ? position : values[position];
    }

    @Override
    public CharSequence getDropDownText(int position) {
        return getUpperEntry(position).toUpperCase(Locale.getDefault());
    }

    @Override
    public CharSequence getDropDownSubtext(int position) {
        return null;
    }

    @Override
    public CharSequence getText(int position) {
        return getUpperEntry(position).toUpperCase(Locale.getDefault());
    }
}
