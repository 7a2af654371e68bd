/*
 * Reads and writes rows of the deviceDB table through the shared connection from DatabaseManager,
 * so DatabaseManager.initialize must have run first. Each device is matched by the text column id,
 * which loadAllDevices parses back into an int mesh address. Nothing in the schema makes id
 * unique, so an update touches every row with that id. loadAllDevices also caches its result in
 * devices, and getDevices returns that cache. The methods are synchronized per instance, so two
 * DeviceDao objects do not block each other.
 */
package com.braralor.meshlamp.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import com.braralor.meshlamp.model.LightDevice;

import java.util.ArrayList;
import java.util.List;

public class DeviceDao {

	Context context;

	public DeviceDao(Context context) {
		this.context = context;
	}

	/**
	 * Returns how many rows have exactly this type string. The result is 0 when none match.
	 */
	public synchronized int countByType(String type){
		SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
		Cursor cursor = db.query("deviceDB", null, "type=? ", new String[]{type}, null, null, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	/**
	 * Returns the number of rows changed, which is 0 when no row has this id.
	 */
	public synchronized int updateName(String name,String id){
		SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
		ContentValues values = new ContentValues();
		values.put("name", name);
		return db.update("deviceDB", values, "id=?", new String[]{id});

	}

	public synchronized int updateTypeAndName(String type,String name,String id){
		SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
		ContentValues values = new ContentValues();
		values.put("type", type);
		values.put("name", name);
		return db.update("deviceDB", values, "id=?", new String[]{id});

	}

	/**
	 * The changevalue column is not set here, so it stays null for new rows. SQLiteDatabase.insert
	 * returns the new row id, or -1 if the insert fails. The same id can be inserted twice.
	 */
	public synchronized long insertDevice(String devicename, String deviceid, String SceneText,String GroupText,
                                          int r, int g, int b, int ww, int cw, String lamptype,
                                          String AlarmText,int brightness) {
		SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
		ContentValues values = new ContentValues();
		values.put("name", devicename);
		values.put("id", deviceid);
		values.put("type", lamptype);
		values.put("red", r);
		values.put("green", g);
		values.put("warm", ww);
		values.put("cold", cw);
		values.put("blue", b);
		values.put("grouptext", GroupText);
		values.put("scenetext", SceneText);
		values.put("alarmtext", AlarmText);
		values.put("brightness",brightness);
		return db.insert("deviceDB", null, values);
	}

	/**
	 * This field stays null until loadAllDevices runs, and each load replaces it with a new list.
	 */
	private List<LightDevice> devices;

	public List<LightDevice> getDevices() {
		return devices;
	}

	/**
	 * Builds both a SparseArray keyed by mesh address and the cached list. If two rows share an
	 * id, the list keeps both while the array keeps only the later one.
	 */
	public synchronized SparseArray<LightDevice> loadAllDevices() {
		SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
		Cursor cursor = db.query("deviceDB", null, null, null, null, null,
				null);
		SparseArray<LightDevice> devicesArray = new SparseArray<>();
		devices = new ArrayList<LightDevice>();

		int name_index = cursor.getColumnIndex("name");
		int type_index = cursor.getColumnIndex("type");
		int id_index = cursor.getColumnIndex("id");
		int red_index = cursor.getColumnIndex("red");
		int blue_index = cursor.getColumnIndex("blue");
		int green_index = cursor.getColumnIndex("green");
		int cold_index = cursor.getColumnIndex("cold");
		int warm_index = cursor.getColumnIndex("warm");
		int brightness_index = cursor.getColumnIndex("brightness");
		while (cursor.moveToNext()) {
			String name = cursor.getString(name_index);
			String id = cursor.getString(id_index);
			String type = cursor.getString(type_index);
			int res_red = cursor.getInt(red_index);
			int res_blue= cursor.getInt(blue_index);
			int res_green = cursor.getInt(green_index);
			int res_ww = cursor.getInt(warm_index);
			int res_cw = cursor.getInt(cold_index);
			int res_brightness = cursor.getInt(brightness_index);
			LightDevice lightDevice = new LightDevice();
			// Integer.parseInt throws NumberFormatException when id is null or not a decimal
			// integer. For example, "12" gives mesh address 12.
			lightDevice.meshAddress = Integer.parseInt(id);
			lightDevice.name = name;
			lightDevice.red = res_red;
			lightDevice.blue = res_blue;
			lightDevice.green = res_green;
			lightDevice.warm = res_ww;
			lightDevice.cold = res_cw;
			lightDevice.brightness = res_brightness;
			// The type column must also hold a decimal integer string, or parsing throws here.
			lightDevice.deviceType = Integer.parseInt(type);
			devicesArray.put(lightDevice.meshAddress, lightDevice);
			devices.add(lightDevice);
		}
		cursor.close();
		return devicesArray;
	}


	/**
	 * Returns the name from the first row with this id, or null when no row matches.
	 */
	public synchronized String getNameById(String id) {
		SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
		Cursor cursor = db.query("deviceDB", new String[]{"name"}, "id=? ", new String[]{id}, null, null, null);
		String name = null;
		if (cursor.moveToNext()){
			if (cursor.getColumnIndex("name") != -1)
				name = cursor.getString(cursor.getColumnIndex("name"));
		}else{
			cursor.close();
			return name;
		}
		cursor.close();
		return name;
	}
}
