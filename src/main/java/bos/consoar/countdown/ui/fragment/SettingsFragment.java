/*
 * Presents the app's settings screen and reacts to its preferences. onCreate inflates the
 * preference XML and looks up each preference by key. It registers this fragment as the click
 * listener for the two database entries and as the change listener for the rest. Both callbacks
 * then tell preferences apart by comparing references with the stored fields. Home-page display
 * changes send refresh broadcasts to the main screen and widgets, the auto-backup and
 * widget-update switches schedule or cancel background work, and export or import runs a database
 * copy task after a confirmation dialog.
 */
package bos.consoar.countdown.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.MenuItem;

import bos.consoar.countdown.R;
import bos.consoar.countdown.service.AutoBackupScheduleReceiver;

import com.afollestad.materialdialogs.MaterialDialog;

import app.data.ExportDatabaseTask;
import app.data.ImportDatabaseTask;

import alarm.WidgetAlarmScheduler;

import settings.AppSettings;

public class SettingsFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener,
        Preference.OnPreferenceChangeListener {

    /**
     * Static, so every instance shares it, and each onCreate replaces it; here it is read only to
     * build the first-day-of-week summary.
     */
    private static AppSettings settingsStore;

    private Preference exportDbPreference;
    private Preference importDbPreference;
    private Preference autoBackupPreference;
    private Preference sortTypePreference;
    private Preference cardItemTypePreference;
    private Preference countdownTimeTypePreference;
    private Preference countNumTypePreference;
    private ListPreference firstDayOfWeekPreference;
    private Preference widgetUpdatePreference;

    /**
     * Display labels for the first day of the week, indexed by the stored value parsed as an int;
     * also static and reloaded on each onCreate.
     */
    private static String[] firstDayOfWeekEntries;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before any findPreference call: until the XML is inflated the lookups return
        // null and the listener calls below would throw.
        addPreferencesFromResource(R.xml.settings);

        settingsStore = new AppSettings(getActivity().getApplicationContext());

       //数据管理
        exportDbPreference = findPreference("setting_export_db");
        importDbPreference = findPreference("setting_import_db");

        // Both entries share this fragment as their listener, so onPreferenceClick compares
        // against these fields to tell them apart.
        exportDbPreference.setOnPreferenceClickListener(this);
        importDbPreference.setOnPreferenceClickListener(this);

        /**
         * 首页设置
         * 1.排序类型
         * 2.卡片显示项目
         * 3.倒计时显示时间格式
         * 4.倒计时计数最大值
         * 5.每周起始日
         * */
        //自动备份设置
        autoBackupPreference = findPreference("other_auto_backup_enabled");
        autoBackupPreference.setOnPreferenceChangeListener(this);

        //排序类型设置
        sortTypePreference = findPreference("mainpage_sort_type");
        sortTypePreference.setOnPreferenceChangeListener(this);
        //卡片显示项目
        cardItemTypePreference = findPreference("mainpage_card_item_type");
        cardItemTypePreference.setOnPreferenceChangeListener(this);
        //倒计时显示时间格式
        countdownTimeTypePreference = findPreference("mainpage_countdown_time_type");
        countdownTimeTypePreference.setOnPreferenceChangeListener(this);
        //倒计时计数最大值
        countNumTypePreference = findPreference("mainpage_count_num_type");
        countNumTypePreference.setOnPreferenceChangeListener(this);
        //每周起始日
        firstDayOfWeekEntries = getResources().getStringArray(R.array.firstdayofweek_entries);
        firstDayOfWeekPreference = (ListPreference) findPreference("mainpage_firstdayofweek_type");
        firstDayOfWeekPreference.setOnPreferenceChangeListener(this);
        // The stored value is an index string into the entries array, so a stored "1" shows
        // entries[1]. A value that is not a number, or lies outside the array, throws here.
        firstDayOfWeekPreference.setSummary(firstDayOfWeekEntries[Integer.valueOf(settingsStore.getFirstDayOfWeek())]);

        widgetUpdatePreference = findPreference("other_widget_update_service_enabled");
        widgetUpdatePreference.setOnPreferenceChangeListener(this);
    }

    /**
     * The home (up) button finishes the hosting activity; every other item goes to the default
     * handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            getActivity().finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called before the new value is saved: returning true lets the preference store it and false
     * rejects it. Each branch matches one field by reference and returns true after reacting.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (preference == autoBackupPreference) {
            // The auto-backup preference delivers a Boolean here, which the cast unboxes; true
            // schedules the daily backup and false cancels it.
            if ((boolean) newValue) {
                AutoBackupScheduleReceiver.scheduleDaily(getActivity());
            }else {
                AutoBackupScheduleReceiver.cancelSchedule(getActivity());
            }
            return true;
        }else if (preference == sortTypePreference) {
            // The four home-page display options share this pair of broadcasts: one asks the main
            // screen to redraw, the other carries the action that AppWidgetRefreshReceiver
            // forwards to each widget provider.
            Intent intent = new Intent("bos.consoar.countdown.MAINACTIVITY_UI_REFRESHED");
            getActivity().sendBroadcast(intent);

            Intent intentWidgetRefresh = new Intent("bos.consoar.countdown.WIDGET_REFRESHED");
            getActivity().sendBroadcast(intentWidgetRefresh);
            return true;
        }else if (preference == cardItemTypePreference) {
            Intent intent = new Intent("bos.consoar.countdown.MAINACTIVITY_UI_REFRESHED");
            getActivity().sendBroadcast(intent);

            Intent intentWidgetRefresh = new Intent("bos.consoar.countdown.WIDGET_REFRESHED");
            getActivity().sendBroadcast(intentWidgetRefresh);
            return true;
        }else if (preference == countdownTimeTypePreference) {
            Intent intent = new Intent("bos.consoar.countdown.MAINACTIVITY_UI_REFRESHED");
            getActivity().sendBroadcast(intent);

            Intent intentWidgetRefresh = new Intent("bos.consoar.countdown.WIDGET_REFRESHED");
            getActivity().sendBroadcast(intentWidgetRefresh);
            return true;
        }else if (preference == countNumTypePreference) {
            Intent intent = new Intent("bos.consoar.countdown.MAINACTIVITY_UI_REFRESHED");
            getActivity().sendBroadcast(intent);

            Intent intentWidgetRefresh = new Intent("bos.consoar.countdown.WIDGET_REFRESHED");
            getActivity().sendBroadcast(intentWidgetRefresh);
            return true;
        }else if (preference == firstDayOfWeekPreference) {
            // Reads newValue because the stored setting has not been updated yet at this point;
            // choosing "0" sets the summary to entries[0].
            firstDayOfWeekPreference.setSummary(firstDayOfWeekEntries[Integer.valueOf(newValue.toString())]);

            // Only the main screen is told to refresh for this option; no widget refresh is sent.
            Intent intent = new Intent("bos.consoar.countdown.MAINACTIVITY_UI_REFRESHED");
            getActivity().sendBroadcast(intent);
            return true;
        }else if (preference == widgetUpdatePreference) {
            // Enabling goes through a static call, while disabling builds a scheduler bound to the
            // activity and cancels its alarm.
            if ((boolean) newValue) {
                WidgetAlarmScheduler.enableUpdateService();
            }else {
                new WidgetAlarmScheduler(getActivity()).cancelAlarm();
            }
            return true;
        }
        // Reached only for a preference with no branch above; returning false keeps its old value.
        return false;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Export and import both ask for confirmation. Each task starts only from onPositive;
        // onNegative and onNeutral add nothing to their defaults.
        if (preference == exportDbPreference) {
            new MaterialDialog.Builder(getActivity())
                    .title(getString(R.string.setting_exportDB_confirmTitle))
                    .content(getString(R.string.setting_exportDB_confirm))
                    .positiveText(R.string.ok)
                    .negativeText(R.string.cancel)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            super.onPositive(dialog);

                            // Export passes the live database name first and the backup name
                            // second; the import task below takes the same two names in reverse
                            // order.
                            ExportDatabaseTask task = new ExportDatabaseTask(SettingsFragment.this.getActivity(), "db_countdown.db", "db_countdown_bak.db");
                            task.execute();

                        }

                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            super.onNegative(dialog);
                        }

                        @Override
                        public void onNeutral(MaterialDialog dialog) {
                            super.onNeutral(dialog);
                        }
                    })
                    .show();
            return true;
        }else if (preference == importDbPreference) {
            new MaterialDialog.Builder(getActivity())
                    .title(getString(R.string.setting_importDB_confirmTitle))
                    .content(getString(R.string.setting_importDB_confirm))
                    .positiveText(R.string.ok)
                    .negativeText(R.string.cancel)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            super.onPositive(dialog);
                            ImportDatabaseTask task = new ImportDatabaseTask(SettingsFragment.this.getActivity(), "db_countdown_bak.db", "db_countdown.db");
                            task.execute();
                        }

                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            super.onNegative(dialog);
                        }

                        @Override
                        public void onNeutral(MaterialDialog dialog) {
                            super.onNeutral(dialog);
                        }
                    })
                    .show();

        }
        // Reached after the import dialog is shown and for any other preference; both report
        // false, while export returns true above.
        return false;
    }

}
