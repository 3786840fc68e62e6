package com.fenvolia.common;

public abstract class ResourceIdsSetC{
    /**
     * Compile-time constant, inlined into callers at compile time.
     */
    public static final int resourceId = R.style.AppTheme;
}
