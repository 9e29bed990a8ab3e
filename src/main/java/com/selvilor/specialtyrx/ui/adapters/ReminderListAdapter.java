/*
 * Shows a list of reminders in a RecyclerView, one row per Reminder, each with a date label, a
 * time label, a background that marks the selected row and an icon chosen from the reminder's
 * priority, vibrate flag and day offset. The context passed in also serves as the click listener,
 * so a tap stores the row in selectedPosition and hands the reminder and its position to that
 * context. Each bind converts the reminder's time to the device zone and shows either "today" or a
 * weekday and month/day, depending on whether it falls on the current local date.
 */
package com.selvilor.specialtyrx.ui.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.text.format.Time;
import android.util.Log;
import android.util.TimeFormatException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selvilor.specialtyrx.R;
import com.selvilor.specialtyrx.utils.UiUtils;

import app.reminder.Reminder;
import app.support.DateUtils3;

import java.util.List;

public class ReminderListAdapter extends RecyclerView.Adapter {
    public List items;

    public Context context;

    /**
     * Index of the last tapped row, shared by every holder; -1 means none, so no row matches it
     * until a tap.
     */
    public int selectedPosition = -1;

    public OnItemClickListener listener = null;

    public ReminderListAdapter(Context context, List items) {
        this.context =  context;
        this.items = items;
        // The context must implement OnItemClickListener, otherwise this cast throws
        // ClassCastException when the adapter is built.
        listener = (OnItemClickListener) context;
    }

    @Override
    public ReminderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.reminder_detail_day_view, parent, false);
        return new ReminderViewHolder(view);

    }

    @Override
    public int getItemCount() { System.out.println("Recycler List " + items.size()); return items.size(); }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
       bindItem((ReminderViewHolder)holder, position);
    }


    public void bindItem(ReminderViewHolder holder, int position) {
        // Items are held as a raw List, so each element must be a Reminder or this cast throws.
        holder.bind((Reminder) items.get(position), position, listener);
    }



    public class ReminderViewHolder extends RecyclerView.ViewHolder {

        public TextView dateText;
        public TextView timeText;
        public ImageView alertStatusIcon;
        public LinearLayout reminderListItemView;

        public ReminderViewHolder(View itemView) {
            super(itemView);
            dateText = (TextView) itemView.findViewById(R.id.dateText);
            timeText = (TextView) itemView.findViewById(R.id.timeText);
            alertStatusIcon = (ImageView) itemView.findViewById(R.id.alertStatusIcon);
            reminderListItemView = (LinearLayout) itemView.findViewById(R.id.reminder_list_item_view);

        }

        public void bind(final Reminder reminder, final int position, final OnItemClickListener clickListener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the shared index changes here; a row's background is picked in bind, so
                    // a row shows the new selection once it is bound again.
                    selectedPosition = position;
                    clickListener.onItemClick(reminder, position);
                }
            });

            if (selectedPosition == position) {
                reminderListItemView.setBackground(context.getResources().getDrawable(R.drawable.down_arrow_on));
            } else {
                reminderListItemView.setBackground(context.getResources().getDrawable(R.drawable.down_arrow_off));
            }


                Typeface timeTypeFace = UiUtils.loadTypeface(context, UiUtils.FontFace.REGULAR);
                timeText.setTypeface(timeTypeFace);
                Typeface dateTypeFace = UiUtils.loadTypeface(context, UiUtils.FontFace.REGULAR);
                dateText.setTypeface(dateTypeFace);

                Time startTime = new Time();
                Time givenTime = reminder.getStartTime();
                // Falls back to the last time when the reminder has no start time.
                if (givenTime == null) {
                    givenTime = reminder.getLastTime();
                }
                givenTime.switchTimezone("Z");
                Time currentTime = new Time();
                currentTime.setToNow();

                try {
                    // startTime is rebuilt by parsing the text form of givenTime after givenTime
                    // is put in "Z"; if parsing throws, the error is only logged and startTime
                    // keeps the values new Time() gave it.
                    startTime.parse(givenTime.toString());
                    givenTime.switchTimezone("Z");
                } catch (TimeFormatException e) {
                    Log.d("Recycler View", "Could not parse time as a string");
                }

                // Both times are moved to the device zone so the check below compares local
                // calendar days, not UTC days.
                currentTime.switchTimezone(Time.getCurrentTimezone());
                startTime.switchTimezone(Time.getCurrentTimezone());


                // The row counts as today only if year, month and monthDay all match; otherwise
                // the date line is the weekday name plus month/day, with month raised by one
                // because Time months run 0 to 11, so month 2 and monthDay 7 show "3/7"; "%l:%M
                // %p" gives a space-padded 12-hour time such as " 9:05 AM".
                if (currentTime.year == startTime.year && currentTime.month == startTime.month && currentTime.monthDay == startTime.monthDay) {
                    //today
                    dateText.setText(context.getString(R.string.today) + "\n ");
                    timeText.setText(startTime.format("%l:%M %p"));

                } else {
                    //not today
                    dateText.setText(DateUtils3.getDayName(startTime.weekDay, true) + "\n" + (startTime.month + 1) + "/" + startTime.monthDay);
                    timeText.setText(startTime.format("%l:%M %p"));
                }


                //show the alert icon depending on settings
                if (reminder.getPriority() == -1) {
                    // Branch order decides the icon: priority -1 wins over any day offset, offsets
                    // 2 and 3 are split by the vibrate flag, offset 4 shares the pause icon, and
                    // an offset such as 1 matches no branch, so the view keeps the image it
                    // already had.
                    alertStatusIcon.setImageResource(R.drawable.pause_sm);
                } else if ((reminder.isVibrate() && reminder.getDayOffset() == 2)) {
                    alertStatusIcon.setImageResource(R.drawable.selected_green_option);
                } else if (reminder.getDayOffset() == 2 && !reminder.isVibrate()) {
                    alertStatusIcon.setImageResource(R.drawable.green_option);
                } else if (reminder.isVibrate() && reminder.getDayOffset() == 3) {
                    alertStatusIcon.setImageResource(R.drawable.selected_red_option);
                } else if (reminder.getDayOffset() == -1) {
                    alertStatusIcon.setImageResource(R.drawable.unselected_option);
                } else if (reminder.getDayOffset() == 0) {
                    alertStatusIcon.setImageResource(R.drawable.red_circle_new);
                } else if (reminder.getDayOffset() == 3 && !reminder.isVibrate()) {
                    alertStatusIcon.setImageResource(R.drawable.red_option);
                } else if (reminder.getDayOffset() == 4) {
                    alertStatusIcon.setImageResource(R.drawable.pause_sm);
                }



        }
                 }


    public interface OnItemClickListener {
        /**
         * Implemented by the context given to the constructor; receives the tapped reminder and
         * its adapter position.
         */
        void onItemClick(Reminder reminder, int position);
    }

}
