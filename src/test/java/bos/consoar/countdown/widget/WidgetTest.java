/*
 * Robolectric tests follow each home-screen widget from placement to redraw. A launcher is
 * imitated by binding an id and sending APPWIDGET_UPDATE; then the configure activity, the list
 * and stack factories, the periodic job and the refresh receiver are driven, and the drawn
 * RemoteViews are read back from the shadow AppWidgetManager. Things go in through ThingDao, and
 * widget settings are read from the WidgetInfoStore singleton that the providers write. Each sent
 * broadcast is followed by idling the main looper so receivers have run before assertions.
 */
package bos.consoar.countdown.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.app.job.JobScheduler;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.data.CountdownDbHelper;
import app.data.ThingDao;
import app.util.DateUtils;
import app.util.WidgetInfoStore;
import bos.consoar.countdown.R;
import bos.consoar.countdown.model.Thing;
import bos.consoar.countdown.model.ThingOtherProperty;
import bos.consoar.countdown.model.WidgetInfo;
import bos.consoar.countdown.service.WidgetRefreshServiceReceiver;
import bos.consoar.countdown.ui.MainActivity;
import bos.consoar.countdown.ui.activity.NewThingActivity;
import bos.consoar.countdown.ui.activity.OneThingWidgetConfigureActivity;

/**
 * No locale qualifier, so only resource strings, not literal labels, are compared for localised
 * text.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    /**
     * One day in milliseconds, used to place remind times relative to now.
     */
    private static final long DAY = 86400000L;
    /**
     * The extra by which a widget tap tells MainActivity which thing to show.
     */
    private static final String THING_ID = "bos.consoar.countdown.BUNDLE_THING_ID";
    /**
     * JUnit makes a new instance per test, so these are fetched again each time; the manager,
     * scheduler and store are the ones the code under test reaches.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppWidgetManager manager = AppWidgetManager.getInstance(app);
    private final JobScheduler jobs = app.getSystemService(JobScheduler.class);
    private final WidgetInfoStore store = WidgetInfoStore.getInstance(app);

    /**
     * Android hands an explicit broadcast to the manifest receiver it names. Robolectric hands it
     * to registered instances of that class; with no action registered, each gets only those.
     */
    @Before
    public void manifestReceivers() {
        // The helper is static: without this, things stay from the test before.
        CountdownDbHelper.getInstance().close();
        // After close, the reset makes the next getInstance open a fresh database.
        CountdownDbHelper.resetInstance();
        // One instance of each widget receiver, each with an empty filter, so it receives only
        // explicit broadcasts naming its class.
        for (BroadcastReceiver receiver : new BroadcastReceiver[]{new AppWidgetRefreshReceiver(),
                new OneThingWidgetProvider(), new OneThingWidgetProvider4X1(), new ListWidgetProvider(),
                new ListWidgetTransparentProvider(), new StackWidgetProvider()}) {
            app.registerReceiver(receiver, new IntentFilter());
        }
    }

    /**
     * Inserts a thing offset from now; pastShow decides whether a past thing still appears when
     * past things are hidden.
     */
    private static void thing(int id, String name, long offset, boolean pastShow) {
        Thing thing = new Thing();
        thing.setThingId(id);
        thing.setThingName(name);
        thing.setNextRemindTime(DateUtils.toRemindTime(System.currentTimeMillis() + offset));
        thing.setOrder(id);
        ThingOtherProperty property = new ThingOtherProperty();
        property.setColor(0xFF2196F3);
        property.setPastShow(pastShow);
        thing.setOther(new Gson().toJson(property));
        ThingDao.insert(thing);
    }

    /** A launcher placing a widget: binds the id and sends APPWIDGET_UPDATE to the provider. */
    private void place(int id, Class<? extends AppWidgetProvider> provider) {
        // The shadow binding makes the manager report this id for the provider, so updates reach
        // it and getViewFor can read what it drew.
        shadowOf(manager).bindAppWidgetId(id, new ComponentName(app, provider));
        send(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(app, provider)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id}));
    }

    private void send(Intent intent) {
        // sendBroadcast only queues delivery; idling runs the receivers.
        app.sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Inflates RemoteViews into a real view tree to read its texts; the FrameLayout only serves as
     * parent.
     */
    private View row(RemoteViews views) {
        return views.apply(app, new FrameLayout(app));
    }

    /**
     * The configure activity must report cancel until a thing is picked, then store the choice and
     * draw the widget.
     */
    @Test
    public void configuringOneThingWidgetStoresItAndDrawsTheThing() {
        thing(1, "生日", 10 * DAY, false);
        place(8, OneThingWidgetProvider.class);
        Activity activity = Robolectric.buildActivity(OneThingWidgetConfigureActivity.class,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 8)).setup().visible().get();
        // Until a pick, the result is RESULT_CANCELED, which an Android widget host reads as
        // placement abandoned.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());

        ((CheckBox) activity.findViewById(R.id.widget_setting_isTransparent)).setChecked(true);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Tapping the only row picks thing 1.
        list.getChildAt(0).findViewById(R.id.content).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        WidgetInfo info = store.getWidgetInfo(8);
        assertEquals("1", info.getThingId());
        // The one-thing provider's widget is stored with type 1.
        assertEquals(1, info.getWidgetType());
        assertTrue(info.isTransparent());
        View widget = shadowOf(manager).getViewFor(8);
        assertEquals("生日", text(widget, R.id.widget_onething_thing_name));
        // Ten days ahead shows as "10".
        assertEquals("10", text(widget, R.id.widget_onething_count_time));
        // The font colour stored in WidgetInfo is applied to the name.
        assertEquals(info.getFontColor(), ((TextView) widget.findViewById(R.id.widget_onething_thing_name)).getCurrentTextColor());

        // The content's tap intent must open MainActivity on thing 1.
        widget.findViewById(R.id.widget_onething_content).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(1, opened.getIntExtra(THING_ID, 0));
    }

    @Test
    public void listRowsHidePastThingsAndFollowTheWidgetSize() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("mainpage_show_past_things", false).commit();
        // One thing 10 days ahead, one 5 days past without pastShow, one 3 days past with it; with
        // past hidden only the first and third remain, so the count is 2.
        thing(1, "生日", 10 * DAY, false);
        thing(2, "过去", -5 * DAY, false);
        thing(3, "留着", -3 * DAY, true);
        place(10, ListWidgetProvider.class);
        ListRemoteViewsFactory factory = new ListRemoteViewsFactory(app,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 10));
        factory.onCreate();

        assertEquals(2, factory.getCount());
        // Row 0 is the past thing kept by its flag: its count is days since, labelled day_past.
        View past = row(factory.getViewAt(0));
        assertEquals("留着", text(past, R.id.widget_list_item_thing_name));
        assertEquals(app.getString(R.string.day_past), text(past, R.id.widget_list_item_remind_type));
        assertEquals("3", text(past, R.id.widget_list_item_count_time));
        View left = row(factory.getViewAt(1));
        assertEquals(app.getString(R.string.day_left), text(left, R.id.widget_list_item_remind_type));
        assertEquals("10", text(left, R.id.widget_list_item_count_time));
        // At the default size names get 8 ems; after the narrow width option below they get 4.
        assertEquals(8, ((TextView) left.findViewById(R.id.widget_list_item_thing_name)).getMaxEms());
        // The stack factory, built with no widget id, also has the future thing in its second row.
        StackRemoteViewsFactory stack = new StackRemoteViewsFactory(app, new Intent());
        stack.onCreate();
        assertEquals("生日", text(row(stack.getViewAt(1)), R.id.widget_stack_item_thing_name));

        Bundle narrow = new Bundle();
        // 120 dp is the narrow minimum width.
        narrow.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 120);
        send(new Intent(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED).setClass(app, ListWidgetProvider.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 10).putExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, narrow));
        // Rows are only rebuilt on onDataSetChanged, so the new width reaches them after this
        // call.
        factory.onDataSetChanged();
        assertEquals(4, ((TextView) row(factory.getViewAt(0)).findViewById(R.id.widget_list_item_thing_name)).getMaxEms());

        View widget = shadowOf(manager).getViewFor(10);
        // A row tap sends the list's template filled in with the row's intent.
        ((PendingIntent) widget.findViewById(R.id.list_view).getTag()).send(app, 0,
                new Intent().putExtra(THING_ID, 3));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(3, opened.getIntExtra(THING_ID, 0));
        // The add button opens the new-thing form.
        widget.findViewById(R.id.add_thing).performClick();
        opened = shadowOf(app).getNextStartedActivity();
        assertEquals(NewThingActivity.class.getName(), opened.getComponent().getClassName());
    }

    /**
     * A renamed thing shows its new name once the periodic job runs; a deleted one shows
     * thing_deleted after a refresh broadcast.
     */
    @Test
    public void periodicJobRedrawsWidgets() {
        thing(1, "生日", 10 * DAY, false);
        place(8, OneThingWidgetProvider.class);
        // Points widget 8 at thing 1 without the configure activity; save persists the change for
        // the job to read.
        store.getWidgetInfo(8).setThingId("1");
        store.save();
        Thing thing = ThingDao.findByThingId("1");
        thing.setThingName("改名");
        ThingDao.update(thing);

        // The job is started directly with null parameters rather than through the scheduler.
        Robolectric.setupService(UpdateWidgetServiceForLollipop.class).onStartJob(null);
        ShadowLooper.idleMainLooper();
        View widget = shadowOf(manager).getViewFor(8);
        assertEquals("改名", text(widget, R.id.widget_onething_thing_name));

        ThingDao.deleteById(thing.getId());
        // This explicit broadcast reaches the registered AppWidgetRefreshReceiver, which redraws
        // widget 8.
        send(new Intent(app, AppWidgetRefreshReceiver.class).setAction("bos.consoar.countdown.WIDGET_REFRESHED"));
        widget = shadowOf(manager).getViewFor(8);
        assertEquals(app.getString(R.string.thing_deleted), text(widget, R.id.widget_onething_thing_name));
    }

    /**
     * Boot schedules one job while widgets exist; deleting them one by one keeps it until the last
     * goes, and a later boot schedules nothing.
     */
    @Test
    public void deletingTheLastWidgetCancelsThePeriodicRefresh() {
        place(8, OneThingWidgetProvider.class);
        place(10, ListWidgetProvider.class);
        new WidgetRefreshServiceReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(1, jobs.getAllPendingJobs().size());

        send(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setClass(app, OneThingWidgetProvider.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 8));
        // Widget 10 remains, so the job stays.
        assertEquals(1, jobs.getAllPendingJobs().size());
        send(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setClass(app, ListWidgetProvider.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 10));
        // The store drops each deleted widget.
        assertEquals(0, store.getWidgetCount());
        assertTrue(jobs.getAllPendingJobs().isEmpty());

        new WidgetRefreshServiceReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertTrue(jobs.getAllPendingJobs().isEmpty());
    }
}
