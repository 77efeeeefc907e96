/*
 * Checks the database layer against a real SQLite file under Robolectric. One test writes a
 * version 1 database by hand, lets the helper open and upgrade it, and checks that the old thing
 * row survives and that reminder rows can be stored. The other test runs insert, read, update and
 * delete on the reminder core and reminder link tables, including the defaults the DAOs fill in
 * and a failed insert.
 */
package app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import bos.consoar.countdown.model.ReminderCore;
import bos.consoar.countdown.model.ReminderThing;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    @Test
    public void upgradeFromVersionOneKeepsThingsAndAddsReminderTables() {
        // The hand-made file sits at the database path this test expects the helper to open.
        File file = RuntimeEnvironment.getApplication().getDatabasePath("db_countdown.db");
        // The databases directory may not exist yet in a fresh test application.
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("create table things_table(_id integer primary key autoincrement, thingid integer,"
                + " thingname text, detail text, createtime text, nextremindtime text,"
                + " calendartype integer, ordernum integer, other text)");
        old.execSQL("insert into things_table(thingid, thingname, nextremindtime, ordernum, other)"
                + " values (7, 'kept', '2030-01-01 00:00:00.000', 7, '{}')");
        // Marking the file as version 1 makes the helper treat it as an old schema that needs
        // upgrading.
        old.setVersion(1);
        // The file is closed before resetInstance, so the next DAO call opens it afresh through a
        // new helper.
        old.close();

        CountdownDbHelper.resetInstance();
        // The thing row written before the upgrade must still be readable by its thingid.
        assertEquals("kept", ThingDao.findByThingId("7").getThingName());
        ReminderCore core = new ReminderCore();
        core.setDueTime("2030-01-01 08:00:00.000");
        // An insert result above zero is a row id, which shows the reminder table exists after the
        // upgrade.
        assertTrue(ReminderCoreDao.insert(core) > 0);
    }

    @Test
    public void reminderCoreAndLinkRows() {
        CountdownDbHelper.resetInstance();
        ReminderCore core = new ReminderCore();
        core.setDueTime("2030-01-01 08:00:00.000");
        core.setSilent(1);
        long coreId = ReminderCoreDao.insert(core);
        ReminderCore read = ReminderCoreDao.findById(String.valueOf(coreId));
        // Only the silent flag was set, yet enable and vibrate read back as 1, so those defaults
        // come from the insert path.
        assertEquals(1, read.getEnable());
        assertEquals(1, read.getVibrate());
        assertEquals(1, read.getSilent());

        read.setDueTime("2030-02-01 08:00:00.000");
        ReminderCoreDao.save(read);
        assertEquals("2030-02-01 08:00:00.000", ReminderCoreDao.findById(read.getId()).getDueTime());

        ReminderThing link = new ReminderThing();
        link.setThingId("3");
        link.setReminderId(String.valueOf(coreId));
        assertTrue(ReminderThingDao.insert(link) > 0);
        ReminderThing readLink = ReminderThingDao.findByThingId("3");
        assertEquals(String.valueOf(coreId), readLink.getReminderId());
        // The link was saved without a calendar type and reads back as "0".
        assertEquals("0", readLink.getCalendarType());
        assertEquals(1, ReminderThingDao.getAll().size());

        // A link without its thing id breaks the NOT NULL column: the insert fails.
        assertEquals(-1, ReminderThingDao.insert(new ReminderThing()));

        // Each delete returns true when a row was removed; the lookups below then return null.
        assertTrue(ReminderThingDao.deleteById(readLink.getId()));
        assertTrue(ReminderCoreDao.deleteById(read.getId()));
        assertNull(ReminderThingDao.findByThingId("3"));
        assertNull(ReminderCoreDao.findById(read.getId()));
    }
}
