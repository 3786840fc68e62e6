/*
 * Exposes the R.style.AppTheme resource id as a static constant.
 */
package com.fenvolia.common;

public abstract class StyleIds{
    public static final int appTheme = R.style.AppTheme;
}
