/*
 * Lists the stored geofences and handles the actions the ItemListActivity base offers on them. A
 * click shows the geofence on a map, a rename saves the new name at once, a delete goes through
 * GeofenceReporting, and a per-item menu sets the wait time. Work that needs the geofence monitor
 * waits until GeofenceReporting.start hands the monitor to a callback. A broadcast receiver
 * created in onCreate is registered in onResume and unregistered in onPause, and it refreshes the
 * list when a geofence status broadcast arrives while the screen is resumed.
 */
package com.fenvolia.autolocation.activity;

import lists.ItemListActivity;
import lists.MenuAction;
import lists.MenuBuilder;
import lists.MenuWriter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.AdapterView;

import com.fenvolia.autolocation.db.GeofenceControlFactory;
import com.fenvolia.autolocation.db.GeofenceDatabase;
import com.fenvolia.autolocation.db.GeofenceList;
import com.fenvolia.autolocation.db.GeofenceListAdapter;
import com.fenvolia.autolocation.db.GeofenceRecord;
import com.fenvolia.common.ActionBroadcastListener;
import com.fenvolia.common.Util;
import com.fenvolia.common.entities.BaseEntity;

import app.functional.ArgRunnable;

import app.location.GeofenceReporting;
import app.location.LocationMonitorBase;
import app.location.LocationTrackingUtil;

import tracking.UsageTracker;

import navigation.MapLauncher;

import dialogs.InputDialogs;

public class ActivityGeofences extends ItemListActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    /**
     * Relies on Android calling onResume and onPause in turn, so register and unregister alternate
     * on this one receiver.
     */
    private ActionBroadcastListener geofenceStatusReceiver;

    @Override
    protected boolean isLicensed() {
        return LocationTrackingUtil.hasLicense(context);
    }

    @Override
    protected void onItemClicked(BaseEntity item) {
        GeofenceRecord geofence = (GeofenceRecord) item;
        showGeofenceOnMap(geofence);
    }

    @Override
    protected void startReporting() {
        // The monitor reaches the callback as a plain Object and is cast to GeofenceReporting
        // before startMonitor, so GeofenceReporting.start must deliver that type.
        GeofenceReporting.start(this, true, new ArgRunnable() {
            public void onResult(LocationMonitorBase monitor) {
                ((GeofenceReporting) monitor).startMonitor();
            }

            @Override
            public void run(Object o) {
                onResult((LocationMonitorBase) o);
            }
        });
    }

    @Override
    protected void renameItem(BaseEntity item, String newName) {
        GeofenceRecord geofence = (GeofenceRecord) item;
        renameGeofence(geofence, newName);
    }

    @Override
    protected boolean isRenameSupported() {
        return true;
    }

    /**
     * Waits for GeofenceReporting to start, then passes the geofence and the monitor to
     * deleteGeofence and refreshes the list. Monitoring stops once no geofences remain.
     */
    protected void deleteGeofence(final GeofenceRecord geofence) {
        GeofenceReporting.start(this, true, new ArgRunnable() {
            public void onResult(LocationMonitorBase monitor) {
                // The delete runs inside the callback, so it happens only once a monitor is
                // available, and the monitor is handed to the database along with the geofence.
                GeofenceReporting geofenceMonitor = (GeofenceReporting) monitor;
                ((GeofenceDatabase) ActivityGeofences.this.database).deleteGeofence(geofence, geofenceMonitor);
                // The list is refreshed before the count check, and the count is then read again
                // from the database with getAllByName.
                refresh();
                // No geofences left, so monitoring is no longer needed
                if (((GeofenceDatabase) ActivityGeofences.this.database).getAllByName().size() == 0)
                    geofenceMonitor.stopMonitoring();
                UsageTracker.trackEvent(context, "Geofence", "Deleted");
            }

            @Override
            public void run(Object o) {
                onResult((LocationMonitorBase) o);
            }
        });
    }

    @Override
    protected MenuBuilder createMenuBuilder() {
        return new MenuBuilder() {
            @Override
            public void buildMenu(MenuWriter writer, BaseEntity item) {
                GeofenceRecord geofence = (GeofenceRecord) item;
                addWaitTimeItem(writer, geofence);
            }

            public void addWaitTimeItem(MenuWriter writer, GeofenceRecord geofence) {
                writer.addAction(2, "Set Wait Time", new MenuAction() {
                    @Override
                    public void onSelected(Context context, BaseEntity item) {
                        GeofenceRecord geofence = (GeofenceRecord) item;
                        setWaitTime(context, geofence);
                    }

                    public void setWaitTime(Context context, final GeofenceRecord geofence) {
                        // The dialog is prefilled with the current loitering value as text, so a
                        // stored 30 appears as "30". The update below runs only when the dialog
                        // delivers a result through the callback.
                        InputDialogs.showInput(context, "Set Wait Time", "Value in seconds to wait before activating/deactivating the Geofence once you're in/out of it.\n\nHelps to avoid quickly going in and out of a geofence.", Integer.toString(geofence.getLoitering()), new ArgRunnable() {
                            public void onResult(String val) {
                                // 0 is the fallback value given to Util.parseInt for the entered
                                // text. The change is saved immediately.
                                geofence.setLoitering(Util.parseInt(val, 0));
                                ((GeofenceDatabase) ActivityGeofences.this.database).updateItem(geofence);
                            }

                            @Override
                            public void run(Object o) {
                                onResult((String) o);
                            }
                        });
                    }
                });
            }
        };
    }

    @Override
    protected GeofenceListAdapter createAdapter() {
        // Only geofences that match getFilterName() are shown. The result is wrapped in a new
        // GeofenceList before it is handed to the adapter with a new GeofenceControlFactory.
        GeofenceList items = ((GeofenceDatabase) database).findByName(getFilterName());
        return new GeofenceListAdapter(this, new GeofenceList(items), new GeofenceControlFactory(), getListView());
    }

    /**
     * The casts of database to GeofenceDatabase in this class depend on that field holding a
     * GeofenceDatabase.
     */
    @Override
    protected GeofenceDatabase getGeofenceDatabase() {
        return GeofenceDatabase.getInstance(context);
    }

    /**
     * getItemName goes through this method, so overriding it changes the name the base class
     * receives for every geofence.
     */
    protected String getGeofenceName(GeofenceRecord geofence) {
        return geofence.getName();
    }

    protected void showGeofenceOnMap(GeofenceRecord geofence) {
        MapLauncher.showGeofence(this, geofence.getId());
    }

    @Override
    protected void openMap() {
        Intent intent = new Intent(this, ActivityMap.class);
        startActivity(intent);
    }

    /**
     * The name is stored exactly as given and saved at once with updateItem. The list is not
     * refreshed here.
     */
    protected void renameGeofence(GeofenceRecord geofence, String newName) {
        geofence.setName(newName);
        ((GeofenceDatabase) database).updateItem(geofence);
        UsageTracker.trackEvent(context, "Geofence", "Renamed");
    }

    @Override
    protected void deleteItem(BaseEntity item) {
        deleteGeofence((GeofenceRecord) item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This activity is both the item click listener and the context menu listener for the list
        // view.
        getListView().setOnItemClickListener(this);
        getListView().setOnCreateContextMenuListener(this);
        // The receiver is built only if it is absent, so a later onCreate on the same instance
        // keeps the existing one.
        if (geofenceStatusReceiver == null)
            geofenceStatusReceiver = new ActionBroadcastListener(context, "com.example.autolocation.ACTION_GEOFENCE_STATUS_CHANGED", new Runnable() {
                @Override
                public void run() {
                    refresh();
                }
            });
    }

    @Override
    protected void onPause() {
        super.onPause();
        geofenceStatusReceiver.unregister();
    }

    @Override
    protected void onResume() {
        super.onResume();
        geofenceStatusReceiver.register();
    }

    @Override
    protected String getItemName(BaseEntity item) {
        return getGeofenceName((GeofenceRecord) item);
    }

    @Override
    protected String getItemTypeName() {
        return "Geofence";
    }
}
