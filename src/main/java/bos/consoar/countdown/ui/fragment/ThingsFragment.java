/*
 * Shows one tab of the countdown list using the things list held by MainActivity. When the
 * "tab_type" argument is WEEK or MONTH, the list is narrowed to the current week or month; it is
 * then bound to a RecyclerView with click, drag-and-drop and scroll listeners. initView runs
 * filtering, colour loading, view lookup and list setup in that order, since the adapter is built
 * over the filtered list. The detail and alarm dialogs keep their widgets, calendars and repeat
 * state in fragment fields, and each listener or dialog callback is constructed with this
 * fragment. Changes are announced by a broadcast.
 */
package bos.consoar.countdown.ui.fragment;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import bos.consoar.countdown.AppApplication;
import bos.consoar.countdown.R;
import bos.consoar.countdown.adapter.ThingsItemAdapter;
import bos.consoar.countdown.model.ReminderCore;
import bos.consoar.countdown.model.ReminderThing;
import bos.consoar.countdown.model.Thing;
import bos.consoar.countdown.support.ThemeColors;
import bos.consoar.countdown.support.db.ReminderCoreRepository;
import bos.consoar.countdown.support.db.ReminderThingRepository;
import bos.consoar.countdown.support.db.ThingRepository;
import bos.consoar.countdown.support.helper.ThingDialogHelper;
import bos.consoar.countdown.support.util.ClockFormat;
import bos.consoar.countdown.support.util.DateUtils;
import bos.consoar.countdown.support.listener.DragDropTouchListener;
import bos.consoar.countdown.support.listener.HidingScrollListener;
import bos.consoar.countdown.support.view.FlatButton;
import bos.consoar.countdown.ui.MainActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ThingsFragment extends Fragment {

    private View rootView;
    private String tabType;
    /**
     * Set in initView from getActivity(); the host must be a MainActivity or the cast throws.
     */
    MainActivity mainActivity;

    private RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    ThingsItemAdapter adapter;
    //与 Activity 共享数据
    List<Thing> things;

    com.google.gson.Gson gson;

    DragDropTouchListener touchListener;
    private HidingScrollListener scrollListener;

    //添加/编辑事项：
    ThingDialogHelper dialogHelper;
    /**
     * Reset by showThingDialog from the thing's next remind time each time the detail dialog
     * opens; the date and time buttons show its value.
     */
    Calendar dueCalendar;
    /**
     * Set by showAlarmDialog to the reminder's due time, or to the thing's next remind time when
     * the reminder has none.
     */
    Calendar alarmCalendar;
    EditText nameEdit;
    EditText descEdit;
    FlatButton dateButton;
    FlatButton timeButton;

    FlatButton alarmButton;

    //提醒时间相关的 UI 控件：
    FlatButton alarmDateButton;
    FlatButton alarmTimeButton;
    CheckBox silentCheckBox;
    CheckBox vibrateCheckBox;

    //重复模式相关的 UI 控件：
    TextView noRepeatLabel;
    TextView weekRepeatLabel;
    TextView monthRepeatLabel;
    TextView yearRepeatLabel;
    TextView customRepeatLabel;
    EditText customRepeatEdit;
    /**
     * Repeat mode of the thing in the open detail dialog, mapped by showThingDialog as 0 none, 1
     * custom days, 2 week, 3 month, 4 year.
     */
    int repeatMode = 0;

    //置顶与过去显示相关 UI 控件：
    CheckBox stickCheckBox;
    CheckBox pastShowCheckBox;

    ImageView alarmIcon;
    private TextView countTimeView;
    private TextView countTypeView;

    /**
     * Marks the selected repeat label and tints the alarm icon; captionColor is the unselected
     * colour restored by resetRepeatColors.
     */
    int redColor;
    private int captionColor;
    /**
     * Starts empty; loadColors fills it with resolved colours in the same order as
     * ThemeColors.colorResIds.
     */
    int[] paletteColors = new int[0];
    /**
     * Colour of the thing in the open detail dialog, taken from its stored colour and painted onto
     * colorButton.
     */
    int thingColor;

    public ThingsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_things, container, false);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // tab_type is expected; a null value throws at the first equals call in filterByTab.
        tabType = getArguments().getString("tab_type");
        initView();
    }

    private void initView() {

        mainActivity = (MainActivity) getActivity();

        // Must run before setupRecyclerView, which builds the adapter over the list this leaves in
        // things.
        filterByTab();

        // Also creates dialogHelper and gson, and sets redColor and captionColor, which
        // showThingDialog needs.
        loadColors();

        findRecyclerView();

        setupRecyclerView();
    }

    /**
     * 根据每个 tab filter 事项.
     */
    private void filterByTab() {
        things = mainActivity.getThings();
        List<Thing> filterList = new ArrayList<Thing>();

        // WEEK and MONTH substitute a new filtered list; any other tab type keeps the list
        // getThings returned, so that tab shows every thing.
        if (tabType.equals("WEEK")) {
            for (Thing thing : things) {
                //只显示本周的事项
                if (DateUtils.isThisWeek(DateUtils.parseDate((thing.getNextRemindTime())))) {
                    filterList.add(thing);
                }
            }

            things = filterList;
        } else if (tabType.equals("MONTH")) {
            for (Thing thing : things) {
                //只显示本月的事项
                if (DateUtils.isThisMonth(DateUtils.parseDate((thing.getNextRemindTime())))) {
                    filterList.add(thing);
                }
            }
            things = filterList;
        }
    }

    private void loadColors() {
        redColor = getResources().getColor(R.color.material_red);
        captionColor = getResources().getColor(R.color.material_caption_light);

        dialogHelper = new ThingDialogHelper(getActivity());

        final int[] colors = ThemeColors.colorResIds;

        paletteColors = new int[colors.length];

        // Resolves each colour resource id into a colour int at the same index, e.g. the third id
        // fills paletteColors[2].
        for (int i = 0; i < colors.length; i++) {
            paletteColors[i] = getResources().getColor(colors[i]);
        }

        gson = new com.google.gson.Gson();
    }

    private void findRecyclerView() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
    }

    @Override
    public void onDestroyView() {

        // Listeners are removed and the adapter detached before the reference is dropped; the null
        // check covers a view torn down before findRecyclerView ran.
        if (recyclerView != null) {
            recyclerView.setItemAnimator(null);
            recyclerView.removeOnScrollListener(scrollListener);
            recyclerView.removeOnItemTouchListener(touchListener);
            recyclerView.setAdapter(null);
            recyclerView = null;
        }

        scrollListener = null;
        touchListener = null;
        layoutManager = null;

        super.onDestroyView();
    }

    private void setupRecyclerView() {
        // recyclerView must already be set by findRecyclerView.
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new ThingsItemAdapter(getActivity(), things);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        //显示事项的详情
        adapter.setOnItemClickListener(new ThingItemClickListener(this));
        //连接拖拽监听事件
        touchListener = new ThingsDragDropTouchListener(this, recyclerView, getActivity());
        //设置拖动事件
        adapter.setOnItemDragListener(new ThingItemDragListener(this));
        // Registered as an item touch listener, so drag handling sees row touches through
        // RecyclerView's intercept path.
        recyclerView.addOnItemTouchListener(touchListener);
        //连接滑动监听事件
        scrollListener = new ThingsHidingScrollListener(this);
        // The hiding listener is kept in a field so onDestroyView can remove it;
        // ThingsScrollListener is added without a stored reference.
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.addOnScrollListener(new ThingsScrollListener(this));

        //滚动到上次的位置
        int lastPage = AppApplication.getInstance().getLastPosition();
        // The position comes from the single application object, so every tab reads the same
        // value.
        recyclerView.smoothScrollToPosition(lastPage);
    }

    /**
     * 显示事项详情对话框
     */
    private void showThingDialog(final Thing thing) {
        // dueCalendar is reset first so the date and time buttons reflect this thing rather than a
        // previous dialog.
        dueCalendar = Calendar.getInstance();
        dueCalendar.setTime(DateUtils.parseDate(thing.getNextRemindTime()));

        // Save, cancel and delete are all routed to ThingDetailDialogCallback, which receives this
        // fragment and the thing.
        final com.afollestad.materialdialogs.MaterialDialog thingDialog = new com.afollestad.materialdialogs.MaterialDialog.Builder(getActivity())
                .title(getString(R.string.detail))
                .customView(R.layout.dialog_thing_detail, true)
                .positiveText(R.string.save)
                .negativeText(R.string.cancel)
                .neutralText(getString(R.string.action_delete))
                .callback(new ThingDetailDialogCallback(this, thing))
                .build();

        // Widgets are bound and filled only when getCustomView() is non-null. Otherwise the dialog opens
        // unfilled and these fields keep their earlier values.
        if (thingDialog.getCustomView() != null) {
            nameEdit = (EditText) thingDialog.getCustomView().findViewById(R.id.thing_detail_name_edittext);
            descEdit = (EditText) thingDialog.getCustomView().findViewById(R.id.thing_detail_desc_edittext);
            dateButton = (FlatButton) thingDialog.getCustomView().findViewById(R.id.thing_detail_remindtime_ymd);
            timeButton = (FlatButton) thingDialog.getCustomView().findViewById(R.id.thing_detail_remindtime_hm);
            colorButton = (FlatButton) thingDialog.getCustomView().findViewById(R.id.thing_detail_color);
            alarmIcon = (ImageView) thingDialog.getCustomView().findViewById(R.id.thing_detail_alarm_icon);
            alarmButton = (FlatButton) thingDialog.getCustomView().findViewById(R.id.thing_detail_alarm);
            countTimeView = (TextView) thingDialog.getCustomView().findViewById(R.id.thing_detail_count_time);
            countTypeView = (TextView) thingDialog.getCustomView().findViewById(R.id.thing_detail_count_type);
            noRepeatLabel = (TextView) thingDialog.getCustomView().findViewById(R.id.repeat_mode_none);
            weekRepeatLabel = (TextView) thingDialog.getCustomView().findViewById(R.id.repeat_mode_one_week);
            monthRepeatLabel = (TextView) thingDialog.getCustomView().findViewById(R.id.repeat_mode_one_month);
            yearRepeatLabel = (TextView) thingDialog.getCustomView().findViewById(R.id.repeat_mode_one_year);
            customRepeatEdit = (EditText) thingDialog.getCustomView().findViewById(R.id.repeat_mode_custom);
            customRepeatLabel = (TextView) thingDialog.getCustomView().findViewById(R.id.repeat_mode_custom_label);
            stickCheckBox = (CheckBox) thingDialog.getCustomView().findViewById(R.id.thing_detail_stick);
            pastShowCheckBox = (CheckBox) thingDialog.getCustomView().findViewById(R.id.thing_detail_pastshow);

            dateButton.setOnClickListener(new RemindDateClickListener(this, thing));
            timeButton.setOnClickListener(new RemindTimeClickListener(this));
            //重复模式
            noRepeatLabel.setOnClickListener(new RepeatNoneClickListener(this));
            weekRepeatLabel.setOnClickListener(new RepeatWeekClickListener(this));
            monthRepeatLabel.setOnClickListener(new RepeatMonthClickListener(this));
            yearRepeatLabel.setOnClickListener(new RepeatYearClickListener(this));
            customRepeatEdit.setOnFocusChangeListener(new RepeatCustomFocusListener(this));
            //颜色
            colorButton.setOnClickListener(new ColorClickListener(this));
            //显示提醒时间
            alarmButton.setOnClickListener(new AlarmClickListener(this, thing));

            nameEdit.setText(thing.getThingName());
            descEdit.setText(thing.getDetail());
            // Copied into the field so the repeat listeners and the callback start from the
            // thing's current mode.
            repeatMode = thing.otherProperty.getRepeatMode();

            // Resetting every label first leaves only the branch below to mark the current mode in
            // red.
            resetRepeatColors();

            // Mode 1 shows its interval as whole days by integer division of milliseconds by
            // 86,400,000, e.g. 172,800,000 ms shows 2 and 129,600,000 ms shows 1.
            if (thing.otherProperty.getRepeatMode() == 0) {
                noRepeatLabel.setTextColor(redColor);
            } else if (thing.otherProperty.getRepeatMode() == 1) {
                //以天数显示
                customRepeatEdit.setText(String.valueOf(thing.otherProperty.getRepeatTimeMillis() / (3600 * 24 * 1000)));
                customRepeatLabel.setTextColor(redColor);
                customRepeatEdit.setTextColor(redColor);
            } else if (thing.otherProperty.getRepeatMode() == 2) {
                weekRepeatLabel.setTextColor(redColor);
            } else if (thing.otherProperty.getRepeatMode() == 3) {
                monthRepeatLabel.setTextColor(redColor);
            } else if (thing.otherProperty.getRepeatMode() == 4) {
                yearRepeatLabel.setTextColor(redColor);
            }

            //是否置顶
            stickCheckBox.setChecked(thing.otherProperty.isStick());
            //过去后是否显示
            pastShowCheckBox.setChecked(thing.otherProperty.isPastShow());

            // A remind time earlier than now is labelled as days past, otherwise as days left;
            // formatCountdown supplies the magnitude either way.
            if ((DateUtils.parseDate(thing.getNextRemindTime())).getTime() < System.currentTimeMillis()) {
                countTypeView.setText(getString(R.string.day_past) + ":");
            } else {
                countTypeView.setText(getString(R.string.day_left) + ":");
            }
            countTimeView.setText(formatCountdown(thing));

            //显示设置的日期
            String dateString = DateUtils.formatDate(getActivity(), dueCalendar.getTime(), thing.getCalendarType() == 1);
            dateButton.setText(dateString);

            boolean useTimeUnits = ClockFormat.useTimeUnits(getActivity());
            String timeString = "";
            if (useTimeUnits) {
                // With time units the hour is unpadded and the minute padded, e.g. 14:07 becomes
                // "14", the hour string, "07", the minute string.
                timeString = dueCalendar.get(Calendar.HOUR_OF_DAY) + getString(R.string.hour) + String.format("%02d", dueCalendar.get(Calendar.MINUTE)) + getString(R.string.minute);
            } else {
                // The minute is zero-padded, so 9:05 renders as "9:05".
                timeString = String.valueOf(dueCalendar.get(Calendar.HOUR_OF_DAY)) + ":" + String.format("%02d", dueCalendar.get(Calendar.MINUTE));
            }
            timeButton.setText(timeString);

            //颜色
            thingColor = thing.otherProperty.getColor();
            colorButton.setBackgroundColor(thingColor);

            //提醒时间
            ReminderThing reminderThing = ReminderThingRepository.findByThingId(thing.getThingId() + "");
            // The thing id is converted to a string for the lookup; with no linked reminder,
            // reminderCore stays null and the alarm area keeps its layout defaults.
            ReminderCore reminderCore = reminderThing == null ? null : ReminderCoreRepository.findById(reminderThing.getReminderId());
            if (reminderCore != null) {
                //change default alarm button icon color to red:
                Drawable alarmDrawable = getActivity().getResources().getDrawable(R.drawable.ic_access_alarm_grey600_24dp);
                if (alarmDrawable != null) {
                    // SRC_ATOP tints only the icon's opaque pixels red, keeping its shape.
                    alarmDrawable.setColorFilter(getResources().getColor(R.color.material_red), PorterDuff.Mode.SRC_ATOP);
                }
                alarmIcon.setImageDrawable(alarmDrawable);

                // This local calendar shadows the alarmCalendar field, so the field is left
                // unchanged here.
                Calendar alarmCalendar = Calendar.getInstance();
                alarmCalendar.setTime(DateUtils.parseDate(reminderCore.getDueTime()));
                //显示提醒时间
                String alarmDateString = DateUtils.formatDate(getActivity(), alarmCalendar.getTime(), thing.getCalendarType() == 1);
                String alarmTimeString = "";
                if (ClockFormat.useTimeUnits(getActivity())) {
                    // The formatted date and time are joined with no separator between them.
                    alarmTimeString = alarmDateString + alarmCalendar.get(Calendar.HOUR_OF_DAY) + getString(R.string.hour) + String.format("%02d", alarmCalendar.get(Calendar.MINUTE)) + getString(R.string.minute);
                } else {
                    alarmTimeString = alarmDateString + String.valueOf(alarmCalendar.get(Calendar.HOUR_OF_DAY)) + ":" + String.format("%02d", alarmCalendar.get(Calendar.MINUTE));
                }
                alarmButton.setText(alarmTimeString);
            }
        }

        thingDialog.show();

    }

    /**
     * 显示事项提醒时间
     *
     * @param reminderThing
     */
    private void showAlarmDialog(final ReminderThing reminderThing) {
        // thing is looked up by the reminder's thing id and is read below when the reminder has no
        // due time.
        final ReminderCore reminderCore = ReminderCoreRepository.findById(reminderThing.getReminderId());
        final Thing thing = ThingRepository.findById(reminderThing.getThingId());
        ReminderCore core = reminderCore;
        // A missing reminder is replaced by a new ReminderCore, so the dialog and its callback
        // always receive a non-null core.
        if (core == null) {
            core = new ReminderCore();
        }

        alarmCalendar = Calendar.getInstance();
        //如果提醒的到期时间为空，则等于事项提醒时间，否则等于提醒的到期时间
        if (core.getDueTime() == null) {
            alarmCalendar.setTime(DateUtils.parseDate(thing.getNextRemindTime()));
        } else {
            alarmCalendar.setTime(DateUtils.parseDate(core.getDueTime()));
        }

        final com.afollestad.materialdialogs.MaterialDialog alarmDialog = new com.afollestad.materialdialogs.MaterialDialog.Builder(getActivity())
                .title(getString(R.string.alarm))
                .customView(R.layout.dialog_thing_alarm, true)
                .positiveText(R.string.save)
                .negativeText(R.string.cancel)
                .neutralText(getString(R.string.action_delete))
                .callback(new AlarmDialogCallback(this, core, reminderThing))
                .build();
        if (alarmDialog.getCustomView() != null) {
            alarmDateButton = (FlatButton) alarmDialog.getCustomView().findViewById(R.id.thing_alarm_remindtime_ymd);
            alarmTimeButton = (FlatButton) alarmDialog.getCustomView().findViewById(R.id.thing_alarm_remindtime_hm);
            silentCheckBox = (CheckBox) alarmDialog.getCustomView().findViewById(R.id.thing_alarm_silent);
            vibrateCheckBox = (CheckBox) alarmDialog.getCustomView().findViewById(R.id.thing_alarm_vibrate);

            alarmDateButton.setOnClickListener(new AlarmDateClickListener(this, reminderThing));
            alarmTimeButton.setOnClickListener(new AlarmTimeClickListener(this));
            // A flag value of 1 ticks the box; any other value leaves it clear.
            silentCheckBox.setChecked(core.getSilent() == 1);
            vibrateCheckBox.setChecked(core.getVibrate() == 1);

            //显示设置的日期
            String dateString = DateUtils.formatDate(getActivity(), alarmCalendar.getTime(), reminderThing.getCalendarType().equals("1"));
            // Here the calendar type is a string compared with "1", whereas the detail dialog
            // compares the thing's calendar type as an int.
            alarmDateButton.setText(dateString);

            boolean useTimeUnits = ClockFormat.useTimeUnits(getActivity());
            String timeString = "";
            if (useTimeUnits) {
                timeString = alarmCalendar.get(Calendar.HOUR_OF_DAY) + getString(R.string.hour) + String.format("%02d", alarmCalendar.get(Calendar.MINUTE)) + getString(R.string.minute);
            } else {
                timeString = String.valueOf(alarmCalendar.get(Calendar.HOUR_OF_DAY)) + ":" + String.format("%02d", alarmCalendar.get(Calendar.MINUTE));
            }
            alarmTimeButton.setText(timeString);
        }

        alarmDialog.show();
    }

    /**
     * 向 Activity 发送 UI 变更广播
     */
    final void sendRefreshBroadcast() {
        // Sends a broadcast carrying this action string; getActivity() must be non-null when
        // called.
        final Intent intent = new Intent("bos.consoar.countdown.MAINACTIVITY_UI_REFRESHED");
        getActivity().sendBroadcast(intent);
    }

    FlatButton colorButton;

    /**
     * Expects showThingDialog to have bound the dialog widgets; it clears focus from the name and
     * description fields, then gives every repeat label and the custom field the caption colour.
     */
    final void resetRepeatColors() {
        nameEdit.clearFocus();
        descEdit.clearFocus();

        noRepeatLabel.setTextColor(captionColor);
        weekRepeatLabel.setTextColor(captionColor);
        monthRepeatLabel.setTextColor(captionColor);
        yearRepeatLabel.setTextColor(captionColor);
        customRepeatLabel.setTextColor(captionColor);
        customRepeatEdit.setTextColor(captionColor);
    }

    /**
     * Builds days, hours, minutes and seconds from the absolute distance between now and the next
     * remind time, so past and future times read alike; a null remind time gives an empty string.
     */
    private String formatCountdown(Thing thing) {
        String countTime = "";
        if (thing.getNextRemindTime() != null) {
            StringBuilder builder = new StringBuilder();
            long nextRemindTime = DateUtils.parseDate(thing.getNextRemindTime()).getTime();
            long diff = Math.abs(System.currentTimeMillis() - nextRemindTime);
            // Example: a diff of 93,784,000 ms gives day 1, hour 2 (7,200,000), min 3 (180,000)
            // and second 4 (4,000).
            long day = diff / (24 * 60 * 60 * 1000);
            long hour = (diff - day * (24 * 60 * 60 * 1000)) / (60 * 60 * 1000);
            long min = ((diff - day * (24 * 60 * 60 * 1000) -
                    hour * (60 * 60 * 1000)) / (60 * 1000));
            long second = ((diff - day * (24 * 60 * 60 * 1000) -
                    hour * (60 * 60 * 1000) - min * 60 * 1000) / 1000);

            // For 2 to 5 digits the width equals the length, so the number prints unchanged; only
            // a single-digit day gains a leading zero, and 6 or more digits reach the last branch
            // and print in full.
            if (String.valueOf(day).length() == 5) {
                builder.append(String.format("%05d ", day)).
                        append(getString(R.string.day_short));
            } else if (String.valueOf(day).length() == 4) {
                builder.append(String.format("%04d ", day)).
                        append(getString(R.string.day_short));
            } else if (String.valueOf(day).length() == 3) {
                builder.append(String.format("%03d ", day)).
                        append(getString(R.string.day_short));
            } else if (String.valueOf(day).length() == 2) {
                builder.append(String.format("%02d ", day)).
                        append(getString(R.string.day_short));
            } else {
                builder.append(String.format("%02d ", day)).
                        append(getString(R.string.day_short));
            }

            // Hours, minutes and seconds are always two digits, so the example above reads "01 D
            // 02 H 03 M 04 S", with each letter standing for its unit string from resources.
            builder.append(String.format(" %02d ", hour)).
                    append(getString(R.string.hour_short)).
                    append(String.format(" %02d ", min)).
                    append(getString(R.string.minute_short)).
                    append(String.format(" %02d ", second)).
                    append(getString(R.string.second_short));
            countTime = builder.toString();
        }
        return countTime;
    }
}
