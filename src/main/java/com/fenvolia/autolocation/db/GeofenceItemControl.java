/*
 * One list row for a geofence: it inflates row_geofence, shows the record's "name -
 * Inside/Outside" text, and colours it green when the status is ENTER and white otherwise.
 */
package com.fenvolia.autolocation.db;

import android.app.Activity;
import android.graphics.Color;
import android.widget.TextView;

import com.fenvolia.autolocation.R;
import com.fenvolia.common.adapter.ListAdapterHost;
import com.fenvolia.common.control.BaseControl;
import com.fenvolia.common.entities.BaseEntity;

public class GeofenceItemControl extends BaseControl {

	public GeofenceItemControl(Activity activity,GeofenceRecord item,ListAdapterHost host)
	{
		super(activity,item,host);


	}

	@Override
	protected int getLayoutResId() {
		return R.layout.row_geofence;
	}


	@Override
	public void bindItem(BaseEntity item) {
		// Throws ClassCastException for an entity that is not a GeofenceRecord.
		bindGeofence((GeofenceRecord) item);
	}
	public void bindGeofence(GeofenceRecord item)
	{
		TextView textView = (TextView)findViewById(R.id.textView1);
		textView.setText(item.toString());
		// Both branches set the colour explicitly, so the result depends only on the current
		// status.
		if(item.isInside())
		{
			textView.setTextColor(Color.GREEN);
		}
		else
		{
			textView.setTextColor(Color.WHITE);
		}
	}
}
