package com.fenvolia.common.adapter;

/**
 * The adapter a row view belongs to; a row that changes its item tells it here.
 */
public interface ListAdapterHost {
    void notifyDataSetChanged();
}
