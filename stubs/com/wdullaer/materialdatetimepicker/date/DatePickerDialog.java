/*
 * Stand-in for the lunar-capable DatePickerDialog of a materialdatetimepicker fork, which no
 * registry serves (the served releases have no lunar callback). Written from this app's callers
 * (NewThingActivity, ThingListFragment): a framework dialog fragment, shown with
 * getFragmentManager(), holding a DatePicker and, when lunar dates are enabled, a "农历" check box;
 * OK hands the picked numbers back with the month 0-based, as lunar numbers when the box is ticked.
 */
package com.wdullaer.materialdatetimepicker.date;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import java.util.Calendar;

import lunar.LunarCalendarUtils;
import lunar.LunarDate;

public class DatePickerDialog extends DialogFragment {

    public interface OnDateSetListener {

        /** Called on OK when the dialog offers solar dates only. */
        void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth);

        /** Called on OK when the dialog offers the lunar choice; the numbers are lunar if isLunar. */
        void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth, boolean isLunar);
    }

    private static final String KEY_YEAR = "year";
    private static final String KEY_MONTH = "month";
    private static final String KEY_DAY = "day";
    private static final String KEY_LUNAR_ENABLED = "lunar_enabled";
    private static final String KEY_LUNAR = "lunar";

    private OnDateSetListener listener;

    public static DatePickerDialog newInstance(OnDateSetListener listener, int year, int monthOfYear,
                                               int dayOfMonth, boolean lunarEnabled) {
        return newInstance(listener, year, monthOfYear, dayOfMonth, lunarEnabled, false);
    }

    /**
     * @param monthOfYear  0-based
     * @param lunarEnabled whether the user may choose between solar and lunar dates
     * @param isLunar      whether the choice starts on lunar; the given numbers are solar even then
     */
    public static DatePickerDialog newInstance(OnDateSetListener listener, int year, int monthOfYear,
                                               int dayOfMonth, boolean lunarEnabled, boolean isLunar) {
        DatePickerDialog dialog = new DatePickerDialog();
        dialog.listener = listener;
        Bundle args = new Bundle();
        args.putInt(KEY_YEAR, year);
        args.putInt(KEY_MONTH, monthOfYear);
        args.putInt(KEY_DAY, dayOfMonth);
        args.putBoolean(KEY_LUNAR_ENABLED, lunarEnabled);
        args.putBoolean(KEY_LUNAR, isLunar);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        final boolean lunarEnabled = args.getBoolean(KEY_LUNAR_ENABLED);
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        final DatePicker datePicker = new DatePicker(getActivity());
        datePicker.updateDate(args.getInt(KEY_YEAR), args.getInt(KEY_MONTH), args.getInt(KEY_DAY));
        if (lunarEnabled && args.getBoolean(KEY_LUNAR)) {
            // Callers pass a solar day; starting on lunar shows that day's lunar numbers.
            Calendar solar = Calendar.getInstance();
            solar.set(args.getInt(KEY_YEAR), args.getInt(KEY_MONTH), args.getInt(KEY_DAY));
            LunarDate lunar = LunarCalendarUtils.solarToLunar(solar);
            datePicker.updateDate(lunar.year, lunar.month - 1, lunar.day);
        }
        layout.addView(datePicker);
        final CheckBox lunarBox = new CheckBox(getActivity());
        lunarBox.setText("农历");
        lunarBox.setChecked(lunarEnabled && args.getBoolean(KEY_LUNAR));
        if (lunarEnabled) {
            layout.addView(lunarBox);
        }
        return new AlertDialog.Builder(getActivity())
                .setView(layout)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Listeners are not kept when the system recreates the fragment.
                        if (listener == null) {
                            return;
                        }
                        if (lunarEnabled) {
                            listener.onDateSet(DatePickerDialog.this, datePicker.getYear(),
                                    datePicker.getMonth(), datePicker.getDayOfMonth(), lunarBox.isChecked());
                        } else {
                            listener.onDateSet(DatePickerDialog.this, datePicker.getYear(),
                                    datePicker.getMonth(), datePicker.getDayOfMonth());
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
