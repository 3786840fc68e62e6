/*
 * Singleton SQLite store for geofence records, built on AutoDbHelper. The base class calls back
 * here for the table name, the column definitions, how to write and read a record's values, and
 * which record and list types to create. The public finders wrap its generic queries for
 * geofences. deleteGeofence removes the geofence from the reporting service before deleting its
 * row. The schema is at version 7, and onUpgrade adds the id, loitering and tentative columns.
 */
package com.fenvolia.autolocation.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import com.google.android.gms.location.Geofence;
import com.fenvolia.common.Util;
import com.fenvolia.common.entities.BaseEntity;

import java.util.HashMap;

import app.dbhelper.AutoDbHelper;
import app.location.GeofenceReporting;
import app.location.LocationTrackingUtil;

public class GeofenceDatabase extends AutoDbHelper{
	private Context context;
	/**
	 * Created lazily and shared by every caller in the process.
	 */
	private static GeofenceDatabase instance = null;
	

	private GeofenceDatabase(Context context) {
		super(context,"helloAndroid.db", 7);
		this.context = context;
	}

	/**
	 * Synchronized so that concurrent first calls create one instance. Later calls ignore their
	 * context argument and keep the first one.
	 */
	public static synchronized GeofenceDatabase getInstance(Context context)
	{
		if(instance==null)
		{
			instance = new GeofenceDatabase(context);
		}
		return instance;
	}

	@Override
	protected void onError(Context context, Throwable e) {
		LocationTrackingUtil.showNetworkError(context, e);
	}
	/**
	 * The reporting service is told first, and the row goes only after that call returns.
	 */
	public void deleteGeofence(GeofenceRecord item, GeofenceReporting service) {
		service.removeGeofence(item);
		deleteItem(item.getId());
	}



	/**
	 * The id column is not written here; only these seven values are.
	 */
	protected void putGeofenceValues(ContentValues contentValues, GeofenceRecord entity) {
		contentValues.put ("name", entity.getName()); 
		contentValues.put ("latitude", entity.getLatitude()); 
		contentValues.put ("longitude", entity.getLongitude()); 
		contentValues.put ("radius", entity.getRadius()); 
		contentValues.put ("status", entity.getStatus()); 
		contentValues.put ("loitering", entity.getLoitering()); 
		contentValues.put ("tentative", entity.getTentative()); 
	}

	@Override
	protected void putValues(ContentValues values, BaseEntity item) {
		putGeofenceValues(values, (GeofenceRecord)item);
	}
	/**
	 * Columns are looked up by name, so their physical order does not matter. Because the stored
	 * id goes through setId, a loaded record keeps its id instead of generating a new UUID.
	 */
	protected void readValues(GeofenceRecord entity, Cursor cursor) {
		int index = cursor.getColumnIndex("id");
		entity.setId(cursor.getString(index));
		index = cursor.getColumnIndex("name");
		entity.setName(cursor.getString(index));
		index = cursor.getColumnIndex("latitude");
		entity.setLatitude(cursor.getDouble(index));
		index = cursor.getColumnIndex("longitude");
		entity.setLongitude(cursor.getDouble(index));
		index = cursor.getColumnIndex("radius");
		entity.setRadius(cursor.getDouble(index));
		index = cursor.getColumnIndex("status");
		entity.setStatus(cursor.getInt(index));
		index = cursor.getColumnIndex("loitering");
		entity.setLoitering(cursor.getInt(index));
		index = cursor.getColumnIndex("tentative");
		entity.setTentative(cursor.getInt(index));
	}
	@Override
	protected GeofenceRecord createItem() {
		return new GeofenceRecord();
	}



	@Override
	protected GeofenceList createList() {
		return new GeofenceList();
	}



	@Override
	protected void readExtra(BaseEntity item, Cursor cursor) {
		GeofenceRecord entity = (GeofenceRecord)item;
		// Every extra column, including id, is read here.
		readValues(entity, cursor);
	}
	public GeofenceList getAllByName() {
		HashMap<String,String>orderBY = new HashMap<String,String>();
		orderBY.put("name", "ASC");
		// Sorted by name, A to Z.
		return (GeofenceList) super.getItems(orderBY);
	}
	public GeofenceList getInside() {
		// Matches rows whose status equals the ENTER constant, passed as a string. DWELL rows are
		// not included.
		return (GeofenceList) queryItems(new Pair<String, String>("status",""+Geofence.GEOFENCE_TRANSITION_ENTER));
	}
	public GeofenceList findByName(String name) {
		// An empty or missing name returns every geofence sorted by name, rather than matching
		// nothing.
		if(Util.isEmpty(name)) return getAllByName();
		return (GeofenceList) queryItems(true, true, new Pair<String,String>("name", name));
	}
	public GeofenceRecord findOneByName(String name) {
		// Returns the first row with that exact name; the action classes treat a null result as no
		// match.
		return (GeofenceRecord) getFirstItem(new Pair<String,String>("name", name));

	}
	@Override
	protected void writeColumns(StringBuilder sql) {
		// Declares the column types; id is not declared here.
		appendTextColumn(sql, "name");
		appendNumberColumn(sql, "latitude");
		appendNumberColumn(sql, "longitude");
		appendNumberColumn(sql, "radius");
		appendIntegerColumn(sql, "status");
		appendIntegerColumn(sql, "loitering");
		appendIntegerColumn(sql, "tentative");      
    }
	@Override
	protected String getTableName() {
		return "Geofence";
	}



	/**
	 * Each call pairs a column with the schema version it belongs to and the old version being
	 * upgraded from.
	 */
	@Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		addVersionedTextColumn(db,"id",3,oldVersion);
		addVersionedNumberColumn(db,"loitering",5,oldVersion);
		addVersionedNumberColumn(db,"tentative",6,oldVersion);
		// Rows still without an id get their name as id, so getItem lookups and alarm actions
		// keyed by id keep working. It runs on every upgrade but touches only rows with a null id.
		db.execSQL("UPDATE 'Geofence' SET id = name WHERE id IS NULL;");
     }
}
