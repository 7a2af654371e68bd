/*
 * Creates and upgrades the SQLite schema for one database file, Device.db, which holds four tables
 * for devices, scenes, groups and alarms. SQLiteOpenHelper calls onCreate when the file is first
 * opened and calls onUpgrade when the stored version is lower than the one passed to the
 * constructor. onUpgrade drops and rebuilds every table, so any version change discards all saved
 * rows.
 */
package com.braralor.meshlamp.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

//用于管理数据库的创建及升级
public class DatabaseHelper extends SQLiteOpenHelper {

    private Context context;

    public DatabaseHelper(Context context) {
        // The last argument is the schema version, here 1. Raising it makes the next open run
        // onUpgrade, which wipes all four tables.
        super(context, "Device.db", null, 1);
        this.context = context;
    }

    //数据库第一次被创建的时候调用
    @Override
    public void onCreate(SQLiteDatabase db) {
        //Device数据表
        db.execSQL("create table deviceDB (" +
                "_id integer primary key autoincrement, " +
                "name varchar, " +
                "id varchar, " +
                "type varchar, " +
                "changevalue integer, " +
                "grouptext text, " +
                "alarmtext text, " +
                "scenetext text, " +
                "red integer, " +
                "green integer, " +
                "blue integer, " +
                "warm integer, " +
                "cold integer, " +
                "brightness integer " +
                ");");
        //场景数据表
        db.execSQL("create table sceneDB (" +
                "_id integer primary key autoincrement, " +
                "SAlarmtext text," +
                "Sname varchar," +
                "Sid text," +
                "SGrouptext text," +
                "Scehasbeenset integer," +
                "SDevicetext text," +
                "Sred integer," +
                "Sceneluminance integer," +
                "Sgreen integer," +
                "Swarm integer," +
                "Scool integer," +
                "Scenedeviceorgroup integer," +
                "Sblue integer);");
        //组数据表
        db.execSQL("create table groupDB (" +
                "_id integer primary key autoincrement, " +
                "GAlarmScene text," +
                "GScene text," +
                "GAlarm text," +
                "GName varchar," +
                "GId varchar," +
                "GDevice text);");
        //闹钟数据表
        db.execSQL("create table alarmDB (" +
                "_id integer primary key autoincrement, " +
                "AlarmName varchar," +
                "AId varchar," +
                "AType integer," +
                "ADay integer," +
                "AScenetext text," +
                "ADevicetext text," +
                "AGrouptext text," +
                "AMonths integer," +
                "AWeeknum integer," +
                "AHours integer," +
                "AMinutes integer," +
                "ASecond integer," +
                "AValid integer," +
                "AIsOpen integer);");


    }

    //版本更新的时候调用
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each drop uses "if exists" so the upgrade still succeeds when a table was never created.
        // All four drops must run before onCreate, because its plain "create table" statements
        // fail on a table that already exists.
        db.execSQL("drop table if exists deviceDB");
        db.execSQL("drop table if exists sceneDB");
        db.execSQL("drop table if exists groupDB");
        db.execSQL("drop table if exists alarmDB");
        // Rebuilding through onCreate keeps the upgraded schema the same as a fresh install.
        onCreate(db);
    }

}
