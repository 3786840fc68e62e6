/*
 * Builds list-row controls for geofence lists: createControl casts each entity to GeofenceRecord
 * and wraps it in a GeofenceItemControl bound to the activity and list host.
 */
package com.fenvolia.autolocation.db;

import android.app.Activity;

import com.fenvolia.common.adapter.ListAdapterHost;
import com.fenvolia.common.control.BaseControl;
import com.fenvolia.common.control.ControlFactory;
import com.fenvolia.common.entities.BaseEntity;

public class GeofenceControlFactory implements ControlFactory
{

	@Override
	public BaseControl createControl(Activity activity, BaseEntity item,ListAdapterHost host) {
		// Passing an entity that is not a GeofenceRecord throws ClassCastException.
		return createGeofenceControl(activity, (GeofenceRecord)item,host);
	}
	public GeofenceItemControl createGeofenceControl(Activity activity, GeofenceRecord item, ListAdapterHost listAdapter)
	{
		return new GeofenceItemControl(activity,item,listAdapter);
	}

}
