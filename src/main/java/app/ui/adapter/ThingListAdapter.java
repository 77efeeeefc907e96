/*
 * Shows a list of Thing objects as RecyclerView cards with a countdown toward each item's next
 * remind time. The constructor reads the display mode once, while the count unit, count mode and
 * hour switch are re-read from AppSettings on every bind. onCreateViewHolder gives each holder the
 * click listeners set at that moment, so the setters must run before rows are created. swapItems
 * reorders the shared list in place and records a position that onBindViewHolder draws invisible,
 * which supports drag-style moves.
 */
package app.ui.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import bos.consoar.countdown.AppApplication;
import bos.consoar.countdown.R;
import bos.consoar.countdown.model.Thing;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import app.font.FontUtils;
import listener.ItemClickListener;
import listener.ItemPressListener;
import settings.AppSettings;

import app.util.DateUtils;
import app.util.LocaleUtil;

/**
 * 列表适配器
 */
public class ThingListAdapter extends RecyclerView.Adapter<ThingListAdapter.ThingViewHolder> {

    /**
     * Kept by reference, so swapItems rearranges the caller's own list.
     */
    private final List<Thing> things;
    private final Context context;
    private ItemClickListener itemClickListener;
    private ItemPressListener itemLongClickListener;
    private final AppSettings settings;
    /**
     * -1 means no row is hidden; swapItems sets it to the latest target position.
     */
    private int hiddenPosition = -1;
    /**
     * 1 draws colored text on a transparent band and 2 draws white text on a colored band; any
     * other value leaves whatever colors a recycled view last had.
     */
    private int displayMode = 1;

    /**
     * Constructor
     *
     * @param context
     * @param things
     */
    public ThingListAdapter(Context context, List<Thing> things) {
        this.context = context;
        this.things = things;

        // Uses the application context, so the settings object does not hold on to the passed-in
        // context.
        settings = new AppSettings(context.getApplicationContext());
        // Read only here, so a later change to the display mode takes effect only with a new
        // adapter; a non-numeric setting throws NumberFormatException.
        displayMode = Integer.parseInt(settings.getDisplayMode());
    }

    /**
     * Holders copy the listener when they are created, so calling this after rows exist does not
     * reach those rows.
     */
    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Like the click listener, this is copied into each holder at creation time, so set it before
     * the list is shown.
     */
    public void setItemLongClickListener(ItemPressListener itemLongClickListener) {
        this.itemLongClickListener = itemLongClickListener;
    }

    /**
     * Caches the row's views and forwards taps on the card to the listeners it was built with.
     */
    public static class ThingViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        public TextView thingIdView;
        public TextView thingNameView;
        public TextView countView;
        public TextView countLabelView;
        public TextView remindTimeView;
        public TextView detailView;
        public TextView typeLabelView;
        public LinearLayout countLayout;

        private final CardView cardView;
        private final ItemClickListener itemClickListener;
        private final ItemPressListener itemLongClickListener;

        /**
         * Constructor
         *
         * @param itemView
         */
        public ThingViewHolder(View itemView, ItemClickListener itemClickListener, ItemPressListener itemLongClickListener) {
            super(itemView);
            thingIdView = (TextView) itemView.findViewById(R.id.thing_id);
            thingNameView = (TextView) itemView.findViewById(R.id.thing_name);
            remindTimeView = (TextView) itemView.findViewById(R.id.thing_nextRemindTime);
            detailView = (TextView) itemView.findViewById(R.id.thing_detail);
            countView = (TextView) itemView.findViewById(R.id.count_time);
            countLabelView = (TextView) itemView.findViewById(R.id.count_time_label);
            typeLabelView = (TextView) itemView.findViewById(R.id.count_type_label);
            countLayout = (LinearLayout) itemView.findViewById(R.id.count_time_layout);

            // The listeners sit on the inner card with id content, so only taps on the card itself
            // are reported.
            cardView = (CardView) itemView.findViewById(R.id.content);
            this.itemClickListener = itemClickListener;
            this.itemLongClickListener = itemLongClickListener;
            cardView.setOnClickListener(this);
            cardView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while a change is
                // pending, and that value is passed on unchanged.
                itemClickListener.onItemClick(v, getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (itemLongClickListener != null) {
                itemLongClickListener.onItemPress(v, getAdapterPosition());
            }
            // Returns true even when no listener is set, which consumes the long press so no
            // ordinary click follows it.
            return true;
        }
    }

    /**
     * No notify call is made here, so the list on screen only reflects the swap once the caller
     * notifies the adapter.
     */
    public void swapItems(int fromPosition, int toPosition) {
        // Set before the range check, so swapItems(x, -1) swaps nothing and simply clears the
        // hidden row.
        hiddenPosition = toPosition;
        if (toPosition >= 0) {
            Collections.swap(things, fromPosition, toPosition);
        }
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return things == null ? 0 : things.size();
    }

    /**
     * Call back method to bind data to view
     *
     * @param viewHolder
     * @param position
     */
    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void onBindViewHolder(final ThingViewHolder viewHolder, final int position) {
        // Visibility is set in both branches because holders are reused; a view hidden for one
        // position would otherwise stay hidden at another.
        if (position == hiddenPosition) {
            viewHolder.itemView.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.itemView.setVisibility(View.VISIBLE);
        }
        Thing thing = things.get(position);

        viewHolder.thingIdView.setText(String.valueOf(thing.getThingId()));
        // The typeface is fetched on every bind, so the count text always uses the same font
        // whatever view is recycled.
        viewHolder.countView.setTypeface(FontUtils.getTypeface(context.getApplicationContext(), "Roboto-Medium.ttf"));

        // Set color
        if (displayMode == 1) {
            viewHolder.typeLabelView.setTextColor(thing.otherProperty.getColor());
            viewHolder.countView.setTextColor(thing.otherProperty.getColor());
            viewHolder.countLabelView.setTextColor(thing.otherProperty.getColor());
            // Clearing the band in mode 1 removes a color left behind by a mode-2 binding.
            viewHolder.countLayout.setBackgroundColor(context.getResources().getColor(R.color.transparent));

        } else if (displayMode == 2) {
            viewHolder.typeLabelView.setTextColor(Color.WHITE);
            viewHolder.countView.setTextColor(Color.WHITE);
            viewHolder.countLabelView.setTextColor(Color.WHITE);
            viewHolder.countLayout.setBackgroundColor(thing.otherProperty.getColor());
        }

        // Set the count time text size
        if (settings.getCountUnit().equals("1")) {
            // Unit "1" shows a whole-day number in large text with its label, while unit "2" shows
            // a formatted duration in smaller text with the label hidden.
            viewHolder.countView.setTextSize(24);
            viewHolder.countLabelView.setVisibility(View.VISIBLE);
        } else if (settings.getCountUnit().equals("2")) {
            viewHolder.countView.setTextSize(15);
            viewHolder.countLabelView.setVisibility(View.GONE);
        }
        viewHolder.thingNameView.setText(thing.getThingName());
        // A calendar type of 1 is passed to formatDate as true, and every other type as false.
        viewHolder.remindTimeView.setText(DateUtils.formatDate(context.getApplicationContext(),
                DateUtils.parseDate(thing.getNextRemindTime()), thing.getCalendarType() == 1 ? true : false));
        viewHolder.detailView.setText(thing.getDetail());

        // Count day
        long countTime = 0;
        // Mode "1" uses daysUntil and mode "2" uses calendarDaysUntil; any other mode leaves the
        // count at 0.
        if (settings.getCountMode().equals("1")) {
            countTime = DateUtils.daysUntil(DateUtils.parseDate(thing.getNextRemindTime()));
        } else if (settings.getCountMode().equals("2")) {
            countTime = DateUtils.calendarDaysUntil(DateUtils.parseDate(thing.getNextRemindTime()));
        }
        // Past events get a positive number too, with the past or left label carrying the
        // direction.
        countTime = Math.abs(countTime);

        // Check whether the count day is past
        if (DateUtils.parseDate(thing.getNextRemindTime()).getTime() < System.currentTimeMillis()) {
            viewHolder.typeLabelView.setText(context.getString(R.string.day_past));
            // In calendar-day mode, a target that fell earlier on the same date is still labelled
            // as left rather than past.
            if (settings.getCountMode().equals("2")) {
                String targetDay = thing.getNextRemindTime();
                String nowDay = DateUtils.toRemindTime(System.currentTimeMillis());
                // Compare only the date part, without the trailing 13 characters
                if (targetDay.substring(0, targetDay.length() - 13)
                        .equals(nowDay.substring(0, nowDay.length() - 13))) {
                    viewHolder.typeLabelView.setText(context.getString(R.string.day_left));
                }
            }
        } else {
            viewHolder.typeLabelView.setText(context.getString(R.string.day_left));
        }

        // Get the target count rule
        if (settings.getCountUnit().equals("1")) {// Normal rule
            // Set the label text
            if (!LocaleUtil.isChinese(AppApplication.getAppContext())) {
                viewHolder.countLabelView.setText("D");
            } else {
                viewHolder.countLabelView.setText(AppApplication.getAppContext().getString(R.string.count_day));
            }

            // Set the count time text
            if (countTime < 99999L) {
                viewHolder.countView.setText(String.valueOf(countTime));
            } else {
                viewHolder.countView.setText("99999");
            }
        } else if (settings.getCountUnit().equals("2")) {
            // The formatted span from now to the target replaces the day number, which was written
            // only for unit "1".
            String countNumber = DateUtils.formatDuration(new Date(), DateUtils.parseDate(thing.getNextRemindTime()));
            viewHolder.countView.setText(countNumber);
        }

        // Check whether there is less than a day
        if (settings.isAutoSwitchHours() && countTime <= 0) {
            // The label is shown again because unit "2" hid it above.
            viewHolder.countLabelView.setVisibility(View.VISIBLE);

            long hourCount = DateUtils.hoursUntil(DateUtils.parseDate(thing.getNextRemindTime()));
            // Any negative hour count becomes positive, so 5 hours past shows "5" with the past
            // label.
            hourCount = Math.abs(hourCount);
            viewHolder.countView.setText(String.valueOf(hourCount));

            // Get the language of system
            if (!LocaleUtil.isChinese(AppApplication.getAppContext())) {
                viewHolder.countLabelView.setText("H");
            } else {
                viewHolder.countLabelView.setText(AppApplication.getAppContext().getString(R.string.hour));
            }
            // This check overrides the same-day "left" label set for calendar-day mode, so a
            // target that passed earlier today reads as past when hours are shown.
            if (DateUtils.parseDate(thing.getNextRemindTime()).getTime() < System.currentTimeMillis()) {
                viewHolder.typeLabelView.setText(context.getString(R.string.day_past));
            } else {
                viewHolder.typeLabelView.setText(context.getString(R.string.day_left));
            }
        }
    }

    /**
     * Method triggered while initiating a viewHolder
     *
     * @param parent
     * @param viewType
     * @return
     */
    @Override
    public ThingViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so the layout parameters come from it.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item, parent, false);
        // The holder keeps the listeners the adapter has right now.
        ThingViewHolder holder = new ThingViewHolder(v, itemClickListener, itemLongClickListener);
        return holder;
    }

    /**
     * Defers to the default handling.
     *
     * @param holder
     */
    @Override
    public void onViewRecycled(ThingViewHolder holder) {
        // Nothing is reset here; onBindViewHolder sets each view's state again when the holder is
        // reused.
        super.onViewRecycled(holder);
    }
}
