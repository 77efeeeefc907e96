/*
 * Stand-in for the TimePickerDialog of a materialdatetimepicker fork, which no registry serves.
 * Written from this app's callers (NewThingActivity, ThingListFragment): a framework dialog
 * fragment, shown with getFragmentManager(), holding a RadialPickerLayout (a framework
 * TimePicker); OK hands back the picked hour of day and minute.
 */
package com.wdullaer.materialdatetimepicker.time;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

public class TimePickerDialog extends DialogFragment {

    public interface OnTimeSetListener {

        void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute);
    }

    private static final String KEY_HOUR = "hour";
    private static final String KEY_MINUTE = "minute";
    private static final String KEY_24_HOUR = "is_24_hour";
    private static final String KEY_DARK = "theme_dark";

    private OnTimeSetListener listener;

    public static TimePickerDialog newInstance(OnTimeSetListener listener, int hourOfDay, int minute,
                                               boolean is24HourMode) {
        TimePickerDialog dialog = new TimePickerDialog();
        dialog.listener = listener;
        Bundle args = new Bundle();
        args.putInt(KEY_HOUR, hourOfDay);
        args.putInt(KEY_MINUTE, minute);
        args.putBoolean(KEY_24_HOUR, is24HourMode);
        dialog.setArguments(args);
        return dialog;
    }

    /** Dark or light dialog; call before show. */
    public void setThemeDark(boolean dark) {
        getArguments().putBoolean(KEY_DARK, dark);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        int theme = args.getBoolean(KEY_DARK)
                ? android.R.style.Theme_DeviceDefault_Dialog_Alert
                : android.R.style.Theme_DeviceDefault_Light_Dialog_Alert;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), theme);
        final RadialPickerLayout picker = new RadialPickerLayout(builder.getContext());
        picker.setIs24HourView(args.getBoolean(KEY_24_HOUR));
        picker.setHour(args.getInt(KEY_HOUR));
        picker.setMinute(args.getInt(KEY_MINUTE));
        return builder
                .setView(picker)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Listeners are not kept when the system recreates the fragment.
                        if (listener != null) {
                            listener.onTimeSet(picker, picker.getHour(), picker.getMinute());
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
