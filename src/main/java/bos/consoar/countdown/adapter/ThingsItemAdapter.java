/*
 * Binds a list of Thing records to card rows in a RecyclerView, showing the id, name, formatted
 * remind time, detail and a countdown of days or hours to or since the next remind time. Display
 * choices come from DisplaySettings: the color mode is read once in the constructor, while the
 * count display mode is read again on every bind. moveItem reorders the shared list and records
 * the target position, and onBindViewHolder hides that row so the drop spot stays empty. Click and
 * long-click listeners are handed to each ViewHolder when it is created, and the holder reports
 * its adapter position back through them.
 */
package bos.consoar.countdown.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import bos.consoar.countdown.R;
import bos.consoar.countdown.model.Thing;
import bos.consoar.countdown.support.FontUtils;
import bos.consoar.countdown.support.settings.DisplaySettings;
import bos.consoar.countdown.support.util.TimeUtils;
import bos.consoar.countdown.support.listener.OnItemClickListener;
import bos.consoar.countdown.support.listener.OnItemLongClickListener;

import java.util.Collections;
import java.util.List;

/**
 * Items Adapter to display data in UI
 *
 */
public class ThingsItemAdapter extends
        RecyclerView.Adapter<ThingsItemAdapter.ViewHolder> {

    private Context context;
    /**
     * Adapter position of the row being dragged, which onBindViewHolder hides; -1 means none, and
     * only moveItem changes it.
     */
    private int draggedPosition = -1;
    /**
     * Backing list held by reference, so moveItem reorders the caller's list in place;
     * getItemCount treats null as empty.
     */
    private List<Thing> things;
    private DisplaySettings settings;

    private OnItemClickListener clickListener;
    private OnItemLongClickListener longClickListener;
    /**
     * Selects the coloring in onBindViewHolder (1 or 2); the initial 1 is replaced by the parsed
     * setting in the constructor.
     */
    private int colorMode = 1;

    public ThingsItemAdapter(Context context, List<Thing> things) {
        this.context = context;
        this.things = things;
        this.settings = new DisplaySettings(context.getApplicationContext());
        // Integer.parseInt throws NumberFormatException if the stored setting is not a decimal
        // integer string, and the value stays fixed for this adapter's life, so a changed setting
        // needs a new adapter.
        this.colorMode = Integer.parseInt(settings.getColorModeSetting());
    }

    /**
     * Only updates the list and the hidden position and sends no notify call, so the caller must
     * tell RecyclerView about the move. A negative toPosition still becomes draggedPosition but
     * skips the swap; Collections.swap throws IndexOutOfBoundsException for positions at or past
     * the list size.
     */
    public void moveItem(int fromPosition, int toPosition) {
        draggedPosition = toPosition;
        if (draggedPosition >= 0) {
            // Swap the item when it intersects its neighbor
            Collections.swap(things, fromPosition, toPosition);
        }
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        super.onViewRecycled(holder);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.recycler_item, parent, false);
        // The listeners current at this moment are captured, so holders created before
        // setClickListener or setLongClickListener keep the earlier values.
        return new ViewHolder(v, clickListener, longClickListener);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Hide the item being dragged so drop spot is visible
        if (position == draggedPosition) {
            // Visibility is set in both branches because a recycled view may still carry the
            // INVISIBLE state from an earlier bind.
            holder.itemView.setVisibility(View.INVISIBLE);
        } else {
            holder.itemView.setVisibility(View.VISIBLE);
        }

        Thing thing = things.get(position);

        holder.thingIdView.setText(String.valueOf(thing.getThingId()));
        holder.thingNameView.setText(thing.getThingName());

        // A calendarType of 1 becomes formatRemindTime's boolean flag; the stored remind time
        // string is parsed again at each use in this method.
        holder.remindTimeView.setText(TimeUtils.formatRemindTime(context.getApplicationContext(), TimeUtils.parseRemindTime(thing.getNextRemindTime()) , (thing.getCalendarType() == 1 )));
        holder.detailView.setText(thing.getDetail());

        // Values other than "1" and "2" leave the three count views holding whatever a recycled
        // holder last showed.
        if (settings.getCountDisplayMode().equals("1")) {
            long days = Math.abs(TimeUtils.getDaysUntil(TimeUtils.parseRemindTime(thing.getNextRemindTime())));

            // Whether the label reads past or left depends only on comparing the parsed remind
            // instant with the current time, not on the day count.
            if (TimeUtils.parseRemindTime(thing.getNextRemindTime()).getTime() < System.currentTimeMillis()) {
                holder.countTypeLabelView.setText(context.getString(R.string.day_past));
            } else {
                holder.countTypeLabelView.setText(context.getString(R.string.day_left));
            }

            // When the absolute day count is 0, mode 1 falls back to hours: a day count of 0 with
            // 5 hours shows 5 and "Hours", while 0 or 1 hours uses the singular "Hour".
            if (days <= 0) {
                long hours = Math.abs(TimeUtils.getHoursUntil(TimeUtils.parseRemindTime(thing.getNextRemindTime())));
                holder.headerCountView.setText(String.valueOf(hours));
                if (hours <= 1L) {
                    holder.countLabelView.setText("Hour");
                } else {
                    holder.countLabelView.setText("Hours");
                }
            } else {
                if (days <= 1L) {
                    holder.countLabelView.setText("Day");
                } else {
                    holder.countLabelView.setText("Days");
                }
                // Large counts are capped: 12000 days shows "9999+" with the label "Days".
                if (days < 9999L) {
                    holder.headerCountView.setText(String.valueOf(days));
                } else {
                    holder.headerCountView.setText("9999+");
                }
            }
        } else if (settings.getCountDisplayMode().equals("2")) {
            // Mode 2 uses the int day count and never switches to hours, so a count of 0 shows "0"
            // with the singular "Day".
            long days =  Math.abs((long)TimeUtils.getDaysUntilInt(TimeUtils.parseRemindTime(thing.getNextRemindTime())));

            if (TimeUtils.parseRemindTime(thing.getNextRemindTime()).getTime() < System.currentTimeMillis()) {
                holder.countTypeLabelView.setText(context.getString(R.string.day_past));

                //If the event falls on today, don't show it as past.
                String s = thing.getNextRemindTime();
                // The stored remind time and a formatted current timestamp are compared with their
                // last 13 characters dropped; when those leading parts match, the day_past label
                // set just above is replaced by day_left.
                String s2 = TimeUtils.formatTimestamp(System.currentTimeMillis());
                if (s.substring(0,s.length()-13).equals(
                        s2.substring(0,s2.length() -13)
                )){
                    holder.countTypeLabelView.setText(context.getString(R.string.day_left));
                }
            } else {
                holder.countTypeLabelView.setText(context.getString(R.string.day_left));
            }

            if (days <= 1L) {
                holder.countLabelView.setText("Day");
            } else {
                holder.countLabelView.setText("Days");
            }
            if (days < 9999L) {
                holder.headerCountView.setText(String.valueOf(days));
            } else {
                holder.headerCountView.setText("9999+");
            }
        }

        holder.headerCountView.setTypeface(FontUtils.loadFont(context.getApplicationContext(), "Roboto-Medium.ttf"));

        // Mode 1 tints the three count texts with the thing's color over a transparent strip, and
        // mode 2 draws white text on a strip filled with that color. Any other mode sets no
        // colors, so recycled rows keep their old ones.
        if (colorMode == 1) {
            //Set font color
            holder.countTypeLabelView.setTextColor(
                    thing.otherProperty.getColor()
            );

            holder.headerCountView.setTextColor(
                    thing.otherProperty.getColor()
            );

            holder.countLabelView.setTextColor(
                    thing.otherProperty.getColor()
            );

            //set background
            holder.countTimeLayout.setBackgroundColor(
                    context.getResources()
                            .getColor(R.color.transparent)
            );
        } else if (colorMode == 2) {
            //Set font color
            holder.countTypeLabelView.setTextColor(
                    Color.WHITE
            );

            holder.headerCountView.setTextColor(
                    Color.WHITE
            );

            holder.countLabelView.setTextColor(
                    Color.WHITE
            );

            //Set background
            holder.countTimeLayout.setBackgroundColor(
                    thing.otherProperty.getColor()
            );
        }
    }

    @Override
    public int getItemCount() {
        // A null list yields 0 items rather than a NullPointerException.
        return things == null ? 0 : things.size();
    }

    /**
     * Takes effect only for holders created after this call, because each ViewHolder copies the
     * listener in its constructor.
     */
    public void setClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setLongClickListener(OnItemLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    /**
     * Item ViewHolder
     */
    public static class ViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnLongClickListener {
        private CardView contentCard;
        public TextView thingIdView;
        public TextView thingNameView;
        public TextView remindTimeView;
        public TextView detailView;
        public TextView headerCountView;
        public TextView countLabelView;
        public TextView countTypeLabelView;
        public LinearLayout countTimeLayout;
        private OnItemClickListener clickListener;
        private OnItemLongClickListener longClickListener;

        /**
         * Looks up every row view once, so binds avoid repeated findViewById calls. Clicks are
         * taken from the content card rather than from itemView.
         */
        public ViewHolder(View itemView, OnItemClickListener clickListener,
                          OnItemLongClickListener longClickListener) {
            super(itemView);
            thingIdView = (TextView) itemView.findViewById(R.id.thing_id);
            thingNameView = (TextView) itemView.findViewById(R.id.thing_name);
            remindTimeView = (TextView) itemView
                    .findViewById(R.id.thing_nextRemindTime);
            detailView = (TextView) itemView.findViewById(R.id.thing_detail);
            headerCountView = (TextView) itemView
                    .findViewById(R.id.header_count_time);
            countLabelView = (TextView) itemView
                    .findViewById(R.id.count_time_label);
            countTypeLabelView = (TextView) itemView
                    .findViewById(R.id.count_type_label);
            countTimeLayout = (LinearLayout) itemView
                    .findViewById(R.id.count_time_layout);
            contentCard = (CardView) itemView.findViewById(R.id.content);
            this.clickListener = clickListener;
            this.longClickListener = longClickListener;

            contentCard.setOnClickListener(this);
            contentCard.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while the holder's
                // position is pending an adapter change, so listeners must handle -1.
                clickListener.onItemClick(v, getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (longClickListener != null) {
                longClickListener.onItemLongClick(v, getAdapterPosition());
            }
            // Returns true even when no listener is set, which consumes the long press so no click
            // follows it.
            return true;
        }
    }
}
