/*
 * Wraps BigDecimal so amounts held as text are multiplied or divided without floating-point error;
 * both inputs must be plain decimal text or the constructor throws.
 */
package com.galretra.sixcompetition.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Exact arithmetic on amounts held as strings.
 */
public class CountPriceUtils {

    /**
     * a × b, e.g. "100" × "1500" = "150000"
     */
    public static String multiply(String a, String b) {
        // The result's scale is the sum of the inputs' scales, e.g. "1.5" × "2.00" = "3.000".
        return new BigDecimal(a).multiply(new BigDecimal(b)).toPlainString();
    }

    /**
     * a ÷ b rounded half up to 2 decimals, trailing zeros dropped, e.g. "150000" ÷ "1000" = "150"
     */
    public static String divide(String a, String b) {
        // A zero divisor throws ArithmeticException; "1" ÷ "3" gives "0.33".
        return new BigDecimal(a).divide(new BigDecimal(b), 2, RoundingMode.HALF_UP)
                .stripTrailingZeros().toPlainString();
    }
}
