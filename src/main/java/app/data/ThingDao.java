/*
 * Stores Thing objects in things_table through the shared database helper. toContentValues and
 * fromCursor map fields to columns, including the order field to ordernum, and every query and
 * write method goes through them. Lookups use either the row key _id or the separate thingid
 * column, while update and updateAll match on _id. updateAll runs its updates in one transaction,
 * so an exception part-way leaves no row changed.
 */
package app.data;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import bos.consoar.countdown.model.Thing;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ThingDao {
    private static SQLiteDatabase getWritableDb() {
        return CountdownDbHelper.getInstance().getWritableDatabase();
    }

    private static SQLiteDatabase getReadableDb() {
        return CountdownDbHelper.getInstance().getReadableDatabase();
    }

    /**
     * Returns true when a row with this _id was removed and false when none matched.
     */
    public static boolean deleteById(String id) {
        SQLiteDatabase db = getWritableDb();
        int result = db.delete("things_table", "_id" + "=?", new String[]{id});
        return result == 0 ? false : true;
    }

    //Thing转ContentValues
    public static ContentValues toContentValues(Thing thing) {
        ContentValues contentValues = new ContentValues();

        //若thing定义了id，则转化ContentValues时需要包含id
        if (!TextUtils.isEmpty(thing.getId())) {
            // Leaving _id out for an empty id lets SQLite assign the key on insert.
            contentValues.put("_id", thing.getId());
        }

        contentValues.put("thingid", thing.getThingId());
        contentValues.put("thingname", thing.getThingName());
        contentValues.put("detail", thing.getDetail());
        contentValues.put("createtime", thing.getCreateTime());
        contentValues.put("nextremindtime", thing.getNextRemindTime());
        contentValues.put("calendartype", thing.getCalendarType());
        contentValues.put("ordernum", thing.getOrder());
        contentValues.put("other", thing.getOther());

        return contentValues;
    }

    public static List<Thing> getAll() {
        List<Thing> thingList = new ArrayList<>();
        // Unordered full scan. Rows read before an exception are still returned.
        Cursor cursor = getReadableDb().query("things_table", null, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                Thing thing = fromCursor(cursor);
                thingList.add(thing);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return thingList;
    }

    //Cursor转Thing
    @SuppressLint("Range")
    public static Thing fromCursor(Cursor cursor) {
        // The cursor must sit on a row. thingid, calendartype and ordernum come back as ints, and
        // _id comes back as a string.
        Thing thing = new Thing();
        thing.setId(cursor.getString(cursor.getColumnIndex("_id")));
        thing.setThingId(cursor.getInt(cursor.getColumnIndex("thingid")));
        thing.setThingName(cursor.getString(cursor.getColumnIndex("thingname")));
        thing.setDetail(cursor.getString(cursor.getColumnIndex("detail")));
        thing.setCreateTime(cursor.getString(cursor.getColumnIndex("createtime")));
        thing.setNextRemindTime(cursor.getString(cursor.getColumnIndex("nextremindtime")));
        thing.setCalendarType(cursor.getInt(cursor.getColumnIndex("calendartype")));
        thing.setOrder(cursor.getInt(cursor.getColumnIndex("ordernum")));
        thing.setOther(cursor.getString(cursor.getColumnIndex("other")));
        return thing;
    }

    public static Thing findByThingId(String thingId) {
        SQLiteDatabase db = getReadableDb();
        // thingid is not unique in the schema, so only the first match is returned. Returns null
        // when nothing matches or reading throws.
        Cursor cursor = db.query("things_table", null, "thingid" + "=?", new String[]{String.valueOf(thingId)}, null, null, null);
        Thing thing = null;
        try {
            if (cursor.moveToFirst()) {
                thing = fromCursor(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return thing;
    }

    /**
     * False when db.insert returns -1 or throws.
     */
    public static boolean insert(Thing thing) {
        // The initial true is overwritten on every path, either by the insert result or in the
        // catch.
        boolean inserted = true;
        try {
            ContentValues cv = toContentValues(thing);
            SQLiteDatabase db = getWritableDb();
            inserted = db.insert("things_table", null, cv) != -1;
        } catch (Exception e) {
            e.printStackTrace();
            inserted = false;
        }
        return inserted;
    }

    /**
     * True when at least one row with the thing's _id was rewritten. False when nothing matched or
     * an exception was thrown. A null id is bound as the text "null" and matches no row.
     */
    public static boolean update(Thing thing) {
        int rowsUpdated = 0;

        try {
            ContentValues cv = toContentValues(thing);
            rowsUpdated = getWritableDb().update("things_table", cv, "_id" + "=?", new String[]{String.valueOf(thing.getId())});
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return rowsUpdated != 0;
    }

    /**
     * Runs every update inside one transaction. getWritableDatabase hands back the same open
     * database each time, so the repeated calls share that transaction. An exception skips
     * setTransactionSuccessful, and endTransaction then rolls back all the updates. A thing whose
     * _id matches no row changes nothing but still counts as success. An empty list commits
     * nothing and returns true.
     */
    public static boolean updateAll(List<Thing> thingList) {
        getWritableDb().beginTransaction();
        try {
            Iterator<Thing> it = thingList.iterator();
            while (it.hasNext()) {
                Thing thing = it.next();
                ContentValues cv = toContentValues(thing);
                getWritableDb().update("things_table", cv, "_id" + "=?", new String[]{String.valueOf(thing.getId())});
            }
            getWritableDb().setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            getWritableDb().endTransaction();
        }
        return true;
    }

}
