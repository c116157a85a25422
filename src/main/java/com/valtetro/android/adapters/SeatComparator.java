/*
 * Orders SeatNew entries by the number that remains in each seatName once trailing characters are
 * removed. A name is shortened from the end until it is entirely digits or a single character. Two
 * digit-only results are compared as ints, and every other pair compares equal.
 */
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
    public final int compare(Object first, Object second) {
        SeatNew firstSeat = (SeatNew) first;
        SeatNew secondSeat = (SeatNew) second;
        String firstName = firstSeat.seatName;
        String secondName = secondSeat.seatName;
        while (true) {
            // Digits can be removed as well: "7B" becomes "7", but "2C5" becomes "2C" and then
            // "2".
            if (firstName.length() <= 1 || TextUtils.isDigitsOnly(firstName)) {
                while (true) {
                    if (secondName.length() <= 1 || TextUtils.isDigitsOnly(secondName)) {
                        int result = 0;
                        // A single leftover non-digit, such as "B", makes the pair compare equal.
                        if (!TextUtils.isDigitsOnly(firstName) || !TextUtils.isDigitsOnly(secondName)) {
                            return 0;
                        }
                        // Digit runs too large for an int make parseInt throw
                        // NumberFormatException.
                        int firstNumber = Integer.parseInt(firstName);
                        int secondNumber = Integer.parseInt(secondName);
                        if (firstNumber > secondNumber) {
                            result = 1;
                        } else if (firstNumber < secondNumber) {
                            result = -1;
                        }
                        return result;
                    }
                    secondName = secondName.substring(0, secondName.length() - 1);
                }
            } else {
                firstName = firstName.substring(0, firstName.length() - 1);
            }
        }
    }
}
