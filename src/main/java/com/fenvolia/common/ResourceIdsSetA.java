package com.fenvolia.common;

public abstract class ResourceIdsSetA {
    /**
     * Compile-time constants are copied into callers, so changing them needs callers rebuilt.
     */
    public static final int firstResourceId = R.array.resource_ids_first;
    public static final int secondResourceId = R.array.resource_ids_second;
}
