package com.valtetro.android.adapters;

import android.text.TextUtils;

import com.valtetro.android.data.SeatNew;

import java.util.Comparator;

public final class SeatComparator implements Comparator {
    final SeatAdapter adapter;
    
    public SeatComparator(SeatAdapter adapter) {
        this.adapter = adapter;
    }
    
    // Trailing non-digit characters are dropped so that only the numeric part is compared.
    @Override
    public final int compare(Object obj, Object obj2) {
        SeatNew seatNew = (SeatNew) obj;
        SeatNew seatNew2 = (SeatNew) obj2;
        String str = seatNew.seatName;
        String str2 = seatNew2.seatName;
        while (true) {
            // Keep cutting the last character until the name is all digits or one character long;
            // "7B" becomes "7" and "B" stays "B".
            if (str.length() <= 1 || TextUtils.isDigitsOnly(str)) {
                String str3 = str;
                while (true) {
                    if (str2.length() <= 1 || TextUtils.isDigitsOnly(str2)) {
                        String str4 = str2;
                        int i = 0;
                        // Names that never reduce to digits compare equal to everything, so such
                        // seats keep no defined order.
                        if (!TextUtils.isDigitsOnly(str3) || !TextUtils.isDigitsOnly(str4)) {
                            return 0;
                        }
                        // Numeric comparison makes "9" sort before "10", unlike plain string
                        // order.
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
