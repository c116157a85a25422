package com.belrelia.sdk.core.utils;

public class ArrayUtils {

    /** Joins the values with the delimiter, each in single quotes (doubled inside) when quote is set. */
    public static String ArrayToDelimitedString(String[] values, String delimiter, boolean quote) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (i > 0) builder.append(delimiter);
            builder.append(quote ? "'" + String.valueOf(values[i]).replace("'", "''") + "'" : values[i]);
        }
        return builder.toString();
    }
}
