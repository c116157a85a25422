package com.valtetro.android.card;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Price arithmetic helpers; prices are displayed with two decimal places (currencyFormat).
 */
public final class PriceFormatter {
    private static DecimalFormatSymbols decimalSymbols = new DecimalFormatSymbols( Locale.ENGLISH );

    /**
     * Always uses English symbols, so the separator is "." whatever the device locale; 3.5 formats
     * as "$3.50".
     */
    public static final DecimalFormat dollarFormat = new DecimalFormat("$0.00", new DecimalFormatSymbols( Locale.ENGLISH ));

    /**
     * Passed as the rounding mode of setScale (6 = BigDecimal.ROUND_HALF_EVEN)
     */
    private static int divide_scale = 6;

    private static int precision_scale = 4;

    /**
     * Number of decimal places of a price
     */
    private static int currencyFormat = 2;

    private static final BigDecimal two = new BigDecimal("2");

    private static BigDecimal hundred  = new BigDecimal("100");

    public static BigDecimal add(BigDecimal num1, BigDecimal num2) {
        return num1.add(num2);
    }

    public static BigDecimal applyPercent(BigDecimal subtotal, BigDecimal percentage) {
        // Dividing by 100 is exact, so only the result is rounded, half-even to 2 places. For
        // example, 10.00 × 8.25 = 82.5000, divided by 100 gives 0.825000, which becomes 0.82, and
        // 20% of 23.8 gives 4.76. A null percentage returns subtotal unscaled.
        return percentage != null ? subtotal.multiply(percentage).divide(hundred).setScale(currencyFormat, divide_scale) : subtotal;
    }

    /**
     *
     *
     * If 0.01 is the operand, in this case o.01 cannot be represented correctly.<br>
     * Rather, the number that will be operated in the binary number is, for example, 0.01000000012.<br><br>
     *
     * The result is as follows.<br>
     * new BigDecimal(0.01) is 0.01000000000000000020816681711721685132943093776702880859375<br>
     * However, new BigDecimal("0.01") => 0.01
     *
     * @param value The primitive double value
     * @return A BigDecimal built from the decimal string of the value
     */
    public static BigDecimal toBigDecimal(double value) {
        // The scale follows the string: 1.0 gives scale 1, so compare results with compareTo, not
        // equals.
        return new BigDecimal(Double.toString(value));
    }
}
