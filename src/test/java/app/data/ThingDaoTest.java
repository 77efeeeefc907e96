/*
 * Exercises ThingDao end to end on one thing table: insert, lookup by thingid, update, bulk update
 * of order numbers and delete by row id. Each test starts from a fresh helper. The thing helper
 * builds rows whose other column holds a ThingOtherProperty as JSON, which the test decodes itself
 * to check that extra settings survive storage.
 */
package app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import bos.consoar.countdown.model.Thing;
import bos.consoar.countdown.model.ThingOtherProperty;

@RunWith(RobolectricTestRunner.class)
public class ThingDaoTest {

    @Before
    public void freshDatabase() {
        // The helper is one per process; each test's application has its own database file.
        CountdownDbHelper.resetInstance();
    }

    /**
     * Every row gets the same remind time and a JSON other column with a colour, a repeat mode of
     * 2 and stick set, so a read can be checked against known values.
     */
    private static Thing thing(int thingId, String name, int order) {
        Thing thing = new Thing();
        thing.setThingId(thingId);
        thing.setThingName(name);
        thing.setNextRemindTime("2030-01-02 08:30:00.000");
        thing.setOrder(order);
        ThingOtherProperty property = new ThingOtherProperty();
        property.setColor(0xFF2196F3);
        property.setRepeatMode(2);
        property.setStick(true);
        thing.setOther(new Gson().toJson(property));
        return thing;
    }

    @Test
    public void savesReadsUpdatesReordersAndDeletes() {
        assertTrue(ThingDao.insert(thing(1, "first", 1)));
        assertTrue(ThingDao.insert(thing(2, "second", 2)));

        Thing read = ThingDao.findByThingId("1");
        assertEquals("first", read.getThingName());
        assertEquals("2030-01-02 08:30:00.000", read.getNextRemindTime());
        // The DAO returns the other column as a string. The test fills otherProperty itself by
        // decoding that JSON.
        read.otherProperty = new Gson().fromJson(read.getOther(), ThingOtherProperty.class);
        assertEquals(2, read.otherProperty.getRepeatMode());
        assertTrue(read.otherProperty.isStick());
        // The solar term type was never set in the helper, and the test expects it to read back as
        // -1.
        assertEquals(-1, read.otherProperty.getSolarTermType());

        read.setThingName("renamed");
        assertTrue(ThingDao.update(read));
        assertEquals("renamed", ThingDao.findByThingId("1").getThingName());

        // The test relies on getAll returning thing 1 first and thing 2 second, so swapping their
        // order numbers puts 2 on thing 1 and 1 on thing 2.
        List<Thing> all = ThingDao.getAll();
        all.get(0).setOrder(2);
        all.get(1).setOrder(1);
        assertTrue(ThingDao.updateAll(all));
        assertEquals(2, ThingDao.findByThingId("1").getOrder());
        assertEquals(1, ThingDao.findByThingId("2").getOrder());

        assertTrue(ThingDao.deleteById(read.getId()));
        assertNull(ThingDao.findByThingId("1"));
        // A second delete of the same row id finds nothing and returns false, and only thing 2
        // remains.
        assertFalse(ThingDao.deleteById(read.getId()));
        assertEquals(1, ThingDao.getAll().size());
    }
}
