package app.upgrade;

import android.database.sqlite.SQLiteDatabase;

/**
 * Schema steps that keep the data. Version 1 held things_table alone; version 2 adds the reminder
 * tables, with the columns CountdownDbHelper.createTables gives them.
 */
public class DatabaseUpgrader {

    public static void upgradeVersion1To2(SQLiteDatabase db) {
        db.execSQL("create table reminder_core_table(_id integer primary key autoincrement,"
                + "duetime text not null default 0,enable integer not null default 1,"
                + "vibrate integer not null default 1,silent integer not null default 0,alerturi text,"
                + "increasingvolume integer not null default 0,extra text);");
        db.execSQL("create table reminder_thing_table(_id integer primary key autoincrement,"
                + "thingid integer not null,remindid integer not null,"
                + "calendartype integer not null default 0,extra text);");
    }
}
