/*
 * Reads the tapped festival from the fragment's list and asks for confirmation in a dialog. Only
 * the positive button goes on to addToThings; cancelling or dismissing the dialog changes nothing.
 */
package app.things;

import android.content.Intent;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

import app.data.ThingDao;
import bos.consoar.countdown.R;
import bos.consoar.countdown.model.Thing;
import listener.ItemClickListener;

/**
 * A tap on a festival asks whether to take it into the user's own things, and on yes saves a copy
 * with the next thing id and order, then refreshes the main screen and the widgets.
 */
class FestivalItemClickListener implements ItemClickListener {

    private final FestivalFragment fragment;

    FestivalItemClickListener(FestivalFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(View view, int position) {
        // The position indexes fragment.things directly, so the adapter's rows must follow that
        // list's order. The variable is final so the dialog callback can use it.
        final Thing festival = fragment.things.get(position);
        new MaterialDialog.Builder(fragment.requireActivity())
                .title(festival.getThingName())
                .content(R.string.festival_add_confirm)
                .positiveText(R.string.ok)
                .negativeText(R.string.cancel)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        addToThings(festival);
                    }
                })
                .show();
    }

    private void addToThings(Thing festival) {
        // The new id is one past the largest stored thingId, or 1 when ThingDao.getAll() is empty;
        // for example, ids 3, 7 and 5 give 8.
        int maxId = 0;
        for (Thing thing : ThingDao.getAll()) {
            maxId = Math.max(maxId, thing.getThingId());
        }
        Thing thing = new Thing();
        thing.setThingId(maxId + 1);
        // The order reuses the new id rather than the largest stored order.
        thing.setOrder(maxId + 1);
        // Only the name, the two times, the calendar type and the other JSON are copied; detail
        // and id stay unset.
        thing.setThingName(festival.getThingName());
        thing.setCreateTime(festival.getCreateTime());
        thing.setNextRemindTime(festival.getNextRemindTime());
        thing.setCalendarType(festival.getCalendarType());
        thing.setOther(festival.getOther());
        ThingDao.insert(thing);
        // These are sent after the insert, so receivers that read the database see the new thing.
        fragment.requireContext().sendBroadcast(new Intent("bos.consoar.countdown.MAINACTIVITY_UI_REFRESHED"));
        fragment.requireContext().sendBroadcast(new Intent("bos.consoar.countdown.WIDGET_REFRESHED"));
    }
}
