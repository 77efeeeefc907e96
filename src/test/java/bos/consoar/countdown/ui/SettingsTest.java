/*
 * Opens the settings screen the way the main menu does and checks what its preferences do. Export
 * writes a backup file on external storage and import copies it back. The auto-backup switch sets
 * and cancels a daily alarm whose receiver starts an exporting service, the widget switch adds and
 * removes a scheduled job, and display choices are stored and broadcast. setUp mounts storage,
 * runs AsyncTask work inline, resets the database helper and stores one thing named kept, which
 * the import tests read back. Each tap or confirm idles the main looper so results and toasts are
 * in place before the test asserts.
 */
package bos.consoar.countdown.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.PendingIntent;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.preference.Preference;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.data.CountdownDbHelper;
import app.data.ThingDao;
import bos.consoar.countdown.R;
import bos.consoar.countdown.model.Thing;
import bos.consoar.countdown.model.ThingOtherProperty;
import bos.consoar.countdown.service.AutoBackupScheduleReceiver;
import bos.consoar.countdown.service.AutoBackupService;
import bos.consoar.countdown.ui.activity.SettingsActivity;
import bos.consoar.countdown.ui.fragment.SettingsFragment;
import settings.AppSettings;

/**
 * The settings screen as reached from the main menu: display preferences, export and import, the
 * daily automatic backup and the widget refresh switch.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Export is expected to write this path under the external storage root, and import to read
     * it.
     */
    private final File backup = new File(Environment.getExternalStorageDirectory(),
            "Countdown/datebasebak/db_countdown_bak.db");

    @Before
    public void setUp() {
        // Mounted storage lets export and import reach the backup path.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Background work runs at once; its result is posted to the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The shared helper outlives a test; open this test's database.
        CountdownDbHelper.resetInstance();
        ThingDao.insert(thing("kept"));
    }

    private static Thing thing(String name) {
        Thing thing = new Thing();
        thing.setThingId(1);
        thing.setThingName(name);
        // A fixed remind time in the stored string format: date, time and milliseconds.
        thing.setNextRemindTime("2030-01-02 08:30:00.000");
        thing.setOther(new Gson().toJson(new ThingOtherProperty()));
        return thing;
    }

    /** Main screen, menu item Settings, the screen it starts. */
    private SettingsFragment openSettings() {
        // setup() also runs the main screen's own start work; the widget test relies on this
        // having scheduled the refresh job.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_settings);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, started).setup().get();
        ShadowLooper.idleMainLooper();
        // Broadcasts sent while opening are cleared, so broadcasts() sees only those the test's
        // actions cause.
        shadowOf(app).clearBroadcastIntents();
        return (SettingsFragment) settings.getFragmentManager().findFragmentById(R.id.settings_container);
    }

    /** Taps the preference's row in the settings list. */
    private static void tap(SettingsFragment fragment, String key) {
        // The row is found by identity in the list adapter and clicked by position; a key with no
        // row clicks nothing.
        Preference preference = fragment.findPreference(key);
        ListView list = fragment.getView().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == preference) {
                list.performItemClick(null, i, adapter.getItemId(i));
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** Taps a list preference and picks the row with the given index in its dialog. */
    private static void choose(SettingsFragment fragment, String key, int which) {
        tap(fragment, key);
        ListView rows = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The dialog's rows are clicked by index, and the index doubles as the row id.
        rows.performItemClick(null, which, which);
        ShadowLooper.idleMainLooper();
    }

    private static void confirm() {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Collects the actions of the broadcasts sent since the last clear, in the order they were
     * sent.
     */
    private List<String> broadcasts() {
        List<String> actions = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            actions.add(intent.getAction());
        }
        return actions;
    }

    @Test
    public void exportThenImportRestoresChangedDatabase() {
        SettingsFragment fragment = openSettings();
        tap(fragment, "setting_export_db");
        confirm();
        assertTrue(backup.exists());
        assertEquals("成功导出备份文件,备份路径:" + backup.getAbsolutePath(), ShadowToast.getTextOfLatestToast());

        // The stored thing is renamed after export, so finding kept again proves the import
        // restored the backup.
        Thing changed = ThingDao.findByThingId("1");
        changed.setThingName("changed");
        ThingDao.update(changed);

        tap(fragment, "setting_import_db");
        confirm();
        assertEquals("成功的导入备份文件!", ShadowToast.getTextOfLatestToast());
        assertEquals("kept", ThingDao.findByThingId("1").getThingName());
        // Import tells both the main screen and the widget to refresh.
        assertTrue(broadcasts().contains("bos.consoar.countdown.MAINACTIVITY_UI_REFRESHED"));
        assertTrue(broadcasts().contains("bos.consoar.countdown.WIDGET_REFRESHED"));
    }

    @Test
    public void importWithoutBackupKeepsDatabaseAndSaysSo() {
        SettingsFragment fragment = openSettings();
        tap(fragment, "setting_import_db");
        confirm();
        // With no backup file, confirming import leaves the database unchanged and a toast says
        // the file was not found.
        assertFalse(backup.exists());
        assertEquals("无法找到SD卡上的备份文件", ShadowToast.getTextOfLatestToast());
        assertEquals("kept", ThingDao.findByThingId("1").getThingName());
    }

    @Test
    public void importWhoseCopyFailsKeepsTheDatabase() {
        SettingsFragment fragment = openSettings();
        // Something stands at the backup's name that can't be copied.
        assertTrue(backup.mkdirs());
        tap(fragment, "setting_import_db");
        confirm();
        assertEquals("导入失败!", ShadowToast.getTextOfLatestToast());
        // The next start of the app opens the database file again.
        CountdownDbHelper.resetInstance();
        // Reading through a fresh helper shows the file still holds kept after the failed copy.
        assertEquals("kept", ThingDao.findByThingId("1").getThingName());
    }

    @Test
    public void autoBackupSwitchSetsAndCancelsDailyAlarmThatExports() throws Exception {
        SettingsFragment fragment = openSettings();
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Turning the switch on schedules one alarm.
        tap(fragment, "other_auto_backup_enabled");
        assertEquals(1, shadowOf(alarmManager).getScheduledAlarms().size());
        PendingIntent operation = shadowOf(alarmManager).getScheduledAlarms().get(0).operation;
        // From Android 12 the framework refuses a PendingIntent that names no mutability.
        assertTrue(shadowOf(operation).isImmutable());
        // The alarm's broadcast reaches the receiver the manifest declares, which starts the
        // service, and the service exports.
        Intent fired = shadowOf(operation).getSavedIntent();
        // The receiver class is looked up from the manifest by the intent's component and built by
        // reflection, so the test follows the declared receiver.
        String receiver = app.getPackageManager().getReceiverInfo(fired.getComponent(), 0).name;
        ((BroadcastReceiver) Class.forName(receiver).newInstance()).onReceive(app, fired);
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(AutoBackupService.class.getName(), service.getComponent().getClassName());
        AutoBackupService backupService = Robolectric.buildService(AutoBackupService.class, service)
                .create().startCommand(0, 1).get();
        // Idling lets the export finish: the file must then exist and the service must have
        // stopped itself.
        ShadowLooper.idleMainLooper();
        assertTrue(backup.exists());
        assertTrue(shadowOf(backupService).isStoppedBySelf());

        // After a reboot the receiver sets the alarm again while the switch is on.
        alarmManager.cancel(operation);
        // While the switch is on, boot reschedules the cancelled alarm. After the switch is turned
        // off, the alarm is cancelled and boot schedules nothing.
        new AutoBackupScheduleReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(1, shadowOf(alarmManager).getScheduledAlarms().size());

        tap(fragment, "other_auto_backup_enabled");
        assertTrue(shadowOf(alarmManager).getScheduledAlarms().isEmpty());
        new AutoBackupScheduleReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertTrue(shadowOf(alarmManager).getScheduledAlarms().isEmpty());
    }

    @Test
    public void widgetUpdateSwitchStartsAndStopsRefreshJob() {
        SettingsFragment fragment = openSettings();
        JobScheduler jobScheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // On by default: the main screen started the refresh.
        assertEquals(1, jobScheduler.getAllPendingJobs().size());
        // Each tap toggles the switch: turning it off cancels the job, and turning it on schedules
        // one again.
        tap(fragment, "other_widget_update_service_enabled");
        assertTrue(jobScheduler.getAllPendingJobs().isEmpty());
        tap(fragment, "other_widget_update_service_enabled");
        assertEquals(1, jobScheduler.getAllPendingJobs().size());
    }

    @Test
    public void displayPreferenceIsStoredAndRefreshes() {
        SettingsFragment fragment = openSettings();
        // Row 1 of the card item type list stores display mode "2" and broadcasts a refresh to the
        // main screen and then the widget, in that order.
        choose(fragment, "mainpage_card_item_type", 1);
        assertEquals("2", new AppSettings(app).getDisplayMode());
        assertEquals(List.of("bos.consoar.countdown.MAINACTIVITY_UI_REFRESHED",
                "bos.consoar.countdown.WIDGET_REFRESHED"), broadcasts());

        shadowOf(app).clearBroadcastIntents();
        // The first-day-of-week summary follows the stored choice. Picking row 0 stores "0",
        // updates the summary and tells only the main screen to refresh.
        assertEquals("星期一", fragment.findPreference("mainpage_firstdayofweek_type").getSummary());
        choose(fragment, "mainpage_firstdayofweek_type", 0);
        assertEquals("0", new AppSettings(app).getFirstDayOfWeek());
        assertEquals("星期日", fragment.findPreference("mainpage_firstdayofweek_type").getSummary());
        assertEquals(List.of("bos.consoar.countdown.MAINACTIVITY_UI_REFRESHED"), broadcasts());
    }
}
