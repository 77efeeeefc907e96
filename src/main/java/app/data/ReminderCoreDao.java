/*
 * Reads and writes rows of reminder_core_table for ReminderCore objects through the shared
 * database helper. toContentValues and fromCursor map between the object and the table's columns,
 * and the query and write methods build on them. save chains findById with either insert or an
 * update keyed on _id. Each call fetches the database from the current helper instance, so calls
 * made after a helper reset use the newly opened file.
 */
package app.data;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import bos.consoar.countdown.model.ReminderCore;

public class ReminderCoreDao {
    private static SQLiteDatabase getWritableDb() {
        return CountdownDbHelper.getInstance().getWritableDatabase();
    }

    private static SQLiteDatabase getReadableDb() {
        return CountdownDbHelper.getInstance().getReadableDatabase();
    }

    /**
     * Returns true when at least one row with this _id was deleted and false when none matched.
     */
    public static boolean deleteById(String id) {
        SQLiteDatabase db = getWritableDb();
        int result = db.delete("reminder_core_table", "_id" + "=?", new String[]{id});
        return result == 0 ? false : true;
    }

    //ReminderCore转ContentValues
    public static ContentValues toContentValues(ReminderCore reminderCore) {
        ContentValues contentValues = new ContentValues();

        //若reminderCore定义了id，则转化ContentValues时需要包含id
        if (!TextUtils.isEmpty(reminderCore.getId())) {
            // With no id, _id is left out so that an insert lets SQLite assign the next
            // autoincrement value. With an id, insert writes that exact key.
            contentValues.put("_id", reminderCore.getId());
        }

        contentValues.put("duetime", reminderCore.getDueTime());
        contentValues.put("enable", reminderCore.getEnable());
        contentValues.put("vibrate", reminderCore.getVibrate());
        contentValues.put("silent", reminderCore.getSilent());
        contentValues.put("alerturi", reminderCore.getAlertUri());
        contentValues.put("increasingvolume", reminderCore.getIncreasingVolume());
        contentValues.put("extra", reminderCore.getExtra());

        return contentValues;
    }

    //Cursor转ReminderCore
    @SuppressLint("Range")
    public static ReminderCore fromCursor(Cursor cursor) {
        // Reads the row the cursor currently sits on, so callers must move the cursor first. The
        // lint suppression covers getColumnIndex possibly returning -1 for a column the query did
        // not select.
        ReminderCore reminderCore = new ReminderCore();
        reminderCore.setId(cursor.getString(cursor.getColumnIndex("_id")));
        reminderCore.setDueTime(cursor.getString(cursor.getColumnIndex("duetime")));
        reminderCore.setEnable(cursor.getInt(cursor.getColumnIndex("enable")));
        reminderCore.setVibrate(cursor.getInt(cursor.getColumnIndex("vibrate")));
        reminderCore.setSilent(cursor.getInt(cursor.getColumnIndex("silent")));
        reminderCore.setAlertUri(cursor.getString(cursor.getColumnIndex("alerturi")));
        reminderCore.setIncreasingVolume(cursor.getInt(cursor.getColumnIndex("increasingvolume")));
        reminderCore.setExtra(cursor.getString(cursor.getColumnIndex("extra")));
        return reminderCore;
    }

    public static ReminderCore findById(String id) {
        SQLiteDatabase db = getReadableDb();
        // Matches at most one row because _id is the primary key. Returns null when no row exists
        // or when reading throws.
        Cursor cursor = db.query("reminder_core_table", null, "_id" + "=?", new String[]{String.valueOf(id)}, null, null, null);
        ReminderCore reminderCore = null;
        try {
            if (cursor.moveToFirst()) {
                reminderCore = fromCursor(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return reminderCore;
    }

    public static long insert(ReminderCore reminderCore) {
        // -1 comes back both when an exception is thrown here and when SQLiteDatabase.insert
        // itself fails, for example on an _id that already exists.
        long rowId = -1;
        try {
            ContentValues cv = toContentValues(reminderCore);
            SQLiteDatabase db = getWritableDb();
            rowId = db.insert("reminder_core_table", null, cv);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rowId;
    }

    public static void save(ReminderCore reminderCore) {
        try {
            // Works as an upsert by id. For a null id the lookup binds the text "null", and for an
            // empty id it binds ""; either finds nothing. insert then omits _id, so the new row
            // gets an assigned key that this method does not report back.
            ReminderCore existing = findById(reminderCore.getId());
            if (existing == null) {
                insert(reminderCore);
            } else {
                // The update rewrites every mapped column of the row with the same _id.
                ContentValues cv = toContentValues(reminderCore);
                getWritableDb().update("reminder_core_table", cv, "_id" + "=?", new String[]{String.valueOf(reminderCore.getId())});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
