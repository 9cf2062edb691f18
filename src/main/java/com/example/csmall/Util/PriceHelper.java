/*
 * Compares and checks prices given as decimal strings by parsing them to double. Parse failures
 * are absorbed rather than thrown to the caller. DF_NORMAL formats numbers with exactly two
 * decimal places.
 */
package com.example.csmall.Util;

import android.text.TextUtils;

import com.example.csmall.LogHelper;

import java.text.DecimalFormat;

/**
 * 价格助手
 */
public class PriceHelper {
    private static final String TAG = "PriceHelper";

    public static final DecimalFormat DF_NORMAL = new DecimalFormat("0.00");

    /**
     * 比较价格大小
     * 
     * @param price1
     *            比较的参数1<br>
     *            <br>
     * @param price2
     *            比较参数2
     * @return 0表示相等,-1表示param1小于param2,1表示param1大于param2
     */
    public static int equals(String price1, String price2) {
        int rst = 0;
        try {
            // If either string is not a number, the method returns 0, the same result as for equal
            // prices.
            double d1 = Double.parseDouble(price1);
            double d2 = Double.parseDouble(price2);
            if ((d1 - d2) < 0) {
                rst = -1;
            } else if ((d1 - d2) != 0) {
                rst = 1;
            } 
        } catch (NumberFormatException nfe) {
            return 0;
        }
        return rst;
    }

    /**
     * 价格是否不小于0.01
     * 
     * @param price
     * @return
     */
    public static boolean checkPrice(String price) {
        boolean rst = false;
        if (!TextUtils.isEmpty(price)) {
            try {
                // Prices below 0.01 fail: "0.009" gives false and "0.01" gives true. Empty input
                // and unparsable text also give false, and unparsable text is logged.
                if ((Double.parseDouble(price) - 0.0) < 0.01) {
                    rst = false;
                } else {
                    rst = true;
                }
            } catch (NumberFormatException nfe) {
                LogHelper.e(TAG, nfe);
            }
        }
        return rst;
    }

}
