package com.fenvolia.common;

public abstract class ResourceIdsSetA {
    /**
     * Compile-time constants are copied into callers, so changing them needs callers rebuilt.
     */
    public static final int firstResourceId = 2130903062;
    public static final int secondResourceId = 2130903063;
}
