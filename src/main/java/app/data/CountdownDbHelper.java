/*
 * Opens and versions the app's single SQLite file through one shared helper that every DAO reaches
 * via getInstance. On first open, createTables builds three tables: things, reminder cores, and a
 * link table that pairs a thing id with a reminder id. Opening a file stored at an older version
 * runs onUpgrade. resetInstance swaps in a fresh helper so that later calls reopen the file from
 * disk.
 */
package app.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.upgrade.DatabaseUpgrader;

import bos.consoar.countdown.AppApplication;

public class CountdownDbHelper extends SQLiteOpenHelper {

    /**
     * Shared helper. It is null until the first getInstance call and is replaced as a whole by
     * resetInstance.
     */
    private static CountdownDbHelper instance;

    CountdownDbHelper(Context context) {
        // The file name and schema version 2 are fixed here. Raising the version makes the next
        // open call onUpgrade with the stored and the new numbers.
        super(context,"db_countdown.db", null, 2);
    }

    /**
     * Drops only things_table and leaves the two reminder tables as they are.
     */
    private void dropTables(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS things_table");
    }

    /**
     * Synchronized so that two threads racing on a null instance still build one helper. The
     * helper is given the application context rather than any caller's context.
     */
    public static synchronized CountdownDbHelper getInstance() {
        if(instance==null) {
            instance = new CountdownDbHelper(AppApplication.getAppContext());
        }
        return instance;
    }

    /**
     * Closes and replaces the shared helper so the next DAO call opens the database file again, for
     * example after an import has overwritten it.
     */
    public static synchronized void resetInstance() {
        if (instance != null) {
            instance.close();
        }
        instance = new CountdownDbHelper(AppApplication.getAppContext());
    }

    /**
     * Runs three CREATE TABLE statements in order, and each fails if its table already exists, so
     * this expects a file without these tables. Every row in reminder_thing_table must carry a
     * thingid and a remindid.
     */
    public void createTables(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("create table things_table(")
                .append("_id").append(" integer primary key autoincrement,");
        sb.append("thingid").append(" integer,");
        sb.append("thingname").append(" text,");
        sb.append("detail").append(" text,");
        sb.append("createtime").append(" text,");
        sb.append("nextremindtime").append(" text,");
        sb.append("calendartype").append(" integer,");
        sb.append("ordernum").append(" integer,");
        sb.append("other").append(" text);");
        db.execSQL(sb.toString());

        StringBuilder reminderCoreStringBuilder = new StringBuilder();
        reminderCoreStringBuilder.append("create table reminder_core_table(")
                .append("_id").append(" integer primary key autoincrement,");
        // duetime is a text column but defaults to 0, so a row inserted without a due time stores
        // 0.
        reminderCoreStringBuilder.append("duetime").append(" text not null default 0,");
        reminderCoreStringBuilder.append("enable").append(" integer not null default 1,");
        reminderCoreStringBuilder.append("vibrate").append(" integer not null default 1,");
        reminderCoreStringBuilder.append("silent").append(" integer not null default 0,");
        reminderCoreStringBuilder.append("alerturi").append(" text,");
        reminderCoreStringBuilder.append("increasingvolume").append(" integer not null default 0,");
        reminderCoreStringBuilder.append("extra").append(" text);");
        db.execSQL(reminderCoreStringBuilder.toString());

        StringBuilder reminderThingStringBuilder = new StringBuilder();
        reminderThingStringBuilder.append("create table reminder_thing_table(")
                .append("_id").append(" integer primary key autoincrement,");
        reminderThingStringBuilder.append("thingid").append(" integer not null,");
        reminderThingStringBuilder.append("remindid").append(" integer not null,");
        reminderThingStringBuilder.append("calendartype").append(" integer not null default 0,");
        reminderThingStringBuilder.append("extra").append(" text);");
        db.execSQL(reminderThingStringBuilder.toString());
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only the 1 to 2 step keeps data by migrating in place. Any other pair, including 2 to 3
        // after a future version bump, drops things_table and calls onCreate, so each new version
        // needs its own branch here.
        if(oldVersion==1&&newVersion==2){
             DatabaseUpgrader.upgradeVersion1To2(db);
        }else{
            dropTables(db);
            onCreate(db);
        }
    }
}
