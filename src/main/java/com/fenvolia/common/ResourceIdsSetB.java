package com.fenvolia.common;

public abstract class ResourceIdsSetB {
    /**
     * Compile-time constant, copied into callers when they are compiled.
     */
    public static final int resourceId = R.dimen.resource_ids_dimen;
}
