/*
 * Orders RowNew entries by the whole number left in each rowName after its end is trimmed. Each
 * name loses its last character until it is all digits or one character long. Two all-digit
 * results are compared as ints, and any other pair ties at 0.
 */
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
    public final int compare(Object first, Object second) {
        RowNew firstRow = (RowNew) first;
        RowNew secondRow = (RowNew) second;
        String firstName = firstRow.rowName;
        String secondName = secondRow.rowName;
        while (true) {
            // Trimming removes digits too: "12A" becomes "12", while "1B3" becomes "1B" and then
            // "1".
            if (firstName.length() <= 1 || TextUtils.isDigitsOnly(firstName)) {
                while (true) {
                    if (secondName.length() <= 1 || TextUtils.isDigitsOnly(secondName)) {
                        int result = 0;
                        // A name left as a single non-digit, such as "A", ties with every other
                        // name.
                        if (!TextUtils.isDigitsOnly(firstName) || !TextUtils.isDigitsOnly(secondName)) {
                            return 0;
                        }
                        // A digit run beyond int range makes parseInt throw NumberFormatException.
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
