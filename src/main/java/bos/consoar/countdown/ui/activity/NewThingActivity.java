/*
 * Builds the form for creating a new countdown item and saves it as a Thing through ThingDao.
 * onCreate sets up the entry animation first, then calls initData before bindViews. bindViews
 * needs the calendar and the highlight color that initData creates, and setClickListeners comes
 * last. The shared calendar field collects the date and time from the picker callbacks, while
 * repeatMode and color collect the other choices. The save handler reads all of these, takes the
 * next id from the application-wide counter, stores the extra options as JSON inside the Thing,
 * then broadcasts two refresh intents and closes.
 */
package bos.consoar.countdown.ui.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bos.consoar.countdown.AppApplication;
import bos.consoar.countdown.R;
import bos.consoar.countdown.model.Thing;
import bos.consoar.countdown.model.ThingOtherProperty;
import bos.consoar.countdown.support.dashclockpicker.ColorPickerDialogDash;
import bos.consoar.countdown.support.transition.RevealTransition;
import bos.consoar.countdown.support.view.CircularButton;
import bos.consoar.countdown.support.view.FlatButton;
import bos.consoar.countdown.support.view.RevealBackgroundView;
import bos.consoar.countdown.ui.base.BaseActivity;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import app.data.ThingDao;

import java.text.DecimalFormat;
import java.util.Calendar;

import com.google.gson.Gson;

import lunar.LunarCalendarUtils;
import lunar.LunarDate;

import palette.ColorPalette;

import app.util.VersionUtils;
import app.util.DateUtils;
import app.util.DensityUtil;
import app.util.KeyboardUtil;
import app.util.LocaleUtil;
import app.util.ToastUtil;

public class NewThingActivity extends BaseActivity implements RevealBackgroundView.OnStateChangeListener, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

    private RevealBackgroundView revealBackground;
    private RelativeLayout rootLayout;
    private EditText customEdit;
    private CircularButton saveButton;
    private CircularButton colorButton;
    private FlatButton dateButton;
    private FlatButton timeButton;
    private MaterialEditText nameEdit;
    private MaterialEditText descEdit;
    private Calendar calendar;
    private LinearLayout contentHeader;
    private TextView noneModeView, weekModeView, monthModeView, yearModeView;
    private TextView customLabel;
    /**
     * The chosen item color. It starts as the blue resource and changes when the color dialog
     * reports a pick.
     */
    private int color;
    /**
     * Text colors for the selected repeat option and for the others.
     */
    private int highlightColor, dimColor;
    /**
     * Palette colors offered by the color dialog. They are resolved from resource ids in initData
     * and the array stays empty until then.
     */
    private int[] colors = new int[0];
    /**
     * True until the name field first gains focus. The generated default name is then cleared
     * once, and later edits are kept.
     */
    private boolean clearNameOnFocus;
    /**
     * Set from the WIDGET_OPEN_FLAG extra. It skips both reveal animations and makes initData
     * recompute the max id.
     */
    boolean widgetOpened;
    private CheckBox stickCheckBox;
    /**
     * True when the last date pick was lunar. It is saved as calendar type 1, otherwise 0.
     */
    private boolean lunarCalendar = false;
    // 0 none, 1 custom number of days, 2 weekly, 3 monthly, 4 yearly
    private int repeatMode = 0;

    /**
     * Finds the form views, fills the date, time and name fields with defaults and selects the
     * "none" repeat option. It reads the calendar and colors set by initData, so initData must run
     * first.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void bindViews() {
        revealBackground = (RevealBackgroundView) findViewById(R.id.revealBackground);
        rootLayout = (RelativeLayout) findViewById(R.id.rootRelativeLayout);
        saveButton = findViewById(R.id.save);
        colorButton = (CircularButton) findViewById(R.id.color_pick);
        dateButton = (FlatButton) findViewById(R.id.remindtime_ymd_flatbutton);
        timeButton = (FlatButton) findViewById(R.id.remindtime_hm_flatbutton);
        nameEdit = findViewById(R.id.name_edittext);
        descEdit = findViewById(R.id.desc_edittext);
        contentHeader = (LinearLayout) findViewById(R.id.content_header);
        noneModeView = (TextView) findViewById(R.id.repeat_mode_none);
        weekModeView = (TextView) findViewById(R.id.repeat_mode_one_week);
        monthModeView = (TextView) findViewById(R.id.repeat_mode_one_month);
        yearModeView = (TextView) findViewById(R.id.repeat_mode_one_year);
        customEdit = (EditText) findViewById(R.id.repeat_mode_custom);
        customLabel = (TextView) findViewById(R.id.repeat_mode_custom_label);
        stickCheckBox = findViewById(R.id.thing_stick);
        if (VersionUtils.isLollipop()) {
            contentHeader.setElevation(DensityUtil.dp2px(getApplicationContext(), 4.0F));
        }
        // Calendar.MONTH is zero-based, so March (2) is shown as 3.
        int month = calendar.get(Calendar.MONTH) + 1;
        String showResult;
        if (LocaleUtil.isChinese(getApplicationContext()))
            showResult = calendar.get(Calendar.YEAR) + getString(R.string.year)
                    + month + getString(R.string.month)
                    + calendar.get(Calendar.DAY_OF_MONTH) + getString(R.string.day);
        else
            showResult = calendar.get(Calendar.DAY_OF_MONTH) + "/" + month + "/" + calendar.get(Calendar.YEAR);

        dateButton.setText(showResult + "(" + getString(R.string.click_edit) + ")");
        // The default reminder is midnight of the current day. Seconds were already zeroed in
        // initData, so the stored time carries no leftover seconds.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Minutes are padded to two digits, so a time of 0:00 is shown with "00" minutes in either
        // locale.
        if (LocaleUtil.isChinese(getApplicationContext()))
            showResult = calendar.get(Calendar.HOUR_OF_DAY) + getString(R.string.hour)
                    + new DecimalFormat("00").format(calendar.get(Calendar.MINUTE)) + getString(R.string.minute);
        else
            showResult = String.valueOf(calendar.get(Calendar.HOUR_OF_DAY)) + ":" + new DecimalFormat("00").format(calendar.get(Calendar.MINUTE));
        timeButton.setText(showResult + "(" + getString(R.string.click_edit) + ")");
        // The default name uses the id the save would give. If the stored max id is 7, the name
        // ends in 8.
        int thingId = AppApplication.getInstance().getMaxThingId() + 1;
        if (LocaleUtil.isChinese(getApplicationContext())) {
            nameEdit.setText("事件" + thingId);
        } else {
            nameEdit.setText("Event" + thingId);
        }
        // The clearing happens only on the first focus, because the listener resets the flag after
        // emptying the field.
        nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && clearNameOnFocus) {
                    nameEdit.setText("");
                    clearNameOnFocus = false;
                }
            }
        });
        // Starts with no repeat. This relies on highlightColor already being set by initData.
        repeatMode = 0;
        noneModeView.setTextColor(highlightColor);
    }

    /**
     * Dims every repeat option, including the custom label and field, so each handler can then
     * highlight only its own choice.
     */
    private void resetRepeatColors() {
        noneModeView.setTextColor(dimColor);
        weekModeView.setTextColor(dimColor);
        monthModeView.setTextColor(dimColor);
        yearModeView.setTextColor(dimColor);
        customLabel.setTextColor(dimColor);
        customEdit.setTextColor(dimColor);
    }

    /**
     * Wires the pickers, the repeat options, the color dialog and the save button. All of them
     * read or write the shared fields calendar, repeatMode and color.
     */
    private void setClickListeners() {
        dateButton.setOnClickListener(new View.OnClickListener() {
                                          @Override
                                          public void onClick(View v) {
                                              // Opens on the calendar's current date. The picked
                                              // value comes back through onDateSet.
                                              DatePickerDialog mDatePickerDialog = DatePickerDialog.newInstance(NewThingActivity.this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), true);
                                              mDatePickerDialog.show(getFragmentManager(), "Datepickerdialog");
                                          }
                                      }

        );
        timeButton.setOnClickListener(new View.OnClickListener() {
                                          @Override
                                          public void onClick(View v) {
                                              // Opens in 24-hour mode on the calendar's current
                                              // hour and minute. The result comes back through
                                              // onTimeSet.
                                              TimePickerDialog dialog = TimePickerDialog.newInstance(NewThingActivity.this, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
                                              dialog.setThemeDark(false);
                                              dialog.show(getFragmentManager(), "Timepickerdialog");
                                          }
                                      }
        );

        // Each fixed option sets its code, dims the rest, takes focus from the custom field and
        // hides the keyboard. Clearing focus lets a later tap on the custom field gain focus
        // again, so its listener can reselect mode 1.
        noneModeView.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                repeatMode = 0;
                                                resetRepeatColors();
                                                customEdit.clearFocus();
                                                KeyboardUtil.hideKeyboard(NewThingActivity.this);
                                                noneModeView.setTextColor(highlightColor);
                                            }
                                        }
        );
        weekModeView.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                repeatMode = 2;
                                                resetRepeatColors();
                                                customEdit.clearFocus();
                                                KeyboardUtil.hideKeyboard(NewThingActivity.this);
                                                weekModeView.setTextColor(highlightColor);
                                            }
                                        }
        );
        monthModeView.setOnClickListener(new View.OnClickListener() {
                                             @Override
                                             public void onClick(View v) {
                                                 repeatMode = 3;
                                                 resetRepeatColors();
                                                 customEdit.clearFocus();
                                                 KeyboardUtil.hideKeyboard(NewThingActivity.this);
                                                 monthModeView.setTextColor(highlightColor);
                                             }
                                         }
        );
        yearModeView.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                repeatMode = 4;
                                                resetRepeatColors();
                                                customEdit.clearFocus();
                                                KeyboardUtil.hideKeyboard(NewThingActivity.this);
                                                yearModeView.setTextColor(highlightColor);
                                            }
                                        }
        );
        // Custom mode is chosen by giving its field focus, not by a click. Losing focus changes
        // nothing, so only the fixed options switch away from it.
        customEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    repeatMode = 1;
                    resetRepeatColors();
                    customEdit.setTextColor(highlightColor);
                    customLabel.setTextColor(highlightColor);
                }
            }
        });
        // Builds and stores the Thing from the current form state. It then closes the screen
        // whatever the outcome of the insert.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onClick(View v) {
                Gson jsonParser = new Gson();
                Thing thing = new Thing();
                // The shared counter is raised before use. If it held 7, this item gets id 8 and
                // the counter stays at 8.
                int maxThingId = AppApplication.getInstance().getMaxThingId();
                AppApplication.getInstance().setMaxThingId(++maxThingId);
                thing.setThingId(AppApplication.getInstance().getMaxThingId());
                thing.setThingName(nameEdit.getText().toString());
                thing.setDetail(descEdit.getText().toString());
                thing.setCreateTime(DateUtils.toRemindTime(System.currentTimeMillis()));
                // Holds the solar day picked (a lunar pick already converted) plus the picked
                // hour and minute. Seconds and milliseconds are zero.
                thing.setNextRemindTime(DateUtils.toRemindTime(calendar.getTimeInMillis()));
                // The initial order value is the item's own id.
                thing.setOrder(thing.getThingId());
                thing.setCalendarType(lunarCalendar ? 1 : 0);
                thing.otherProperty = new ThingOtherProperty();
                thing.otherProperty.setColor(color);
                thing.otherProperty.setStick(stickCheckBox.isChecked());
                thing.otherProperty.setRepeatMode(repeatMode);
                // Records whether the picked date, after any lunar conversion, is the last day of
                // its month as judged by DateUtils.
                thing.otherProperty.setLastDayOfMonth(DateUtils.isLastDayOfMonth(calendar.getTime()));
                // The value is taken as days; for example, 1.5 becomes 1.5 × 86,400,000 =
                // 129,600,000 ms. Text that is no number, such as ".", saves as no repeat, like an
                // empty field.
                if (repeatMode == 1 && !TextUtils.isEmpty(customEdit.getText())) {
                    // the custom field holds a number of days
                    try {
                        double custom = Double.valueOf(customEdit.getText().toString()) * (24 * 3600 * 1000);
                        thing.otherProperty.setRepeatTimeMillis((long) (custom));
                    } catch (NumberFormatException e) {
                        repeatMode = 0;
                        thing.otherProperty.setRepeatMode(repeatMode);
                    }
                } else if (repeatMode == 1 && TextUtils.isEmpty(customEdit.getText())) {
                    repeatMode = 0;
                    thing.otherProperty.setRepeatMode(repeatMode);
                }
                // Serialized only after every otherProperty field is final, including any repeat
                // fallback above.
                String json = jsonParser.toJson(thing.otherProperty);
                thing.setOther(json);
                // A failed insert changes only the toast. The broadcasts and closing still happen.
                boolean inserted = ThingDao.insert(thing);
                if (inserted) {
                    ToastUtil.showToast(NewThingActivity.this, getString(R.string.save_success));
                } else {
                    ToastUtil.showErrorToast(NewThingActivity.this, getString(R.string.save_failed));
                }
                // Both broadcasts go out after the insert attempt, so a receiver that reloads sees
                // its result.
                sendBroadcast(new Intent("bos.consoar.countdown.MAINACTIVITY_UI_REFRESHED"));
                sendBroadcast(new Intent("bos.consoar.countdown.WIDGET_REFRESHED"));
                // Closing through finishAfterTransition plays the window's return transition when
                // onCreate set one.
                if (VersionUtils.isLollipop()) {
                    NewThingActivity.this.finishAfterTransition();
                } else {
                    NewThingActivity.this.finish();
                }
            }
        }

        );
        colorButton.setOnClickListener(new View.OnClickListener() {

                                           @Override
                                           public void onClick(final View view) {
                                               // The dialog is built from the palette resolved in
                                               // initData, with the current color marked.
                                               final ColorPickerDialogDash colorPickerDialog = ColorPickerDialogDash.createWithColors(R.string.app_name, colors, color, 3);
                                               colorPickerDialog.show(getFragmentManager(), "colorpick");
                                               colorPickerDialog.setListener(new ColorPickerDialogDash.ColorSelectionListener() {
                                                                    @Override
                                                                    public void onColorSelected(int color) {
                                                                        // The qualifier is needed because the parameter
                                                                        // named color hides the field.
                                                                        NewThingActivity.this.color = color;
                                                                        colorButton.setColor(color);
                                                                    }
                                                                }

                                               );

                                           }
                                       }

        );
    }

    /**
     * Used only below Lollipop when the screen was not opened from the widget. On a fresh start,
     * the reveal begins at the launcher's reveal_start_location just before the view first draws,
     * when its size is known. After a restore, it jumps straight to the finished frame.
     */
    private void setupRevealBackground(Bundle savedInstanceState) {
        revealBackground.setFillPaintColor(getResources().getColor(R.color.material_red));
        revealBackground.setOnStateChangeListener(this);
        if (savedInstanceState == null) {
            final int[] revealCenter = getIntent().getIntArrayExtra("reveal_start_location");
            revealBackground.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            // The listener removes itself first, so the animation starts once and
                            // not before every draw.
                            revealBackground.getViewTreeObserver().removeOnPreDrawListener(this);
                            revealBackground.startFromLocation(revealCenter);
                            return true;
                        }
                    }
            );
        } else {
            revealBackground.setToFinishedFrame();
        }
    }

    /**
     * Creates the shared calendar, resolves the palette and the working colors, and arms clearing
     * of the default name. It must run before bindViews.
     */
    private void initData() {
        clearNameOnFocus = true;
        calendar = Calendar.getInstance();
        // Seconds and milliseconds are cleared so the saved time is exact to the minute.
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        int[] colorsIds = ColorPalette.colorIds;
        colors = new int[colorsIds.length];
        for (int i = 0; i < colorsIds.length; i++) {
            colors[i] = getResources().getColor(colorsIds[i]);
        }
        color = getResources().getColor(R.color.material_blue);
        highlightColor = getResources().getColor(R.color.material_red);
        dimColor = getResources().getColor(R.color.material_caption_light);
        // opened from the widget: bring the stored max id in line with the saved things
        if (widgetOpened) {
            // Scans every saved item. For example, ids 3, 9 and 5 give 9, so the default name and
            // the next save use 10. With no items the counter becomes 0.
            int maxId = 0;
            for (Thing thing : ThingDao.getAll()) {
                maxId = Math.max(thing.getThingId(), maxId);
            }
            AppApplication.getInstance().setMaxThingId(maxId);
        }
    }

    /**
     * Writes the picked hour and minute into the shared calendar and keeps the chosen date. The
     * label is padded like the default, so 9 and 5 read 9:05 outside Chinese.
     */
    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
        DecimalFormat decimalFormat = new DecimalFormat("00");
        String minuteText = decimalFormat.format(minute);
        String showResult;
        if (LocaleUtil.isChinese(getApplicationContext()))
            showResult = hourOfDay + getString(R.string.hour) + minuteText + getString(R.string.minute);
        else
            showResult = hourOfDay + ":" + minuteText;
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        timeButton.setText(showResult);
        timeButton.setTextColor(Color.BLACK);
    }

    /**
     * When the reveal finishes, the form is shown and the reveal center moves to the save button.
     * getLocationOnScreen gives the top-left corner and half the width is added, so a 96 px button
     * at (600, 1200) gives (648, 1200).
     */
    @Override
    public void onStateChange(int state) {
        if (state == RevealBackgroundView.STATE_FINISHED) {
            rootLayout.setVisibility(View.VISIBLE);
            rootLayout.setAlpha(1);
            int[] locationXY = new int[2];
            saveButton.getLocationOnScreen(locationXY);
            locationXY[0] += saveButton.getWidth() / 2;
            revealBackground.setRevealCenter(locationXY);
        }
    }

    /**
     * Date picker callback. A lunar pick is stored as its solar day, which the label shows.
     */
    @Override
    public void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth, boolean isLunarCalendar) {
        this.lunarCalendar = isLunarCalendar;
        // The picked fields are written first. For a lunar pick they are overwritten below with
        // the converted solar day.
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, monthOfYear);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        // From here monthOfYear is 1-based, which matches the lunar date fields and the label. The
        // calendar above got the 0-based value.
        monthOfYear += 1;
        String showText = null;
        if (isLunarCalendar) {
            LunarDate sourceLunar = new LunarDate();
            sourceLunar.year = year;
            sourceLunar.month = monthOfYear;
            sourceLunar.day = dayOfMonth;
            LunarDate solar = LunarCalendarUtils.lunarToSolar(sourceLunar);
            // solar.month is 1-based, hence the minus one. This three-argument set leaves the
            // chosen hour and minute in place.
            calendar.set(solar.year, solar.month - 1, solar.day);
            showText = LunarCalendarUtils.formatDate(solar);
        } else {
            if (LocaleUtil.isChinese(getApplicationContext()))
                showText = year + getString(R.string.year)
                        + monthOfYear + getString(R.string.month)
                        + dayOfMonth + getString(R.string.day);
            else
                showText = dayOfMonth + "/" + monthOfYear + "/" + year;
        }
        dateButton.setText(showText);
        dateButton.setTextColor(Color.BLACK);
    }

    /**
     * Required by the listener interface and it ignores its input. Date handling lives in the
     * five-argument overload.
     */
    @Override
    public void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {

    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read first because the transition setup, initData and the visibility steps below all
        // branch on it.
        widgetOpened = getIntent().getBooleanExtra("WIDGET_OPEN_FLAG", false);
        // The reveal grows from the x and y in reveal_start_location. It is set on the window
        // before super.onCreate, ahead of the base class's setup.
        if (VersionUtils.isLollipop() && !widgetOpened) {
            int[] location = getIntent().getIntArrayExtra("reveal_start_location");
            RevealTransition mRevealTransition = new RevealTransition(location[0], location[1]);
            mRevealTransition.setDuration(500);
            mRevealTransition.addTarget(R.id.rootRelativeLayout);
            getWindow().setEnterTransition(mRevealTransition);
            getWindow().setReturnTransition(mRevealTransition);
        }
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (VersionUtils.isLollipop()) {
                    NewThingActivity.this.finishAfterTransition();
                } else {
                    NewThingActivity.this.finish();
                }
            }
        });
        // initData must precede bindViews, which reads the calendar and colors it creates.
        initData();
        bindViews();
        setClickListeners();
        // Below Lollipop the window animation is turned off and the custom reveal view plays
        // instead. That view shows the form from onStateChange.
        if (!VersionUtils.isLollipop() && !widgetOpened) {
            this.overridePendingTransition(0, 0);
            setupRevealBackground(savedInstanceState);
        }
        // Opened from the widget below Lollipop, no reveal runs. The form is made visible here
        // instead of waiting for onStateChange.
        if (widgetOpened && !VersionUtils.isLollipop()) {
            rootLayout.setVisibility(View.VISIBLE);
            rootLayout.setAlpha(1);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected int getTitleRes() {
        return R.string.app_name;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_new_thing;
    }

}
