/*
 * Typed adapter for geofence lists; it passes the activity, list, control factory and ListView
 * straight to BaseListAdapter.
 */
package com.fenvolia.autolocation.db;

import android.app.Activity;
import android.widget.ListView;

import com.fenvolia.common.adapter.BaseListAdapter;
import com.fenvolia.common.control.ControlFactory;

public class GeofenceListAdapter extends BaseListAdapter
{


	public GeofenceListAdapter(Activity activity, GeofenceList list, ControlFactory controlFactory, ListView listView)
	{
		super(activity, list, controlFactory, listView);
	}
	
	

}
