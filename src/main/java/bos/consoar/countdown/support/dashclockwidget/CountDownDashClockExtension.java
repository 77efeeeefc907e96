/*
 * Publishes one countdown entry to the DashClock host. onUpdateData picks the thing whose id the
 * settings activity saved; with no saved id it takes the first pinned thing, or else the first one
 * ThingDao.getAll returns. For a repeating thing it first moves the next remind time forward and
 * stores it. It then builds a "days left" or "days past" text and a click intent that opens
 * MainActivity with the thing id. onInitialize asks the host to refresh whenever the screen turns
 * on.
 */
package bos.consoar.countdown.support.dashclockwidget;

import android.content.Intent;
import android.os.Bundle;

import bos.consoar.countdown.R;
import bos.consoar.countdown.model.Thing;
import bos.consoar.countdown.model.ThingOtherProperty;
import bos.consoar.countdown.ui.MainActivity;

import com.google.android.apps.dashclock.api.DashClockExtension;
import com.google.android.apps.dashclock.api.ExtensionData;

import java.util.List;

import app.data.ThingDao;

import com.google.gson.Gson;

import app.util.DateUtils;

import prefs.WidgetSettingStore;

public class CountDownDashClockExtension extends DashClockExtension {


    @Override
    protected void onInitialize(boolean isReconnect) {
        super.onInitialize(isReconnect);

        // Makes the host call onUpdateData each time the screen turns on, so the day count moves
        // forward without an explicit refresh.
        setUpdateWhenScreenOn(true);

    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onRebind(Intent intent) {

    }


    @Override
    protected void onUpdateData(int reason) {
        Gson parser = new Gson();

        WidgetSettingStore widgetSettings = new WidgetSettingStore(getApplicationContext());
        String thingId = widgetSettings.getThingId();


        Thing thing = null;
        if (thingId == null) {//如果配置文件中没有从config设置中配置thingId，先尝试获取置顶的，没有置顶取第一个

            List<Thing> allThings = ThingDao.getAll();
            // With no things stored, the method returns without publishing anything.
            if(allThings.size() <= 0){
                return;
            }

            //判断是否有置顶thing
            for(Thing current : allThings){
                // Every thing's JSON extras are parsed so isStick can be read. The thing == null
                // check keeps only the first pinned thing in list order.
                current.otherProperty = parser.fromJson(current.getOther(), ThingOtherProperty.class);
                if(current.otherProperty.isStick() && thing == null) thing = current;
            }

            // The list is known to be non-empty here because of the earlier return, so this just
            // falls back to the first element.
            if(thing == null && allThings.size() > 0){
                thing = allThings.get(0);
            }

            if(thing != null){
                thingId = String.valueOf(thing.getThingId());
            }


        } else {
            // A saved id whose thing no longer exists gives null here, which leads to the "thing
            // deleted" status below.
            thing = ThingDao.findByThingId(thingId);
        }


        if(thing != null){
            // otherProperty must be set before getRepeatMode is read below.
            thing.otherProperty = parser.fromJson(thing.getOther(),ThingOtherProperty.class);
        }
        else {
            publishUpdate(new ExtensionData()
                    .visible(true)
                    .icon(R.drawable.ic_event_note_grey600_36dp)
                    .status(getString(R.string.thing_deleted)));
            return;
        }


        // A repeat mode above 0 means the stored next remind time is recomputed and saved, so the
        // count refers to the coming occurrence.
        if(thing.otherProperty.getRepeatMode() > 0){
            thing.setNextRemindTime(DateUtils.computeNextRemindTime(thing));

            ThingDao.update(thing);
        }

        // The absolute value makes a past date show a positive count, paired with the day_past
        // label.
        long cnt = Math.abs(DateUtils.daysUntil(DateUtils.parseDate(thing.getNextRemindTime())));
        String numText = getString(R.string.day_left);
        if(DateUtils.parseDate(thing.getNextRemindTime()).getTime() < System.currentTimeMillis()) {
            numText = getString(R.string.day_past);
            String a=thing.getNextRemindTime();
            // The last 13 characters of both formatted times are cut off before comparing. When
            // what remains matches, the past time keeps the day_left label.
            a=a.substring(0,a.length()-13);
            String b=DateUtils.toRemindTime(System.currentTimeMillis());
            b=b.substring(0,b.length()-13);
            if(a.equals(b)){
                numText = getString(R.string.day_left);
            }
        }

        // Counts of 99999 or more are shown as 99999.
        if(cnt < 99999L)
            numText += " " + String.valueOf(cnt) +" " + getString(R.string.count_day);
        else
            numText += " 99999 " + getString(R.string.count_day);


        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        Bundle mBundle = new Bundle();
        // thingId must parse as an int. On the no-saved-id path it was filled from
        // thing.getThingId above.
        mBundle.putInt("bos.consoar.countdown.BUNDLE_THING_ID", Integer.parseInt(thingId));
        intent.putExtras(mBundle);

        publishUpdate(new ExtensionData()
                .visible(true)
                .icon(R.drawable.ic_event_note_grey600_36dp)
                .status(thing.getThingName())
                .expandedTitle(thing.getThingName())
                .expandedBody(numText)
                .clickIntent(intent));
    }

}
