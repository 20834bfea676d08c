/*
 * Formats a float price: 0 gives "免费", 12.5 gives "12.5元".
 */
package com.tortavex.wuliao.utils;

public class StrUtils {
    public static String getPriceFormat(float price){
        return price == 0 ? "免费" : (price + "元");
    }
}
