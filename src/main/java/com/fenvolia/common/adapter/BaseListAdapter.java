/*
 * Backs a ListView with a list of entities. getCount and getItem read the list directly. getView
 * asks the ControlFactory for a row control and passes the adapter itself as the host, so a row
 * can report a change back through notifyDataSetChanged.
 */
package com.fenvolia.common.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.fenvolia.common.control.ControlFactory;
import com.fenvolia.common.entities.BaseEntity;

import java.util.List;

/**
 * A list of entities, each row made by the ControlFactory.
 */
public class BaseListAdapter extends BaseAdapter implements ListAdapterHost {
    private final Activity activity;
    private final List<? extends BaseEntity> list;
    private final ControlFactory controlFactory;
    protected final ListView listView;

    public BaseListAdapter(Activity activity, List<? extends BaseEntity> list, ControlFactory controlFactory, ListView listView) {
        this.activity = activity;
        // The list is held, not copied, so changes the caller makes show up once
        // notifyDataSetChanged runs.
        this.list = list;
        this.controlFactory = controlFactory;
        this.listView = listView;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public BaseEntity getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id belongs to a slot and not to an entity, and it
        // shifts when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored: each call gets whatever row the factory returns for this item.
        return controlFactory.createControl(activity, getItem(position), this).getView();
    }
}
