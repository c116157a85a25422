package com.valtetro.android.adapters;

import android.text.TextUtils;

import com.valtetro.android.data.RowNew;

import java.util.Comparator;

public final class RowComparator implements Comparator {
    final RowAdapter adapter;
    
    public RowComparator(RowAdapter adapter) {
        this.adapter = adapter;
    }
    
    // Trailing non-digit characters are dropped so that only the numeric part is compared.
    @Override
    public final int compare(Object obj, Object obj2) {
        RowNew rowNew = (RowNew) obj;
        RowNew rowNew2 = (RowNew) obj2;
        String str = rowNew.rowName;
        String str2 = rowNew2.rowName;
        while (true) {
            // Keep cutting the last character until the name is all digits or one character long;
            // "12A" becomes "12".
            if (str.length() <= 1 || TextUtils.isDigitsOnly(str)) {
                String str3 = str;
                while (true) {
                    if (str2.length() <= 1 || TextUtils.isDigitsOnly(str2)) {
                        String str4 = str2;
                        int i = 0;
                        // A name with no pure-digit prefix, such as "A", compares equal to
                        // everything, so its order relative to others is left unchanged.
                        if (!TextUtils.isDigitsOnly(str3) || !TextUtils.isDigitsOnly(str4)) {
                            return 0;
                        }
                        // Digit runs longer than an int can hold make parseInt throw.
                        int parseInt = Integer.parseInt(str3);
                        int parseInt2 = Integer.parseInt(str4);
                        if (parseInt > parseInt2) {
                            i = 1;
                        } else if (parseInt < parseInt2) {
                            i = -1;
                        }
                        return i;
                    }
                    str2 = str2.substring(0, str2.length() - 1);
                }
            } else {
                str = str.substring(0, str.length() - 1);
            }
        }
    }
}
