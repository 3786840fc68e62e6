/*
 * Exposes the R.dimen.resource_ids_dimen resource id as a static constant.
 */
package com.fenvolia.common;

public abstract class DimenIds {
    public static final int resourceIdsDimen = R.dimen.resource_ids_dimen;
}
