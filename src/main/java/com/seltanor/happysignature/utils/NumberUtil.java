package com.seltanor.happysignature.utils;

import org.apache.commons.lang3.math.NumberUtils;

import java.text.DecimalFormat;

public class NumberUtil {

    /**
     * Up to two decimals without trailing zeros, e.g. 9.9 gives "9.9" and 10.0 gives "10".
     */
    public static String getPrice(double price) {
        return new DecimalFormat("0.##").format(price);
    }

    //null 或无法解析时为 0
    public static double getDoubleValue(String str) {
        return NumberUtils.toDouble(str);
    }
}
