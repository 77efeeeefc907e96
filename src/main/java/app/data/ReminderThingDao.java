/*
 * Maps ReminderThing objects to and from rows of reminder_thing_table, the table that pairs a
 * thing id with a reminder id. toContentValues and fromCursor do the column mapping. The delete,
 * list, lookup and insert methods reuse them against the database from the shared helper. All
 * three ids and the calendar type are read back as strings.
 */
package app.data;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import bos.consoar.countdown.model.ReminderThing;

import java.util.ArrayList;
import java.util.List;

public class ReminderThingDao {
    private static SQLiteDatabase getWritableDb() {
        return CountdownDbHelper.getInstance().getWritableDatabase();
    }

    private static SQLiteDatabase getReadableDb() {
        return CountdownDbHelper.getInstance().getReadableDatabase();
    }

    /**
     * True only when a row with this _id was removed.
     */
    public static boolean deleteById(String id) {
        SQLiteDatabase db = getWritableDb();
        int result = db.delete("reminder_thing_table", "_id" + "=?", new String[]{id});
        return result == 0 ? false : true;
    }

    //ReminderThing转ContentValues
    public static ContentValues toContentValues(ReminderThing reminderThing) {
        ContentValues contentValues = new ContentValues();

        //若reminderThing定义了id，则转化ContentValues时需要包含id
        if (!TextUtils.isEmpty(reminderThing.getId())) {
            // An empty id leaves _id out so that SQLite assigns one on insert.
            contentValues.put("_id", reminderThing.getId());
        }

        contentValues.put("thingid", reminderThing.getThingId());
        contentValues.put("remindid", reminderThing.getReminderId());
        contentValues.put("calendartype", reminderThing.getCalendarType());
        contentValues.put("extra", reminderThing.getExtra());

        return contentValues;
    }

    public static List<ReminderThing> getAll() {
        List<ReminderThing> list = new ArrayList<>();
        // No selection or ordering is given, so every row comes back in whatever order SQLite
        // yields. If an exception occurs while reading, the rows gathered so far are still
        // returned.
        Cursor cursor = getReadableDb().query("reminder_thing_table", null, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                ReminderThing thing = fromCursor(cursor);
                list.add(thing);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    //Cursor转ReminderThing
    @SuppressLint("Range")
    public static ReminderThing fromCursor(Cursor cursor) {
        // Expects the cursor to be on a row already. thingid, remindid and calendartype are stored
        // as integers but read here with getString.
        ReminderThing reminderThing = new ReminderThing();
        reminderThing.setId(cursor.getString(cursor.getColumnIndex("_id")));
        reminderThing.setThingId(cursor.getString(cursor.getColumnIndex("thingid")));
        reminderThing.setReminderId(cursor.getString(cursor.getColumnIndex("remindid")));
        reminderThing.setCalendarType(cursor.getString(cursor.getColumnIndex("calendartype")));
        reminderThing.setExtra(cursor.getString(cursor.getColumnIndex("extra")));
        return reminderThing;
    }

    public static ReminderThing findByThingId(String thingId) {
        SQLiteDatabase db = getReadableDb();
        // Returns the first row with this thingid, or null. If several rows share the thingid, the
        // query does not fix which one comes first.
        Cursor cursor = db.query("reminder_thing_table", null, "thingid" + "=?", new String[]{thingId}, null, null, null);
        ReminderThing reminderThing = null;
        try {
            if (cursor.moveToFirst()) {
                reminderThing = fromCursor(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return reminderThing;
    }

    public static long insert(ReminderThing reminderThing) {
        // Exceptions are swallowed without logging, so -1 is the only sign of failure.
        long rowId = -1;
        try {
            ContentValues cv = toContentValues(reminderThing);
            SQLiteDatabase db = getWritableDb();
            rowId = db.insert("reminder_thing_table", null, cv);
        } catch (Exception e) {
        }
        return rowId;
    }
}
