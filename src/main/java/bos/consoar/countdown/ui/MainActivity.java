/*
 * Runs the countdown app's main screen: it reads every saved thing from ThingDao, parses each
 * one's extra JSON into a ThingOtherProperty, refreshes repeat times, drops hidden past things,
 * picks a header thing and sorts the list. The same list instance is handed to three
 * ThingListFragment pages (ALL, WEEK, MONTH) through getThings, while updateHeader draws the
 * picked thing's countdown in the top panel. onCreate must set jsonHelper and toolbar, build the
 * tabs, then the views and pager, then the header, in that order. Later refreshes go through
 * reloadThings, fired by a broadcast and by every onResume after the first, and onResume also
 * turns a thing id from the intent into the list position stored on AppApplication.
 */
package bos.consoar.countdown.ui;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.ui.adapter.MainPagerAdapter;

import bos.consoar.countdown.AppApplication;
import bos.consoar.countdown.R;
import bos.consoar.countdown.model.Thing;
import bos.consoar.countdown.model.ThingOtherProperty;
import bos.consoar.countdown.ui.activity.FestivalActivity;
import bos.consoar.countdown.ui.activity.NewThingActivity;
import bos.consoar.countdown.ui.activity.SettingsActivity;
import bos.consoar.countdown.ui.base.BaseActivity;
import bos.consoar.countdown.widget.ListWidgetProvider;
import bos.consoar.countdown.widget.ListWidgetTransparentProvider;
import bos.consoar.countdown.widget.OneThingWidgetProvider;
import bos.consoar.countdown.widget.OneThingWidgetProvider4X1;
import bos.consoar.countdown.widget.StackWidgetProvider;

import com.afollestad.materialdialogs.MaterialDialog;
import com.melnykov.fab.FloatingActionButton;

import app.data.ThingDao;

import app.font.FontUtils;
import alarm.WidgetAlarmScheduler;

import io.karim.MaterialTabs;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import com.google.gson.Gson;

import app.permission.PermissionFactory;

import settings.AppSettings;
import settings.WidgetUpdateSetting;

import app.things.ThingListFragment;

import app.util.VersionUtils;
import app.util.DateUtils;
import app.util.DensityUtil;
import app.util.LocaleUtil;
import app.util.ThingSorter;

public class MainActivity extends BaseActivity {
    /**
     * Parses each thing's other string into its ThingOtherProperty; it is created in onCreate
     * before the first loadThings, which would fail on a null helper.
     */
    private Gson jsonHelper;
    private FloatingActionButton fab;
    /**
     * Header panel views, bound in initViews; updateHeader writes them and switches the number
     * view and the ydh view between visible and invisible.
     */
    private TextView headerThingName, remindTypeLabel, remindTimeText, countTimeText, countTimeLabel, countTimeYdhText;
    private View headerView;
    private ViewPager viewPager;
    /**
     * Created once and then cleared and refilled on every load, so a caller holding the list
     * returned by getThings sees the new contents without asking again.
     */
    private List<Thing> things;
    /**
     * Set by loadThings to the first stuck thing that survives the past filter; when none is
     * stuck, updateHeader falls back to the first element of the sorted list.
     */
    private Thing headerThing;
    private AppSettings appSettings;
    private BroadcastReceiver refreshReceiver;
    /**
     * Stays null below Android O, which is why onDestroy checks it before unregistering.
     */
    private BroadcastReceiver[] widgetReceivers;
    private MaterialTabs materialTabs;
    private MainPagerAdapter pagerAdapter;
    private Toolbar toolbar;
    /**
     * 24 × 60 × 60 × 1000 milliseconds.
     */
    private final long oneDayMillis = 86400000L;
    /**
     * Read from the intent extras in onResume; -1 means no thing was asked for.
     */
    private int highlightThingId;
    /**
     * onCreate already loads and draws everything, so the first onResume only clears this flag;
     * each later resume reloads.
     */
    private boolean skipNextResume = true; // 标记首次启动

    /**
     * Inflates the tab strip into the toolbar; the toolbar field must be set first, and this must
     * run before initViews because setupPager binds the pager to materialTabs.
     */
    private void setupActionBarTabs() {
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.main_actionbar_indicator, null);
        toolbar.addView(view);
        materialTabs = (MaterialTabs) view.findViewById(R.id.materialTabHost);
        materialTabs.setTextColorSelected(getResources().getColor(R.color.material_white_87));
        // Unselected tabs use a translucent white so they read dimmer than the selected one.
        materialTabs.setTextColorUnselected(Color.parseColor("#99ffffff"));
        materialTabs.setIndicatorColor(getResources().getColor(R.color.material_white));
        // The library takes pixels, so 16 sp is converted for the current screen density.
        materialTabs.setTextSize(DensityUtil.sp2px(getApplicationContext(), 16));
        materialTabs.setTabPaddingLeftRight(0);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void initViews() {
        // Binds the header, button and pager views, then builds the pager; it needs
        // setupActionBarTabs to have run already.
        fab = (FloatingActionButton) findViewById(R.id.fab);
        headerThingName = (TextView) findViewById(R.id.header_thing_name);
        remindTypeLabel = (TextView) findViewById(R.id.header_remind_type_label);
        remindTimeText = (TextView) findViewById(R.id.header_thing_remindtime);
        countTimeText = (TextView) findViewById(R.id.header_count_time);
        countTimeYdhText = (TextView) findViewById(R.id.header_count_time_ydh);
        countTimeLabel = (TextView) findViewById(R.id.count_time_label);
        headerView = findViewById(R.id.header);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        countTimeText.setTypeface(FontUtils.getTypeface(getApplicationContext(), "Roboto-Medium.ttf"));
        // On Lollipop and later the button's own drawn shadow is turned off and platform elevation
        // is used instead, so the two shadows never stack.
        if (VersionUtils.isLollipop()) {
            fab.setShadow(false);
            fab.setElevation(DensityUtil.dp2px(getApplicationContext(), 6));
            headerView.setElevation(DensityUtil.dp2px(getApplicationContext(), 4));
        }
        fab.setOnClickListener(new View.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onClick(View v) {
                // Passes the reveal origin to NewThingActivity: x is the button's horizontal
                // centre and y its top edge on screen, so a button at (900, 1600) that is 112 px
                // wide gives (956, 1600).
                Intent intent = new Intent(MainActivity.this, NewThingActivity.class);
                int revealX = 0;
                int revealY = 0;
                int[] loc = new int[2];
                v.getLocationOnScreen(loc);
                revealX = loc[0] + (v.getWidth() / 2); // 按钮中心X
                revealY = loc[1];
                intent.putExtra("reveal_start_location", new int[] { revealX, revealY });
                // The scene-transition bundle is built from this activity; startActivity gets it
                // through ContextCompat.
                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(MainActivity.this);
                ContextCompat.startActivity(MainActivity.this, intent, options.toBundle());
            }
        });
        setupPager();
    }

    /**
     * Builds three ThingListFragment pages whose tab_type argument follows the index: 0 is ALL, 1
     * is WEEK, 2 is MONTH.
     */
    private void setupPager() {
        ArrayList<Fragment> fragmentArrayList = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            Fragment fragment = new ThingListFragment();
            Bundle bundle = new Bundle();
            switch (i) {
                case 0:
                    bundle.putString("tab_type", "ALL");
                    break;
                case 1:
                    bundle.putString("tab_type", "WEEK");
                    break;
                case 2:
                    bundle.putString("tab_type", "MONTH");
                    break;
                default:
                    bundle.putString("tab_type", "ALL");
            }
            fragment.setArguments(bundle);
            fragmentArrayList.add(fragment);
        }
        // The adapter gets the fragment list, and the tabs are bound only after the pager has its
        // adapter.
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), this, fragmentArrayList);
        viewPager.setAdapter(pagerAdapter);
        materialTabs.setViewPager(viewPager);
    }

    /**
     * Reloads data, redraws the header, then tells the pager adapter, so the pages redraw from the
     * list loadThings has just refilled.
     */
    private void reloadThings() {
        loadThings();
        updateHeader();
        pagerAdapter.notifyDataSetChanged();
    }

    public FloatingActionButton getFab() {
        return fab;
    }

    public List<Thing> getThings() {
        return things;
    }

    public Thing getHeaderThing() {
        return headerThing;
    }

    public void showFab() {
        fab.show();
    }

    /**
     * Builds the list that every page and the header read: fetch, parse, refresh repeat times,
     * filter, pick the header thing, record the max id, sort.
     */
    public void loadThings() {
        // A new AppSettings is built on each load and kept in the field that updateHeader reads
        // for the count mode and count unit.
        appSettings = new AppSettings(getApplicationContext());
        // Cleared so a stuck thing from the previous load cannot stay in the header after it has
        // been unstuck or filtered out.
        headerThing = null;
        if (things == null) {
            things = new ArrayList<>();
        }
        things.clear();
        things.addAll(ThingDao.getAll());
        // 解析其他属性
        // The max id counts every saved thing, hidden past ones too. An empty list gives 0.
        int max = 0;
        for (Thing thing : things) {
            // Each other string must parse to an object, because the repeat check and the filter
            // below read otherProperty with no null check.
            thing.otherProperty = jsonHelper.fromJson(thing.getOther(), ThingOtherProperty.class);
            if (thing.getThingId() > max) {
                max = thing.getThingId();
            }
            // Every repeating thing is recalculated and written back to the DAO on each load,
            // before the past filter, so a repeating thing is kept at its next time.
            if (thing.otherProperty.getRepeatMode() > 0) { // 顺便重设重复类型的事件的提醒时间
                thing.setNextRemindTime(DateUtils.computeNextRemindTime(thing));
                ThingDao.update(thing);
            }
        }
        // 过滤掉过期的事件
        if (!appSettings.isShowPastThings()) {
            // Removing through the iterator avoids the ConcurrentModificationException a for-each
            // loop would throw.
            Iterator<Thing> iterator = things.iterator();
            while (iterator.hasNext()) {
                Thing thing = iterator.next();
                if (!thing.otherProperty.isPastShow() && DateUtils.getDaysSince(DateUtils.parseDate(thing.getNextRemindTime())) >= 1L) {
                    iterator.remove();
                }
            }
        }
        // Runs before sorting, so when several things are stuck, the first one in DAO order wins,
        // not the first one in the sorted list.
        for (Thing thing : things) {
            if (thing.otherProperty.isStick() && headerThing == null) {
                headerThing = thing;
            }
        }
        // 顺便更新最大ID值
        AppApplication.getInstance().setMaxThingId(max);
        // 顺便排序
        if (appSettings.getSortMode().equals("1")) {
            ThingSorter.sortByOrder(things);
        } else {
            ThingSorter.sortByRemindTime(things);
        }
    }

    /**
     * Fills the header from headerThing; with a null or empty list it returns without touching the
     * views, which keep their old text.
     */
    public void updateHeader() {
        // Below a short side of 720 the fixed dp sizes shrink; nothing here sets them back, so
        // they hold for the life of the activity.
        if (AppApplication.getInstance().getShortSide() < 720) {
            headerThingName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0F);
            remindTimeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0F);
            countTimeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 36.0F);
            remindTypeLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0F);
            countTimeLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0F);
        }
        if (things != null && things.size() > 0) {
            if (headerThing == null) {
                headerThing = things.get(0);
            }
            headerThingName.setText(headerThing.getThingName()); // 事件名
            // The third argument is true only when the thing's calendar type is 1.
            remindTimeText.setText(DateUtils.formatDate(getApplicationContext(), DateUtils.parseDate(headerThing.getNextRemindTime()),
                    headerThing.getCalendarType() == 1));
            // Mode "1" counts whole days from daysUntil. The past/left label compares the
            // timestamp with now.
            if (appSettings.getCountMode().equals("1")) {
                // Mode 1 shows everything in the number view, which mode 2 may have hidden.
                countTimeText.setVisibility(View.VISIBLE);
                countTimeYdhText.setVisibility(View.INVISIBLE);
                countTimeLabel.setVisibility(View.VISIBLE);
                // Math.abs makes past and future counts both positive, so daysUntil of -3 shows 3
                // and only the label tells them apart.
                long countTimeLong = Math.abs(DateUtils.daysUntil(DateUtils.parseDate(headerThing.getNextRemindTime())));
                if (DateUtils.parseDate(headerThing.getNextRemindTime()).getTime() < System.currentTimeMillis()) {
                    remindTypeLabel.setText(getString(R.string.day_past));
                } else {
                    remindTypeLabel.setText(getString(R.string.day_left));
                }
                // A zero day count switches to hours: daysUntil 0 and hoursUntil -5 show "5".
                if (countTimeLong <= 0) { // 当天
                    long hours = Math.abs(DateUtils.hoursUntil(DateUtils.parseDate(headerThing.getNextRemindTime())));
                    countTimeText.setText(String.valueOf(hours));
                    // Non-Chinese locales get hard-coded English words, singular at 1 or less, so
                    // 0 shows "Hour"; Chinese uses the resource string.
                    if (!LocaleUtil.isChinese(AppApplication.getAppContext())) {
                        if (hours <= 1) {
                            countTimeLabel.setText("Hour");
                        } else {
                            countTimeLabel.setText("Hours");
                        }
                    } else {
                        countTimeLabel.setText(getString(R.string.count_hour));
                    }
                } else {
                    if (!LocaleUtil.isChinese(AppApplication.getAppContext())) {
                        if (countTimeLong <= 1) {
                            countTimeLabel.setText("Day");
                        } else {
                            countTimeLabel.setText("Days");
                        }
                    } else {
                        countTimeLabel.setText(getString(R.string.count_day));
                    }
                    // Count unit "1" shows the whole day number, capped at five digits, so 123456
                    // days shows "99999"; any other unit shows formatDuration from now to the
                    // remind time under the Day or Days label set above.
                    if (appSettings.getCountUnit().equals("1")) {
                        // time-left标签自适应语言
                        if (!LocaleUtil.isChinese(AppApplication.getAppContext())) {
                            if (countTimeLong <= 1) {
                                countTimeLabel.setText("Day");
                            } else {
                                countTimeLabel.setText("Days");
                            }
                        } else {
                            countTimeLabel.setText(getString(R.string.count_day));
                        }
                        if (countTimeLong < 99999) {
                            countTimeText.setText(String.valueOf(countTimeLong));
                        } else {
                            countTimeText.setText("99999");
                        }
                    } else {
                        countTimeText.setText(DateUtils.formatDuration(new Date(), DateUtils.parseDate(headerThing.getNextRemindTime())));
                    }
                }
            } else if (appSettings.getCountMode().equals("2")) {
                // Mode 2 counts with getDaysSince rather than daysUntil, again made positive with
                // Math.abs.
                long countTimeLong = Math.abs((long) DateUtils.getDaysSince(DateUtils.parseDate(headerThing.getNextRemindTime())));
                if (DateUtils.parseDate(headerThing.getNextRemindTime()).getTime() < System.currentTimeMillis()) {
                    remindTypeLabel.setText(getString(R.string.day_past));
                    String nextRemindTime = headerThing.getNextRemindTime();
                    String now = DateUtils.toRemindTime(System.currentTimeMillis());
                    // The two strings are compared with their last 13 characters cut off; when
                    // those leading parts match, a remind time already passed is still labelled as
                    // left. Both strings must be at least 13 characters long, or substring throws.
                    if (nextRemindTime.substring(0, nextRemindTime.length() - 13).equals(now.substring(0, now.length() - 13))) {
                        remindTypeLabel.setText(getString(R.string.day_left));
                    }
                } else {
                    remindTypeLabel.setText(getString(R.string.day_left));
                }
                // time-left标签自适应语言
                if (!LocaleUtil.isChinese(AppApplication.getAppContext())) {
                    if (countTimeLong <= 1) {
                        countTimeLabel.setText("Day");
                    } else {
                        countTimeLabel.setText("Days");
                    }
                    countTimeText.setVisibility(View.VISIBLE);
                    countTimeYdhText.setVisibility(View.INVISIBLE);
                    countTimeLabel.setVisibility(View.VISIBLE);
                } else {
                    countTimeText.setVisibility(View.INVISIBLE);
                    countTimeYdhText.setText("0");
                    countTimeYdhText.setVisibility(View.VISIBLE);
                    countTimeLabel.setVisibility(View.INVISIBLE);
                    countTimeLabel.setText(getString(R.string.count_day));
                }

                // This branch sets the visibility of all three views again, so which view shows
                // comes from the count unit, not from the locale branch above; that branch only
                // leaves its label text.
                if (appSettings.getCountUnit().equals("1")) {
                    // time-left标签自适应语言
                    if (!LocaleUtil.isChinese(AppApplication.getAppContext())) {
                        if (countTimeLong <= 1) {
                            countTimeLabel.setText("Day");
                        } else {
                            countTimeLabel.setText("Days");
                        }
                    } else {
                        countTimeLabel.setText(getString(R.string.count_day));
                    }
                    if (countTimeLong < 99999) {
                        countTimeText.setText(String.valueOf(countTimeLong));
                    } else {
                        countTimeText.setText("99999");
                    }
                    countTimeText.setVisibility(View.VISIBLE);
                    countTimeYdhText.setVisibility(View.INVISIBLE);
                    countTimeLabel.setVisibility(View.VISIBLE);
                } else {
                    countTimeText.setVisibility(View.INVISIBLE);
                    countTimeYdhText.setText("0");
                    countTimeYdhText.setVisibility(View.VISIBLE);
                    countTimeLabel.setVisibility(View.INVISIBLE);
                    countTimeYdhText.setText(DateUtils.formatDuration(new Date(), DateUtils.parseDate(headerThing.getNextRemindTime())));
                }

                // With auto switch on and a day count of 0, this block overrides the branches
                // above with an hours count and re-labels by a plain comparison with now,
                // replacing the label chosen at the string comparison; a remind time 3 hours ago
                // shows "3" with the past label.
                if (appSettings.isAutoSwitchHours() && countTimeLong <= 0) {// 当天
                    countTimeText.setVisibility(View.VISIBLE);
                    countTimeYdhText.setVisibility(View.INVISIBLE);
                    countTimeLabel.setVisibility(View.VISIBLE);
                    long hours = Math.abs(DateUtils.hoursUntil(DateUtils.parseDate(headerThing.getNextRemindTime())));
                    countTimeText.setText(String.valueOf(hours));
                    if (!LocaleUtil.isChinese(AppApplication.getAppContext())) {
                        if (hours <= 1) {
                            countTimeLabel.setText("Hour");
                        } else {
                            countTimeLabel.setText("Hours");
                        }
                    } else {
                        countTimeLabel.setText(getString(R.string.count_hour));
                    }
                    if (DateUtils.parseDate(headerThing.getNextRemindTime()).getTime() < System.currentTimeMillis()) {
                        remindTypeLabel.setText(getString(R.string.day_past));
                    } else {
                        remindTypeLabel.setText(getString(R.string.day_left));
                    }
                }
            }
        }
    }

    public void hideFab() {
        fab.hide();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears the title and home affordances, then makes the toolbar's navigation button
        // unclickable and removes its icon.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setTitle("");

            try {
                // getDeclaredField searches only fields declared by the toolbar's runtime class,
                // not inherited ones; if the field is not found, the catch below logs it and
                // startup goes on.
                Field field = getToolbar().getClass().getDeclaredField("mNavButtonView");
                field.setAccessible(true);
                View imgNavigationBack = (View) field.get(getToolbar());
                imgNavigationBack.setClickable(false);
            } catch (NoSuchFieldException | IllegalAccessException | IllegalArgumentException e) {
                e.printStackTrace();
            }
            getToolbar().setNavigationIcon(null);
        }
        // Order matters: loadThings needs jsonHelper, setupActionBarTabs needs toolbar, initViews
        // needs materialTabs, and updateHeader needs the views bound by initViews.
        jsonHelper = new Gson();
        toolbar = getToolbar();
        loadThings();
        setupActionBarTabs();
        initViews();
        updateHeader();
        WidgetUpdateSetting widgetUpdateSetting = new WidgetUpdateSetting(AppApplication.getAppContext());
        // The update service is only switched on here when the setting is on; nothing in this
        // method switches it off.
        if (widgetUpdateSetting.isEnabled()) {
            WidgetAlarmScheduler.enableUpdateService();
        }
        // Registered in onCreate and unregistered in onDestroy, so it reloads on this action for
        // the whole life of the activity, including while it is in the background.
        IntentFilter intentFilter = new IntentFilter("bos.consoar.countdown.MAINACTIVITY_UI_REFRESHED");
        refreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                reloadThings();
            }
        };
        registerReceiver(refreshReceiver, intentFilter);
        // From Android O, manifest receivers no longer get most implicit broadcasts, so on O and
        // above a fresh instance of each widget provider is registered here for the widget refresh
        // action for as long as this activity exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            widgetReceivers = new BroadcastReceiver[]{new StackWidgetProvider(), new ListWidgetProvider(),
                    new ListWidgetTransparentProvider(), new OneThingWidgetProvider(), new OneThingWidgetProvider4X1()};
            for (BroadcastReceiver widgetReceiver : widgetReceivers) {
                registerReceiver(widgetReceiver, new IntentFilter("bos.consoar.countdown.WIDGET_REFRESHED"));
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Runtime permission requests exist only from Android M; below it, permissions are
            // granted at install time. The request is sent with code 101.
            PermissionFactory.create(this).requestCode(101)
                    .permissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.RECEIVE_BOOT_COMPLETED, Manifest
                                    .permission.VIBRATE, Manifest.permission.WAKE_LOCK)
                    .request();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu items are handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    protected int getTitleRes() {
        return R.string.app_name;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_main;
    }

    @Override
    public void onDestroy() {
        // Nulled after unregistering so a second pass cannot unregister it twice.
        if (refreshReceiver != null) {
            unregisterReceiver(refreshReceiver);
            refreshReceiver = null;
        }
        if (widgetReceivers != null) {
            for (BroadcastReceiver widgetReceiver : widgetReceivers) {
                unregisterReceiver(widgetReceiver);
            }
        }
        // Resets the shared position to 0, the same value onResume stores when no thing matches.
        AppApplication.getInstance().setLastPosition(0);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // onResume runs after onNewIntent, so replacing the intent here makes it read the new
        // extras instead of the ones from launch.
        setIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_festival) {
            // The chosen index maps to an area extra: 0 is CN, 1 is HK, 2 is TW; any other index
            // starts FestivalActivity with no area extra.
            new MaterialDialog.Builder(this).items(R.array.festival_area_entries)
                    .itemsCallback(new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                            Intent intent = new Intent();
                            switch (which) {
                                case 0:
                                    intent.putExtra("area", "CN");
                                    break;
                                case 1:
                                    intent.putExtra("area", "HK");
                                    break;
                                case 2:
                                    intent.putExtra("area", "TW");
                                    break;
                            }
                            intent.setClass(MainActivity.this, FestivalActivity.class);
                            startActivity(intent);
                        }
                    }).show();
            return true;
        }
        if (item.getItemId() == R.id.action_settings) {
            Intent intent = new Intent();
            intent.setClass(this, SettingsActivity.class);
            startActivity(intent);
            return true;
        }

        if (item.getItemId() == R.id.action_about) {
            // The about text is HTML from resources, shown with 1.5 line spacing and a single OK
            // button.
            new MaterialDialog.Builder(this).title(R.string.about).positiveText(R.string.ok)
                    .content(Html.fromHtml(getString(R.string.about_body))).contentLineSpacing(1.5F).show();
            return true;
        }

        // Items not handled above go to the base class.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (skipNextResume) {
            // 首次启动时不重复刷新
            skipNextResume = false;
        } else {
            reloadThings();
        }
        // The same intent stays in place until onNewIntent replaces it, so every later resume
        // applies the same thing id again.
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            return;
        }
        highlightThingId = bundle.getInt("bos.consoar.countdown.BUNDLE_THING_ID", -1);
        if (highlightThingId == -1) {
            return;
        }
        int position = -1;
        // The loop has no break, so when ids repeat, the last match wins; the position is an index
        // into the filtered, sorted list.
        for (int i = 0; i < things.size(); i++) {
            if (highlightThingId == things.get(i).getThingId()) {
                position = i;
            }
        }
        // A thing id that is not in the list, for example one hidden by the past filter, stores
        // position 0.
        if (position != -1) {
            AppApplication.getInstance().setLastPosition(position);
        } else {
            AppApplication.getInstance().setLastPosition(0);
        }
    }
}
