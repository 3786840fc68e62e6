package com.fenvolia.common.control;

import android.app.Activity;

import com.fenvolia.common.adapter.ListAdapterHost;
import com.fenvolia.common.entities.BaseEntity;

/**
 * Makes the row view of one list item.
 */
public interface ControlFactory {
    BaseControl createControl(Activity activity, BaseEntity item, ListAdapterHost host);
}
