/*
 * Two array resource ids, exposed as constants for code that uses these names.
 */
package com.fenvolia.common;

public abstract class ArrayIds {
    public static final int resourceIdsFirst = R.array.resource_ids_first;
    public static final int resourceIdsSecond = R.array.resource_ids_second;
}
