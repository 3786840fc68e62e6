package com.fenvolia.common;

public abstract class ResourceIdsSetD{
    /**
     * Compile-time constant; callers keep the value they were compiled with.
     */
    public static final int resourceId = R.xml.pref_plugin;
}
