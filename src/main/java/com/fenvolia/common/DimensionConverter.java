/*
 * Converts dp to pixels using the display metrics of the application instance.
 */
package com.fenvolia.common;

abstract public class DimensionConverter {

    public static final Integer dpToPixels(int dp)
    {
        return DimensionUtil.dpToPixels(CommonApplication.getInstance(), dp);
    }
}
