/*
 * Shows one tab of reminder things as a list and lets the user open a detail dialog to edit,
 * delete or set an alarm for a thing. When the activity is created, the fragment reads its tab
 * type and takes the activity's things, keeping only this week's or this month's for those tabs.
 * It then binds the list with click, long-press drag and scroll handlers. The detail and alarm
 * dialogs share fragment fields: the repeat mode, the chosen color and two calendars hold pending
 * edits until Save copies them into the models and stores them through the DAO classes. Saves and
 * deletes in the detail dialog send refresh broadcasts for the main screen and the widget.
 */
package app.things;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.data.ReminderCoreDao;
import app.data.ReminderThingDao;
import app.data.ThingDao;
import app.ui.adapter.ThingListAdapter;
import app.util.DateUtils;
import app.util.KeyboardUtil;
import app.util.LocaleUtil;

import com.afollestad.materialdialogs.MaterialDialog;

import bos.consoar.countdown.AppApplication;
import bos.consoar.countdown.R;
import bos.consoar.countdown.model.ReminderCore;
import bos.consoar.countdown.model.ReminderThing;
import bos.consoar.countdown.model.Thing;
import bos.consoar.countdown.support.dashclockpicker.ColorPickerDialogDash;
import bos.consoar.countdown.support.view.FlatButton;
import bos.consoar.countdown.ui.MainActivity;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import palette.ColorPalette;
import listener.ItemClickListener;
import listener.ItemPressListener;
import bos.consoar.countdown.support.listener.HidingScrollListener;
import bos.consoar.countdown.support.listener.DragDropTouchListener;
import alarm.AlarmScheduler;
import settings.AppSettings;
import com.google.gson.Gson;
import lunar.LunarCalendarUtils;
import lunar.LunarDate;

/**
 * The fields that hold dialog views are reassigned each time a dialog is built, so listeners and
 * helpers act on the views of the most recently built dialog.
 */
public class ThingListFragment extends Fragment {
  private LinearLayoutManager layoutManager;
  private TextView countTimeView, countTypeView;
  /**
   * Comes from the "tab_type" argument. "WEEK" and "MONTH" narrow the list, and any other value
   * keeps every thing. It must not be null, because filterThings calls equals on it.
   */
  private String tabType;
  private ThingListAdapter thingAdapter;
  /**
   * Serializes otherProperty into the JSON string that setOther stores on a thing.
   */
  private Gson thingEncoder;
  /**
   * The pending color of the open detail dialog. It is loaded from the thing when the dialog
   * opens, changed by the color picker and written to otherProperty on Save.
   */
  private int thingColor;
  private int accentColor;
  private int captionColor;
  private EditText nameEdit, detailEdit, customRepeatEdit;
  private FlatButton dateButton;
  private FlatButton timeButton;
  private FlatButton colorButton;
  private FlatButton alarmButton;
  private View rootView;
  private MainActivity mainActivity;
  private RecyclerView recyclerView;
  private DragDropTouchListener dragDropTouchListener;
  /**
   * Either the activity's own list or a new filtered list of the same Thing objects. Adapter
   * positions index into it, and drag moves swap order values between its elements.
   */
  private List<Thing> things;
  private AppSettings settings;
  private ImageView alarmIconView;
  private CheckBox stickCheckBox;
  private CheckBox pastShowCheckBox;
  private TextView repeatNoneView;
  private TextView repeatWeekView;
  private TextView repeatMonthView;
  private TextView repeatYearView;
  private TextView customRepeatLabel;
  private HidingScrollListener scrollListener;
  /**
   * The pending remind time of the open detail dialog. The date and time pickers change it, and it
   * is stored only when Save runs.
   */
  private Calendar reminderCalendar;
  /**
   * The pending due time of the open alarm dialog, changed by its pickers and used both to store
   * and to schedule the alarm.
   */
  private Calendar alarmCalendar;
  /**
   * 0 none, 1 custom days, 2 week, 3 month, 4 year, as set by the repeat views and the custom
   * field, and read when the detail dialog saves.
   */
  private int repeatMode = 0;

  /**************************/
  /* For Alarm edit dialog  */
  /**************************/
  private FlatButton alarmDateButton;
  private FlatButton alarmTimeButton;
  private CheckBox silentCheckBox;
  private CheckBox vibrateCheckBox;
  /**
   * Empty until initFields fills it. It holds one resolved color per palette id, in palette order,
   * and is what the color picker offers.
   */
  private int[] colorChoices = {};

  //region Initialize
  //<editor-fold description="Initialize">
  private void initFields() {
    // Colors are resolved once here, so the repeat views and tint code reuse plain int values.
    accentColor = getResources().getColor(R.color.material_red);
    captionColor = getResources().getColor(R.color.material_caption_light);
    settings = new AppSettings(requireContext());

    // The array is sized to the palette so index i holds the color for palette id i.
    colorChoices = new int[ColorPalette.colorIds.length];
    for (int i = 0; ColorPalette.colorIds.length > i; i++) {
      colorChoices[i] = getResources().getColor(ColorPalette.colorIds[i]);
    }
    thingEncoder = new Gson();
  }

  private void initFragment() {
    // The hosting context must be a MainActivity; any other host makes this cast throw
    // ClassCastException.
    mainActivity = (MainActivity) requireContext();
    // Order matters. filterThings needs mainActivity and tabType. setupRecycler needs settings
    // from initFields, the view from bindViews and the filtered things.
    filterThings();
    initFields();
    bindViews();
    setupRecycler();
  }

  private void setupRecycler() {
    // The layout manager is kept in a field because the scroll listener below asks it for the last
    // fully visible position.
    layoutManager = new LinearLayoutManager(requireContext());
    this.recyclerView.setLayoutManager(layoutManager);
    this.recyclerView.setItemAnimator(new DefaultItemAnimator());

    // The adapter gets the same list object as things, so a position it reports is an index into
    // things.
    this.thingAdapter = new ThingListAdapter(
        requireContext(),
        things
    );

    recyclerView.setItemAnimator(new DefaultItemAnimator());
    recyclerView.setAdapter(thingAdapter);

    // Click events
    this.thingAdapter.setItemClickListener(new ItemClickListener() {
      @Override
      public void onItemClick(View view, int position) {
        // Opens the detail dialog for the tapped thing; the dialog works on this Thing object
        // directly.
        showThingDetail(things.get(position));
      }
    });

    // The drag callbacks keep the list and the stored order in step. Each move swaps the order
    // values of the two things, and a drop writes every thing's order through updateAll and then
    // refreshes the activity header.
    dragDropTouchListener = new DragDropTouchListener(recyclerView, requireActivity()) {
      @Override
      protected void onItemDropped(RecyclerView recyclerView, int pos) {
        thingAdapter.swapItems(-1, -1);

        // Update all items's order
        ThingDao.updateAll(things);
        mainActivity.updateHeader();
      }

      @Override
      protected void onItemMoved(RecyclerView recyclerView, int fromPos, int toPos) {
        // change UI
        thingAdapter.swapItems(fromPos, toPos);
        thingAdapter.notifyItemChanged(fromPos);
        thingAdapter.notifyItemChanged(toPos);

        // change data set
        Thing reminder1 = things.get(fromPos);
        Thing reminder2 = things.get(toPos);
        int tempOrder = reminder1.getOrder();
        reminder1.setOrder(reminder2.getOrder());
        reminder2.setOrder(tempOrder);
      }

      @Override
      public void onRequestDisallowInterceptTouchEvent(boolean value) {

      }
    };

    thingAdapter.setItemLongClickListener(new ItemPressListener() {
      @Override
      public void onItemPress(View view, int position) {
        // A drag starts only when dragging is on in settings and the sort mode is "1"; in any
        // other case a long press does nothing.
        if (settings.isDragEnabled()) {
          if (settings.getSortMode().equals("1")) {
            dragDropTouchListener.startDrag();
          }
        }
      }
    });

    this.recyclerView.addOnItemTouchListener(dragDropTouchListener);
    // Passes the hide and show events of the scroll listener on to the activity's floating button.
    scrollListener = new HidingScrollListener() {
      @Override
      public void onHide() {
        mainActivity.hideFab();
      }

      @Override
      public void onShow() {
        mainActivity.showFab();
      }
    };
    recyclerView.addOnScrollListener(scrollListener);
    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      // Set by any scroll movement and cleared when each drag starts. An idle state with this
      // still false therefore means the gesture did not move the list.
      boolean alreadyScrolled = false;
      int lastScrollState = -1; // We initialize the variable with -1, which isn't an available state

      @Override
      public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);

        // Are we scrolling?
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
          alreadyScrolled = false;
        }

        // The floating menu toggles when a gesture settles without having moved the list and the last
        // completely visible position equals the last index. With an empty list the last index is -1.
        if (newState == RecyclerView.SCROLL_STATE_IDLE && !alreadyScrolled &&
            (layoutManager.findLastCompletelyVisibleItemPosition()
                == things.size() - 1)) { // Bottom
          // Flips the button. For example, with 5 things and position 4 fully visible, 4 equals 5
          // − 1, so a gesture that does not move the list hides a visible button or shows a hidden
          // one.
          if (mainActivity.getFab().isVisible()) {
            mainActivity.getFab().hide();
          } else {
            mainActivity.getFab().show();
          }
        }
      }

      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        alreadyScrolled = true;
      }
    });

    // Scrolls to the last position stored on the application object, which is one instance for the
    // whole app.
    recyclerView.smoothScrollToPosition(AppApplication.getInstance().getLastPosition());
  }

  //</editor-fold>
  //endregion

  //region Helpers
  //<editor-fold description="Helpers">
  private void sendRefreshBroadcast() {
    // A plain broadcast with no extras, sent after each save or confirmed delete in the detail
    // dialog.
    Intent refreshIntent = new Intent("bos.consoar.countdown.MAINACTIVITY_UI_REFRESHED");
    requireContext().sendBroadcast(refreshIntent);
  }

  /**
   * Greys every repeat choice and clears focus from the name and detail fields. Callers then color
   * the chosen choice with the accent color. It acts on the views bound by the latest
   * showThingDetail call.
   */
  private void resetRepeatViews() {
    this.nameEdit.clearFocus();
    this.detailEdit.clearFocus();
    this.repeatNoneView.setTextColor(captionColor);
    this.repeatWeekView.setTextColor(captionColor);
    this.repeatMonthView.setTextColor(captionColor);
    this.repeatYearView.setTextColor(captionColor);
    this.customRepeatLabel.setTextColor(captionColor);
    this.customRepeatEdit.setTextColor(captionColor);
  }
  //</editor-fold>
  //endregion

  //region Show Details
  //<editor-fold description="Show Details">
  private void showThingDetail(Thing reminder) {
    //region All dialog views
    reminderCalendar = Calendar.getInstance();
    // A fresh calendar for each dialog, so picks abandoned with Cancel do not carry into the next
    // dialog.
    reminderCalendar.setTime(DateUtils.parseDate(reminder.getNextRemindTime()));

    // Save applies the pending edits, Cancel only closes, and Delete asks for confirmation before
    // anything is removed.
    MaterialDialog dialog = new MaterialDialog.Builder(requireContext())
        .title(getString(R.string.detail))
        .customView(R.layout.dialog_thing_detail, true)
        .positiveText(R.string.save)
        .negativeText(R.string.cancel)
        .neutralText(getString(R.string.action_delete))
        .callback(new MaterialDialog.ButtonCallback() {
          @Override
          public void onNegative(MaterialDialog newdialog) {
            super.onNegative(newdialog);
          }

          @Override
          public void onNeutral(MaterialDialog newdialog) {
            super.onNeutral(newdialog);
            // In the confirmation dialog, only OK deletes the thing by id and then refreshes the
            // main screen and the widget.
            new MaterialDialog.Builder(mainActivity)
                .title(R.string.main_confirmDeleteTitle)
                .content(R.string.main_confirmDeleteContent)
                .positiveText(R.string.ok)
                .negativeText(R.string.cancel)
                .callback(new MaterialDialog.ButtonCallback() {
                  @Override
                  public void onNegative(MaterialDialog dialog) {
                    super.onNegative(dialog);
                  }

                  @Override
                  public void onNeutral(MaterialDialog dialog) {
                    super.onNeutral(dialog);
                  }

                  @Override
                  public void onPositive(MaterialDialog dialog) {
                    super.onPositive(dialog);
                    ThingDao.deleteById(reminder.getId());
                    sendRefreshBroadcast();
                    Intent intent = new Intent("bos.consoar.countdown.WIDGET_REFRESHED");
                    AppApplication.getInstance().sendBroadcast(intent);
                  }
                }).show();
          }

          @Override
          public void onPositive(MaterialDialog newdialog) {
            super.onPositive(newdialog);
            // Copies the edited text and the pending time into the thing first. Nothing is stored
            // until ThingDao.update runs below.
            reminder.setThingName(nameEdit.getText().toString());
            reminder.setDetail(detailEdit.getText().toString());
            reminder.setNextRemindTime(DateUtils.toRemindTime(reminderCalendar.getTimeInMillis()));
            // When settings hide past things and this thing is not marked to show when past, it
            // cannot be stuck, so the stick box is cleared before it is read below.
            if (!settings.isShowPastThings()) {
              if (!pastShowCheckBox.isChecked()) {
                stickCheckBox.setChecked(false);
              }
            }

            // Keeps a single stuck thing: if this one is checked and the header thing is stuck,
            // the header thing is unstuck, re-serialized and stored first.
            Thing stickThing = mainActivity.getHeaderThing();

            // Set an earlier stick thing to false
            if (stickCheckBox.isChecked()) {
              if (stickThing.otherProperty.isStick()) {
                stickThing.otherProperty.setStick(false);
                stickThing.setOther(thingEncoder.toJson(stickThing.otherProperty));
                ThingDao.update(stickThing);
              }
            }

            // Color, flags and repeat mode go into otherProperty. That object becomes the thing's
            // other field only after the repeat checks below.
            reminder.otherProperty.setColor(thingColor);
            reminder.otherProperty.setStick(stickCheckBox.isChecked());
            reminder.otherProperty.setPastShow(pastShowCheckBox.isChecked());

            reminder.otherProperty.setRepeatMode(repeatMode);
            // Records whether the chosen day ends its month. For example, 30 April gives true and
            // 29 April gives false.
            reminder.otherProperty.setLastDayOfMonth(
                DateUtils.isLastDayOfMonth(reminderCalendar.getTime()));

            if (repeatMode == 1 && !TextUtils.isEmpty(customRepeatEdit.getText())) {
              // The custom field holds days and may hold a fraction. For example, "1.5" gives 1.5
              // × 86,400,000 = 129,600,000 ms, and the cast to long drops any part of a
              // millisecond.
              // Text that is no number, such as ".", saves as no repeat, like an empty field.
              try {
                long repeatMillis = (long) (86400000
                    * Double.valueOf(customRepeatEdit.getText().toString()));
                reminder.otherProperty.setRepeatTimeMillis(repeatMillis);
              } catch (NumberFormatException e) {
                // Both the field and otherProperty are reset, so the mode stored and the mode in
                // the fragment agree.
                repeatMode = 0;
                reminder.otherProperty.setRepeatMode(repeatMode);
              }
            } else if (repeatMode == 1 && TextUtils.isEmpty(customRepeatEdit.getText())) {
              // An empty custom field also means no repeat, so mode 1 is saved only with a period
              // parsed from the field.
              repeatMode = 0;
              reminder.otherProperty.setRepeatMode(repeatMode);
            }

            // Serializing after the repeat fallback makes the stored JSON carry the final mode.
            reminder.setOther(thingEncoder.toJson(reminder.otherProperty));
            ThingDao.update(reminder);

            sendRefreshBroadcast();
            Intent intent = new Intent("bos.consoar.countdown.WIDGET_REFRESHED");
            AppApplication.getInstance().sendBroadcast(intent);
          }
        }).build();
    //endregion

    if (dialog.getCustomView() != null) {
      // The views are looked up in the dialog's custom layout and kept in fields, so the button
      // callbacks and resetRepeatViews can reach them.
      nameEdit = (EditText) dialog.getCustomView()
          .findViewById(R.id.thing_detail_name_edittext);
      detailEdit = (EditText) dialog.getCustomView()
          .findViewById(R.id.thing_detail_desc_edittext);
      dateButton = (FlatButton) dialog.getCustomView()
          .findViewById(R.id.thing_detail_remindtime_ymd);
      timeButton = (FlatButton) dialog.getCustomView()
          .findViewById(R.id.thing_detail_remindtime_hm);
      colorButton = (FlatButton) dialog.getCustomView()
          .findViewById(R.id.thing_detail_color);
      alarmIconView = (ImageView) dialog.getCustomView()
          .findViewById(R.id.thing_detail_alarm_icon);
      alarmButton = (FlatButton) dialog.getCustomView()
          .findViewById(R.id.thing_detail_alarm);
      countTimeView = (TextView) dialog.getCustomView()
          .findViewById(R.id.thing_detail_count_time);
      countTypeView = (TextView) dialog.getCustomView()
          .findViewById(R.id.thing_detail_count_type);

      // Repeat
      repeatNoneView = (TextView) dialog.getCustomView()
          .findViewById(R.id.repeat_mode_none);
      repeatWeekView = (TextView) dialog.getCustomView()
          .findViewById(R.id.repeat_mode_one_week);
      repeatMonthView = dialog.getCustomView()
          .findViewById(R.id.repeat_mode_one_month);
      repeatYearView = dialog.getCustomView()
          .findViewById(R.id.repeat_mode_one_year);
      customRepeatEdit = dialog.getCustomView()
          .findViewById(R.id.repeat_mode_custom);
      customRepeatLabel = dialog.getCustomView()
          .findViewById(R.id.repeat_mode_custom_label);

      stickCheckBox = dialog.getCustomView()
          .findViewById(R.id.thing_detail_stick);
      pastShowCheckBox = dialog.getCustomView()
          .findViewById(R.id.thing_detail_pastshow);

      //region Click events
      dateButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Opens on the pending date, in lunar mode when the thing's calendar type is 1. Only the
          // five-argument callback acts.
          DatePickerDialog datePickerDialog
              = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog view, int year, int monthOfYear,
                          int dayOfMonth) {

            }

            @Override
            public void onDateSet(DatePickerDialog dialog, int year,
                          int monthOfYear, int dayOfMonth, boolean isLunar) {
              // The picked fields are set first. For a lunar pick these are lunar numbers, which
              // the branch below replaces with the converted solar date.
              reminderCalendar.set(Calendar.YEAR, year);
              reminderCalendar.set(Calendar.MONTH, monthOfYear);
              reminderCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

              // Calendar months start at 0, while the labels and the lunar date use months that
              // start at 1. For example, 0 becomes 1 for January.
              monthOfYear = monthOfYear + 1;

              // The calendar type is written to the thing at once, and Save then stores it with
              // the other edits.
              reminder.setCalendarType(isLunar ? 1 : 0);

              String dateStr;
              // A lunar pick is kept as its solar day, which the button label shows.
              if (isLunar) {
                LunarDate lunarDate = new LunarDate();
                lunarDate.year = year;
                lunarDate.month = monthOfYear;
                lunarDate.day = dayOfMonth;
                LunarDate solar = LunarCalendarUtils.lunarToSolar(lunarDate);
                // The month goes back to 0-based for Calendar.set; the hour and minute stay as
                // they were.
                reminderCalendar.set(solar.year, solar.month - 1, solar.day);
                dateStr = LunarCalendarUtils.formatDate(solar);
              } else {
                // A solar label built from the numbers and the localized year, month and day unit
                // strings.
                dateStr = year + getString(R.string.year)
                    + monthOfYear + getString(R.string.month)
                    + dayOfMonth + getString(R.string.day);
              }
              dateButton.setText(dateStr);
              dateButton.setTextColor(Color.BLACK);
            }
          }, reminderCalendar.get(Calendar.YEAR),
              reminderCalendar.get(Calendar.MONTH),
              reminderCalendar.get(Calendar.DAY_OF_MONTH), true,
              reminder.getCalendarType() == 1);
          datePickerDialog.show(mainActivity.getFragmentManager(), "Datepickerdialog");
        }
      });

      timeButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Opens a 24-hour picker on the pending time.
          TimePickerDialog timePickerDialog =
              TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
              String timeText;

              // Pads minutes to two digits, so 9 hours and 5 minutes read as 9:05 in the colon
              // form.
              DecimalFormat intFormat = new DecimalFormat("00");
              String minuteText = intFormat.format(minute);

              if (LocaleUtil.isChinese(requireContext())) {
                timeText = hourOfDay + getString(R.string.hour)
                    + minuteText + getString(R.string.minute);
              } else {
                timeText = hourOfDay + ":" + minuteText;
              }

              // Only the hour and minute change; the date and seconds stay.
              reminderCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
              reminderCalendar.set(Calendar.MINUTE, minute);

              timeButton.setText(timeText);
              timeButton.setTextColor(Color.BLACK);
            }
          }, reminderCalendar.get(Calendar.HOUR_OF_DAY),
              reminderCalendar.get(Calendar.MINUTE), true);
          timePickerDialog.setThemeDark(false);
          timePickerDialog.show(mainActivity.getFragmentManager(), "Timepickerdialog");
        }
      });

      // Each repeat choice sets the mode, greys all choices, hides the keyboard and colors itself.
      // Clearing focus from the custom field lets a later tap on that field fire its focus gain
      // again and switch back to mode 1.
      repeatNoneView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          repeatMode = 0;
          resetRepeatViews();
          customRepeatEdit.clearFocus();
          KeyboardUtil.hideKeyboard(mainActivity);
          repeatNoneView.setTextColor(accentColor);
        }
      });

      repeatWeekView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          repeatMode = 2;
          resetRepeatViews();
          customRepeatEdit.clearFocus();
          KeyboardUtil.hideKeyboard(mainActivity);
          repeatWeekView.setTextColor(accentColor);
        }
      });

      repeatMonthView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          repeatMode = 3;
          resetRepeatViews();
          customRepeatEdit.clearFocus();
          KeyboardUtil.hideKeyboard(mainActivity);
          repeatMonthView.setTextColor(accentColor);
        }
      });

      repeatYearView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          repeatMode = 4;
          resetRepeatViews();
          customRepeatEdit.clearFocus();
          KeyboardUtil.hideKeyboard(mainActivity);
          repeatYearView.setTextColor(accentColor);
        }
      });

      // The custom field has no click handler; gaining focus is what selects mode 1.
      customRepeatEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
          if (hasFocus) {
            repeatMode = 1;
            resetRepeatViews();
            customRepeatEdit.setTextColor(accentColor);
            customRepeatLabel.setTextColor(accentColor);
          }
        }
      });

      colorButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Offers the resolved palette colors with the current pending color passed in as the
          // selection.
          ColorPickerDialogDash colorPickerDialog
              = ColorPickerDialogDash.createWithColors(
              R.string.app_name,
              colorChoices, thingColor, 3);

          colorPickerDialog.show(mainActivity.getFragmentManager(), "colorpick");
          // The picked color only updates the pending color and the button swatch; it reaches
          // storage on Save.
          colorPickerDialog.setListener(new ColorPickerDialogDash.ColorSelectionListener() {
            @Override
            public void onColorSelected(int color) {
              thingColor = color;
              colorButton.setBackgroundColor(color);
            }
          });
        }
      });

      alarmButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Reuses the thing's stored alarm link if there is one, or else starts a new one. Either
          // way the link is tied to this thing's id before the alarm dialog opens.
          ReminderThing reminderThing = ReminderThingDao.findByThingId(String.valueOf(reminder.getThingId()));
          if (reminderThing == null) {
            reminderThing = new ReminderThing();
          }

          reminderThing.setThingId(String.valueOf(reminder.getThingId()));
          showAlarmDialog(reminderThing);
        }
      });
      //endregion

      nameEdit.setText(reminder.getThingName());
      detailEdit.setText(reminder.getDetail());

      // Loads the stored mode into the shared field, so a Save that never touches the repeat views
      // keeps it.
      this.repeatMode = reminder.otherProperty.getRepeatMode();
      resetRepeatViews();

      if (reminder.otherProperty.getRepeatMode() == 0) {
        repeatNoneView.setTextColor(accentColor);
      } else if (reminder.otherProperty.getRepeatMode() == 1) {
        // Reverse of the save step, keeping a fraction. 129,600,000 ms shows as "1.5", and
        // 172,800,000 ms shows as "2".
        double days = reminder.otherProperty.getRepeatTimeMillis() / 86400000d;
        customRepeatEdit.setText(days == (long) days ? String.valueOf((long) days) : String.valueOf(days));
        customRepeatLabel.setTextColor(accentColor);
        customRepeatEdit.setTextColor(accentColor);
      } else if (reminder.otherProperty.getRepeatMode() == 2) {
        repeatWeekView.setTextColor(accentColor);
      } else if (reminder.otherProperty.getRepeatMode() == 3) {
        repeatMonthView.setTextColor(accentColor);
      } else if (reminder.otherProperty.getRepeatMode() == 4) {
        repeatYearView.setTextColor(accentColor);
      }

      // The boxes start from the stored flags, and the Save step reads them back.
      stickCheckBox.setChecked(reminder.otherProperty.isStick());
      pastShowCheckBox.setChecked(reminder.otherProperty.isPastShow());

      // Labels the count as past or left by comparing the next remind time with now.
      // formatCountdown shows the gap without a sign in both cases.
      if (DateUtils.parseDate(reminder.getNextRemindTime()).getTime()
          < System.currentTimeMillis()) {
        countTypeView.setText(getString(R.string.day_past) + ":");
      } else {
        countTypeView.setText(getString(R.string.day_left) + ":");
      }
      countTimeView.setText(formatCountdown(reminder));

      // The date label uses the lunar form when the thing's calendar type is 1.
      String dateStr = DateUtils.formatDate(requireContext(),
          reminderCalendar.getTime(),
          reminder.getCalendarType() == 1);
      dateButton.setText(dateStr);

      // The minute is padded as the time picker pads it, so 9:05 does not show as "9:5".
      String timeStr = LocaleUtil.isChinese(requireContext())
          ? reminderCalendar.get(Calendar.HOUR_OF_DAY)
          + getString(R.string.hour)
          + new DecimalFormat("00").format(reminderCalendar.get(Calendar.MINUTE))
          + getString(R.string.minute)
          : String.valueOf(reminderCalendar.get(Calendar.HOUR_OF_DAY))
          + ":" + new DecimalFormat("00").format(reminderCalendar.get(Calendar.MINUTE));
      timeButton.setText(timeStr);

      // Starts the pending color at the stored one, so Save keeps it when no color is picked.
      thingColor = reminder.otherProperty.getColor();
      colorButton.setBackgroundColor(thingColor);

      //region Get alarm information
      ReminderThing reminderThing = ReminderThingDao.findByThingId(String.valueOf(reminder.getThingId()));
      // The alarm is found in two steps: the link found by thing id gives the reminder id, which
      // finds the alarm row.
      ReminderCore reminderCore = reminderThing == null ? null
          : ReminderCoreDao.findById(reminderThing.getReminderId());
      // The alarm icon is tinted and the label filled only when the thing has an alarm link and
      // its stored alarm. Otherwise the layout defaults stay.
      if (reminderCore != null) {

        // Dynamically coloring an image
        Drawable drawable = requireContext().getResources().getDrawable(R.drawable.ic_access_alarm_grey600_24dp).mutate();
        if (drawable != null) {
          drawable.setColorFilter(getResources().getColor(R.color.material_red), android.graphics.PorterDuff.Mode.SRC_ATOP);
        }
        alarmIconView.setImageDrawable(drawable);

        Calendar dueCalendar = Calendar.getInstance();
        // The label shows the alarm's own due time, not the thing's remind time.
        dueCalendar.setTime(DateUtils.parseDate(reminderCore.getDueTime()));

        String alarmStr = DateUtils.formatDate(requireContext(), dueCalendar.getTime(),
            reminder.getCalendarType() == 1);

        String alarmTimeStr = LocaleUtil.isChinese(requireContext())
            ? alarmStr
            + dueCalendar.get(Calendar.HOUR_OF_DAY)
            + getString(R.string.hour)
            + new DecimalFormat("00").format(dueCalendar.get(Calendar.MINUTE))
            + getString(R.string.minute)
            : alarmStr + " " + dueCalendar.get(Calendar.HOUR_OF_DAY)
            + ":" + new DecimalFormat("00").format(dueCalendar.get(Calendar.MINUTE));

        alarmButton.setText(alarmTimeStr);
      }
      //endregion
    }

    // The dialog is shown after its views are filled, and also when no custom view was found.
    dialog.show();
  }
  //</editor-fold>
  //endregion

  //region Show alarm Dialog
  //<editor-fold description="Show alarm Dialog">
  private void showAlarmDialog(ReminderThing reminderThing) {
    // Loads the alarm the link points to and the thing it belongs to. A missing alarm is replaced
    // by a new, unsaved one.
    ReminderCore reminderCore = ReminderCoreDao.findById(reminderThing.getReminderId());
    Thing thing = ThingDao.findByThingId(reminderThing.getThingId());
    if (reminderCore == null) {
      reminderCore = new ReminderCore();
    }

    alarmCalendar = Calendar.getInstance();

    // With no due time, the alarm starts at the thing's next remind time; otherwise it starts at
    // its stored due time.
    if (reminderCore.getDueTime() == null) {
      alarmCalendar.setTime(DateUtils.parseDate(thing.getNextRemindTime()));
    } else {
      alarmCalendar.setTime(DateUtils.parseDate(reminderCore.getDueTime()));
    }

    // reminderCore is reassigned above, so this copy gives the anonymous callbacks an effectively
    // final reference to capture.
    ReminderCore alarmCore = reminderCore;
    MaterialDialog dialog = new MaterialDialog.Builder(requireContext())
        .title(getString(R.string.alarm))
        .customView(R.layout.dialog_thing_alarm, true)
        .positiveText(R.string.save)
        .negativeText(R.string.cancel)
        .neutralText(getString(R.string.action_delete))
        .callback(new MaterialDialog.ButtonCallback() {
          @Override
          public void onNegative(MaterialDialog newdialog) {
            super.onNegative(newdialog);
          }

          @Override
          public void onNeutral(MaterialDialog newdialog) {
            super.onNeutral(newdialog);
            // Delete alarm, with the pending system alarm that was set for it
            ReminderCoreDao.deleteById(alarmCore.getId());
            ReminderThingDao.deleteById(reminderThing.getId());
            // Cancels by the thing id and the "thing" kind, the same pair used when scheduling on
            // Save.
            new AlarmScheduler(requireContext()).cancelAlarm(Long.valueOf(reminderThing.getThingId()), "thing");

            // Set up UI
            alarmIconView.setImageResource(R.drawable.ic_access_alarm_grey600_24dp);
            alarmButton.setText(getText(R.string.unsettled));
          }

          @Override
          public void onPositive(MaterialDialog newdialog) {
            super.onPositive(newdialog);

            // A link with no reminder id is new. The alarm is inserted, its generated id is put on
            // the link, and then the link is inserted. Otherwise only the alarm row is saved.
            if (reminderThing.getReminderId() == null) {
              alarmCore.setDueTime(DateUtils.toRemindTime(alarmCalendar.getTimeInMillis()));
              alarmCore.setSilent(silentCheckBox.isChecked() ? 1 : 0);
              alarmCore.setVibrate(vibrateCheckBox.isChecked() ? 1 : 0);

              // This insert must come before the link insert, because the link needs the new row
              // id.
              long id = ReminderCoreDao.insert(alarmCore);
              reminderThing.setReminderId(String.valueOf(id));
              ReminderThingDao.insert(reminderThing);
            } else {
              alarmCore.setDueTime(
                  DateUtils.toRemindTime(alarmCalendar.getTimeInMillis()));
              alarmCore.setSilent(silentCheckBox.isChecked() ? 1 : 0);
              alarmCore.setVibrate(vibrateCheckBox.isChecked() ? 1 : 0);

              // Update alarm
              ReminderCoreDao.save(alarmCore);
            }

            // Set up alarm
            AlarmScheduler scheduler = new AlarmScheduler(requireContext());
            // Schedules for the pending time. Ids are kept as strings, so the thing id is parsed
            // back to a long.
            scheduler.setAlarm(Long.valueOf(reminderThing.getThingId()), "thing", alarmCalendar);

            // Set up UI
            ReminderCore savedCore = ReminderCoreDao.findById(reminderThing.getReminderId());

            Drawable drawable = requireContext().getResources().getDrawable(R.drawable.ic_access_alarm_grey600_24dp).mutate();
            if (drawable != null) {
              drawable.setColorFilter(getResources().getColor(R.color.material_red), android.graphics.PorterDuff.Mode.SRC_ATOP);
            }
            alarmIconView.setImageDrawable(drawable);

            Calendar dueCalendar = Calendar.getInstance();
            dueCalendar.setTime(DateUtils.parseDate(savedCore.getDueTime()));

            // The link's calendar type is a string, and only "1" selects the lunar form.
            String alarmStr = DateUtils.formatDate(requireContext(), dueCalendar.getTime(), reminderThing.getCalendarType().equals("1"));

            String alarmTimeStr = LocaleUtil.isChinese(requireContext())
                ? alarmStr
                + dueCalendar.get(Calendar.HOUR_OF_DAY)
                + getString(R.string.hour)
                + new DecimalFormat("00").format(dueCalendar.get(Calendar.MINUTE))
                + getString(R.string.minute)
                : alarmStr + " " + dueCalendar.get(Calendar.HOUR_OF_DAY)
                + ":" + new DecimalFormat("00").format(dueCalendar.get(Calendar.MINUTE));

            alarmButton.setText(alarmTimeStr);
          }
        }).build();

    if (dialog.getCustomView() != null) {
      // Binds the alarm dialog's views into fields so the picker callbacks and the Save step can
      // read them.
      alarmDateButton = dialog.getCustomView()
          .findViewById(R.id.thing_alarm_remindtime_ymd);
      alarmTimeButton = dialog.getCustomView()
          .findViewById(R.id.thing_alarm_remindtime_hm);
      silentCheckBox = dialog.getCustomView()
          .findViewById(R.id.thing_alarm_silent);
      vibrateCheckBox = dialog.getCustomView()
          .findViewById(R.id.thing_alarm_vibrate);

      alarmDateButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Opens on the pending alarm date, in lunar mode when the link's calendar type is "1".
          DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
              new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog view, int year,
                          int monthOfYear, int dayOfMonth) {
            }

            @Override
            public void onDateSet(DatePickerDialog dialog, int year,
                          int monthOfYear, int dayOfMonth,
                          boolean isLunar) {
              alarmCalendar.set(Calendar.YEAR, year);
              alarmCalendar.set(Calendar.MONTH, monthOfYear);
              alarmCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

              monthOfYear = monthOfYear + 1;

              // The link stores its calendar type as the string "1" or "0", while the thing stores
              // an int.
              reminderThing.setCalendarType(String.valueOf(isLunar ? 1 : 0));

              String dateStr;
              // A lunar pick is converted to its solar day for the calendar and the label, as in
              // the detail dialog.
              if (isLunar) {
                LunarDate lunarDate = new LunarDate();
                lunarDate.year = year;
                lunarDate.month = monthOfYear;
                lunarDate.day = dayOfMonth;
                LunarDate solar = LunarCalendarUtils.lunarToSolar(lunarDate);
                alarmCalendar.set(solar.year, solar.month - 1, solar.day);
                dateStr = LunarCalendarUtils.formatDate(solar);
              } else {
                dateStr = year + getString(R.string.year)
                    + monthOfYear + getString(R.string.month)
                    + dayOfMonth + getString(R.string.day);
              }
              alarmDateButton.setText(dateStr);
              alarmDateButton.setTextColor(Color.BLACK);
            }
          }, alarmCalendar.get(Calendar.YEAR),
              alarmCalendar.get(Calendar.MONTH),
              alarmCalendar.get(Calendar.DAY_OF_MONTH),
              true, reminderThing.getCalendarType().equals("1"));
          datePickerDialog.show(mainActivity.getFragmentManager(), "Datepickerdialog");
        }
      });

      alarmTimeButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          TimePickerDialog timePickerDialog =
              TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
              // A label built from the hour and minute unit strings, with minutes padded to two
              // digits.
              String timeText = hourOfDay + getString(R.string.hour)
                  + new DecimalFormat("00").format(minute) + getString(R.string.minute);
              alarmCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
              alarmCalendar.set(Calendar.MINUTE, minute);
              alarmTimeButton.setText(timeText);
              alarmTimeButton.setTextColor(Color.BLACK);
            }
          }, alarmCalendar.get(Calendar.HOUR_OF_DAY),
              alarmCalendar.get(Calendar.MINUTE), true);
          timePickerDialog.setThemeDark(false);
          timePickerDialog.show(mainActivity.getFragmentManager(), "Timepickerdialog");
        }
      });

      // Setting values
      // Silent
      silentCheckBox.setChecked(reminderCore.getSilent() == 1);

      // Vibrate
      vibrateCheckBox.setChecked(reminderCore.getVibrate() == 1);

      // Alarm date and time
      String dateStr = DateUtils.formatDate(requireContext(), alarmCalendar.getTime(),
          reminderThing.getCalendarType().equals("1"));
      alarmDateButton.setText(dateStr);

      String timeStr = LocaleUtil.isChinese(requireContext())
          ? alarmCalendar.get(Calendar.HOUR_OF_DAY)
          + getString(R.string.hour)
          + new DecimalFormat("00").format(alarmCalendar.get(Calendar.MINUTE))
          + getString(R.string.minute)
          : String.valueOf(alarmCalendar.get(Calendar.HOUR_OF_DAY))
          + ":" + new DecimalFormat("00").format(alarmCalendar.get(Calendar.MINUTE));
      alarmTimeButton.setText(timeStr);
    }

    dialog.show();
  }
  //</editor-fold>
  //endregion

  //region Utility
  //<editor-fold description="Utility">
  private void bindViews() {
    // Needs rootView from onCreateView, so it can run only after the view exists.
    this.recyclerView = rootView.findViewById(R.id.recyclerView);
  }

  /**
   * Returns the gap between now and the next remind time as days, hours, minutes and seconds, or
   * an empty string when the thing has no remind time. For example, 90,061,000 ms gives 1 day
   * (86,400,000), which leaves 3,661,000 ms, and then 1 hour, 1 minute and 1 second.
   */
  private String formatCountdown(Thing thing) {
    if (thing.getNextRemindTime() != null) {
      StringBuilder countdown = new StringBuilder();

      long nextRemind = DateUtils.parseDate(thing.getNextRemindTime()).getTime();
      // abs makes past and future gaps read the same; the caller's label tells which one it is.
      long diffMillis = Math.abs(System.currentTimeMillis() - nextRemind);

      // Each unit is divided out and subtracted before the next one, which keeps hours within 0–23
      // and minutes and seconds within 0–59.
      long diffDays = diffMillis / (60 * 60 * 24 * 1000);
      diffMillis -= diffDays * 24 * 60 * 60 * 1000;

      long diffHours = diffMillis / (60 * 60 * 1000);
      diffMillis -= diffHours * 60 * 60 * 1000;

      long diffMin = diffMillis / (60 * 1000);
      diffMillis -= diffMin * 60 * 1000;

      long diffSec = diffMillis / 1000;

      // Days are padded to their own digit count, so only one-digit counts change: 7 shows as 07,
      // and 123 stays 123. Counts longer than five digits reach the last branch and print in full.
      if (String.valueOf(diffDays).length() == 5) {
        countdown.append(String.format("%05d ", diffDays));
        countdown.append(getString(R.string.day_short));
      } else if (String.valueOf(diffDays).length() == 4) {
        countdown.append(String.format("%04d ", diffDays));
        countdown.append(getString(R.string.day_short));
      } else if (String.valueOf(diffDays).length() == 3) {
        countdown.append(String.format("%03d ", diffDays));
        countdown.append(getString(R.string.day_short));
      } else if (String.valueOf(diffDays).length() == 2) {
        countdown.append(String.format("%02d ", diffDays));
        countdown.append(getString(R.string.day_short));
      } else {
        countdown.append(String.format("%02d ", diffDays));
        countdown.append(getString(R.string.day_short));
      }

      // Hours, minutes and seconds always take two digits, each followed by its short unit string.
      countdown.append(String.format(" %02d ", diffHours))
          .append(getString(R.string.hour_short))
          .append(String.format(" %02d ", diffMin))
          .append(getString(R.string.minute_short))
          .append(String.format(" %02d ", diffSec))
          .append(getString(R.string.second_short));

      return countdown.toString();
    }

    return "";
  }

  /**
   * For the WEEK and MONTH tabs, keeps only things whose next remind time falls in the current
   * week or month. Other tab types use the activity's list as it is. The filtered tabs get a new
   * list that holds the same Thing objects.
   */
  private void filterThings() {
    things = mainActivity.getThings();
    List<Thing> thingList = new ArrayList<>();
    if (tabType.equals("WEEK")) {
      for (Thing thing : things) {
        if (DateUtils.isThisWeek(DateUtils.parseDate(thing.getNextRemindTime()))) {
          thingList.add(thing);
        }
      }
      things = thingList;
    } else if (tabType.equals("MONTH")) {
      for (Thing thing : things) {
        if (DateUtils.isThisMonth(DateUtils.parseDate(thing.getNextRemindTime()))) {
          thingList.add(thing);
        }
      }
      things = thingList;
    }
  }
  //</editor-fold>
  //endregion

  @Override
  public void onDetach() {
    super.onDetach();
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // The tab type must be read before initFragment, whose filterThings compares it.
    tabType = requireArguments().getString("tab_type");
    initFragment();
  }

  @Override
  public View onCreateView(LayoutInflater inflater,
                           ViewGroup container, Bundle savedInstanceState) {
    // Kept in a field because bindViews looks up the list in it later, from onActivityCreated.
    rootView = inflater.inflate(R.layout.fragment_things, container, false);
    return rootView;
  }

  @Override
  public void onDestroyView() {
    // Removes the listeners, adapter and animator and then drops the references, so the fragment
    // holds nothing from the destroyed view tree. The check covers a view that was never bound.
    if (this.recyclerView != null) {
      this.recyclerView.setItemAnimator(null);
      this.recyclerView.removeOnScrollListener(this.scrollListener);
      this.recyclerView.removeOnItemTouchListener(this.dragDropTouchListener);
      this.recyclerView.setAdapter(null);
      this.recyclerView = null;
    }
    this.scrollListener = null;
    this.dragDropTouchListener = null;
    this.layoutManager = null;
    super.onDestroyView();
  }
}
