package com.fenvolia.common.control;

import android.app.Activity;
import android.view.View;

import com.fenvolia.common.adapter.ListAdapterHost;
import com.fenvolia.common.entities.BaseEntity;

/**
 * The row view of one list item: inflates the subclass's layout and binds the item to it.
 */
public abstract class BaseControl {
    protected final Activity activity;
    protected final ListAdapterHost host;
    private final View view;

    public BaseControl(Activity activity, BaseEntity item, ListAdapterHost host) {
        this.activity = activity;
        this.host = host;
        view = activity.getLayoutInflater().inflate(getLayoutResId(), null);
        bindItem(item);
    }

    protected abstract int getLayoutResId();

    public abstract void bindItem(BaseEntity item);

    public View findViewById(int id) {
        return view.findViewById(id);
    }

    public View getView() {
        return view;
    }
}
