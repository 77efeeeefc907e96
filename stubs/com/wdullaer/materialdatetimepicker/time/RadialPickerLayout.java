/*
 * Stand-in for the RadialPickerLayout of a materialdatetimepicker fork, which no registry serves.
 * Written from this app's callers (NewThingActivity, ThingListFragment), which only receive it in
 * TimePickerDialog.OnTimeSetListener: the view of the time dialog that holds the chosen time,
 * here the framework TimePicker.
 */
package com.wdullaer.materialdatetimepicker.time;

import android.content.Context;
import android.widget.TimePicker;

public class RadialPickerLayout extends TimePicker {

    public RadialPickerLayout(Context context) {
        super(context);
    }
}
