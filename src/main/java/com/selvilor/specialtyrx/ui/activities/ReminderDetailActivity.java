/*
 * Shows one reminder group's alert history in a horizontal list, with an adherence wheel and
 * controls to pause or resume, edit or delete the group, and to mark the selected alert taken or
 * missed. onCreate reads the group id from the launching intent, loads the group's reminders and
 * alerts from the reminder database, builds the schedule header, and then calls reloadReminders,
 * which binds the adapter and later clicks one row. A row click (onItemClick) stores that row's
 * status and id in static fields and wires the status controls to listeners for that position.
 * Those listeners write the new status to the database, set it on the in-memory alert, redraw the
 * status views and refresh the wheel. A reminder's day offset carries the status the views act on:
 * 2 shows the check mark, 3 the red cross, 4 the paused state, 0 a past alert still to mark, and
 * -1 an upcoming one.
 */
package com.selvilor.specialtyrx.ui.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.util.TimeFormatException;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selvilor.specialtyrx.R;
import com.selvilor.specialtyrx.SpecialtyRxApp;
import com.selvilor.specialtyrx.analytics.CVSAnalytics;
import com.selvilor.specialtyrx.data.dao.AppDataStore;
import com.selvilor.specialtyrx.receivers.AlarmReceiver;
import com.selvilor.specialtyrx.ui.adapters.ReminderListAdapter;
import com.selvilor.specialtyrx.utils.ActivityUtils;
import com.selvilor.specialtyrx.utils.UiUtils;
import com.selvilor.specialtyrx.view.ProgressWheel;

import analytics.AdobeAnalytics;
import analytics.AnalyticsAction;
import analytics.AnalyticsEvent;
import analytics.AnalyticsKey;
import analytics.AnalyticsPage;

import app.dialogs.AbstractCustomDialog;
import app.dialogs.LabelStyle;
import app.reminder.Reminder;
import app.reminders.ReminderDatabase2;
import app.support.DateUtils3;
import app.support.ReminderUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

/**
 * Activity Class that displays the reminder details UI.
 * It shows the reminder progress and provides details around the reminder includes how to pause, delete and edit.
 * This also provides detailed information around the timings related to  alerts set to the reminder.
 * Also has option to change the status of the alert as missed and taken.
 * It sends analytics events to track the action performed in the details screen.
 */

public class ReminderDetailActivity extends BaseMenuActivity implements ReminderListAdapter.OnItemClickListener{


    // constants
    public static final String TAG = ReminderDetailActivity.class.getName();
    /**
     * Singleton session that the analytics methods read to choose the login and registration tags.
     */
    public AppDataStore userSession;
    /**
     * Type label taken from the launching intent. It is compared case-insensitively against the
     * medication type label to decide whether a missed tap asks for a reason, and
     * sendAdherenceEvent may rewrite it in lowercase.
     */
    public String reminderType;
    public TextView reminderText;
    public TextView reminderDate;
    public TextView statusText;
    public TextView statusMarkText;
    public ImageView alertStatusIcon;
    /**
     * Both labels come from ReminderUtils.getActionLabel for this type: missedLabel is built with
     * the flag true, takenLabel with false, and takenLabel gets "ed" appended for refill
     * reminders.
     */
    public String missedLabel;
    public String takenLabel;
    /**
     * Set from the "from_progres" extra, with the key matched exactly as written. It picks the
     * screen-name prefix and the source value passed to the editor.
     */
    public boolean fromProgress;
    public ProgressWheel progressWheel;

    // member variables
    public List reminders;
    /**
     * After each reload this refers to the same list object as reminders, so the selection flags
     * set by updateSelection and the scan in hasMissedOrTaken act on the adapter's own items.
     */
    public List highlightedReminders;
    /**
     * One map is reused for every tap; each button overwrites the single key before
     * sendDetailAnalytics sends the whole map.
     */
    public HashMap<String, String> analyticsEvents = new HashMap<>();
    /**
     * The group's reminder schedules, as opposed to its alerts. The first element supplies
     * reminderId and the header's frequency label.
     */
    public ArrayList groupReminders;
    /**
     * Static, so the value outlives any one instance of this activity within the process;
     * onItemClick refreshes it for the tapped row. It starts at -1, while lastReminderId starts at
     * 0.
     */
    public static int lastStatus = -1;
    public static int lastReminderId;
    public RecyclerView reminderRecycler;
    public ReminderListAdapter reminderAdapter;
    public Button pauseButton;
    public LinearLayout missedAlertButton;
    public LinearLayout takenAlertButton;

    public long activeReminderId;
    /**
     * Group id from the intent and the key for every database lookup on this screen; it is -1 when
     * the extra is absent.
     */
    public long groupId;
    /**
     * Id of the group's first reminder; it stays 0 when the group has no reminders.
     */
    public int reminderId;

    /**
     * Launches the reminder details screen.Initializes the views and recycler view.
     * Builds the progress widget and updated the adherence stats.
     * Initiates the listeners.
     * @param savedInstanceState activity state
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMainContainerRootContent(R.layout.activity_reminder_detail);
        setUpEnabled(true);
        setHomeEnabled(true);
        setNavEnabled(true);
        userSession = AppDataStore.getInstance();
        Intent intent = getIntent();
        // A caller that uses any other key spelling leaves the flag false.
        fromProgress = intent.getBooleanExtra("from_progres", false);

        // The long extra is narrowed to int and then widened back into the long field, so only ids
        // within the int range come through unchanged.
        groupId = (int) intent.getLongExtra("group_id", -1);
        groupReminders = ReminderDatabase2.getInstance().getRemindersOfGroup(groupId);
        if (!groupReminders.isEmpty()) {
            // Only the first reminder's id is kept; editReminder sends it as the id of the whole
            // group.
            reminderId = (int) ((Reminder) groupReminders.get(0)).getReminderId();
        }


        // This local TextView hides the String field of the same name; the field is assigned
        // through this.reminderType further down.
        TextView reminderType = (TextView) findViewById(R.id.reminder_type_detail);
        reminderType.setTypeface(UiUtils.loadTypeface(this, UiUtils.FontFace.REGULAR));

        TextView reminderTime = (TextView) findViewById(R.id.reminder_time);
        reminderTime.setTypeface(UiUtils.loadTypeface(this, UiUtils.FontFace.REGULAR));

        TextView missedText = (TextView) findViewById(R.id.missedText);
        missedText.setTypeface(UiUtils.loadTypeface(this, UiUtils.FontFace.REGULAR));

        TextView takenText = (TextView) findViewById(R.id.takenText);
        takenText.setTypeface(UiUtils.loadTypeface(this, UiUtils.FontFace.REGULAR));

        pauseButton = (Button) findViewById(R.id.pause_reminder_button);
        pauseButton.setTypeface(UiUtils.loadTypeface(this, UiUtils.FontFace.BOLD));

        Button editButton = (Button) findViewById(R.id.blue_button);
        editButton.setTypeface(UiUtils.loadTypeface(this, UiUtils.FontFace.BOLD));

        Button deleteButton = (Button) findViewById(R.id.delete_button);
        deleteButton.setTypeface(UiUtils.loadTypeface(this, UiUtils.FontFace.BOLD));

        // We need to see if this alarm group is paused or active
        reminders = ReminderDatabase2.getInstance().getAlertsForGroup(groupId);

        // The last alert's day offset sets the initial pause state. A value of 4 means the group
        // is paused, so the button gets the unpause look; any other value keeps the cancel
        // background and the layout's own text.
        if (((Reminder) reminders.get(reminders.size() - 1)).getDayOffset() == 4) {
            pauseButton.setBackground(getResources().getDrawable(R.drawable.unpause_button));
            pauseButton.setText(getResources().getString(R.string.unpause));
            pauseButton.setTextColor(getResources().getColor(R.color.cvs_dark_blue));
        } else {
            pauseButton.setBackground(getResources().getDrawable(R.drawable.cvs_cancel_button));
        }

        progressWheel = (ProgressWheel) findViewById(R.id.progressBar);
        progressWheel.setTextTypeFace(UiUtils.loadTypeface(this, UiUtils.FontFace.CONDENSED));

        reminderText = (TextView) findViewById(R.id.reminder_text);
        reminderText.setTypeface(UiUtils.loadTypeface(this, UiUtils.FontFace.REGULAR));
        reminderDate = (TextView) findViewById(R.id.reminder_date);
        reminderDate.setTypeface(UiUtils.loadTypeface(this, UiUtils.FontFace.REGULAR));
        statusText = (TextView) findViewById(R.id.status_text);
        statusText.setTypeface(UiUtils.loadTypeface(this, UiUtils.FontFace.REGULAR));
        statusMarkText = (TextView) findViewById(R.id.reminder_status_mark);
        statusMarkText.setTypeface(UiUtils.loadTypeface(this, UiUtils.FontFace.REGULAR));

        alertStatusIcon = (ImageView) findViewById(R.id.alert_status_icon);
        missedAlertButton = (LinearLayout) findViewById(R.id.missed_alert_button);
        takenAlertButton = (LinearLayout) findViewById(R.id.taken_alert_button);

        // Calendar Recycler
        reminderRecycler = (RecyclerView) findViewById(R.id.recycler_view);
        // A horizontal, non-reversed layout, so the alerts scroll sideways in list order.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        reminderRecycler.setLayoutManager(mLayoutManager);
        reminderRecycler.setItemAnimator(new DefaultItemAnimator());
        this.reminderType = intent.getStringExtra("reminder_type");
        // The title uses reminder_name unless it is null or empty; in that case it falls back to
        // reminder_type.
        reminderType.setText(intent.getStringExtra("reminder_name") == null || intent.getStringExtra("reminder_name").isEmpty()
                ? intent.getStringExtra("reminder_type")
                : intent.getStringExtra("reminder_name"));

        int size = groupReminders.size();
        if (!groupReminders.isEmpty()) {
            Reminder first = (Reminder) groupReminders.get(0);
            // The header has two forms. If the first reminder has a non-blank message, it shows
            // only that reminder's time, the frequency label and the message. Otherwise it joins
            // every reminder's start time with ", " and then adds the frequency. For example,
            // reminders at 8:00 and 20:00 with label F give " 8:00 AM,  8:00 PM | F", because %l
            // pads one-digit hours with a space.
            if (first.getMessage() != null && first.getMessage().trim().length() > 0) {
                Time t = first.getStartTime();
                // switchTimezone converts the Time object in place to the device zone before it is
                // formatted.
                t.switchTimezone(Time.getCurrentTimezone());

                String gen = t.format("%l:%M %p") + " | "
                        + first.getFrequency().getLabel() + " "
                        + first.getMessage();
                // Drops one trailing comma that the message may leave at the end of the header.
                if (gen.endsWith(","))
                    gen = gen.substring(0, gen.length() - 1);

                reminderTime.setText(gen);
            } else {
                String timesText = "";
                for (int i = 0; i < size; i++) {
                    Reminder tReminder = (Reminder) groupReminders.get(i);
                    Time tempTime = tReminder.getStartTime();
                    tempTime.switchTimezone(Time.getCurrentTimezone());
                    if (i == 0)
                        timesText = tempTime.format("%l:%M %p");
                    else {
                        String amPm = tempTime.format("%l:%M %p");
                        timesText += ", " + amPm;
                    }
                }
                if (timesText.charAt(timesText.length() - 1) == ' ') {
                    char[] charArray = timesText.toCharArray();
                    charArray[timesText.length() - 1] = ' ';
                    timesText = String.valueOf(charArray);
                }
                // The frequency label comes from the first reminder only, even when several times
                // are listed.
                timesText += " | " + ((Reminder) groupReminders.get(0)).getFrequency().getLabel();
                if (timesText.endsWith(","))
                    timesText = timesText.substring(0, timesText.length() - 1);

                reminderTime.setText(timesText);
            }
        }

        // Both labels are derived from the intent extra, not from the field assigned above.
        missedLabel = ReminderUtils.getActionLabel(intent.getStringExtra("reminder_type"), true);
        takenLabel = ReminderUtils.getActionLabel(intent.getStringExtra("reminder_type"), false);

        // The comparison is case-sensitive against the refill type label, so only an exact match
        // adds the "ed" suffix.
        if (intent.getStringExtra("reminder_type").equals(Reminder.ReminderType.REFILL_REMINDER.getLabel())) {
            takenLabel += "ed";
        }

        missedText.setText(takenLabel);
        takenText.setText(missedLabel);

        // This must run after reminders was loaded above, because reloadReminders clears the
        // existing list before replacing it.
        reloadReminders();

        // Assigned to the inherited listener field. After an adherence dialog action it reloads
        // the alerts and redraws the wheel only when at least one alert is now taken or missed.
        adherenceDialogListener = new ActivityUtils.AdherenceDialogListener() {
            @Override
            public void onAction() {
                reloadReminders();
                if(hasMissedOrTaken()){
                    refreshProgress();
                }
            }
        };

        // The wheel is drawn once the list is bound; later status changes redraw it through
        // refreshProgress.
        updateProgressWheel();

    }

    @Override
    public void onResume() {
        super.onResume();
        // The page view is sent on every resume, so returning from the editor or the reason screen
        // counts again.
        sendPageView();
    }

    /**
     * Draws the progress wheel to summarize the adherence for the reminder group.
     */
    public final void updateProgressWheel() {
        // Percentage of adherence for the group, as computed by the reminder database.
        int progress = ReminderDatabase2.getInstance().getAdherencePercentage(groupId);

        progressWheel.setVisibility(View.VISIBLE);
        // Integer math turns the percentage into an arc. For example, 85 becomes 30600 / 100 = 306
        // degrees and is drawn yellow, 79 becomes 284 degrees and red, and 95 becomes 342 degrees
        // and green.
        int degrees = (progress * 360) / 100;
        // Colour bands: 0 to 79 is red, 80 to 89 is yellow, and any other value takes the green
        // branch.
        if (progress >= 0 && progress <= 79) {
            progressWheel.setBarColor(getResources().getColor(R.color.deals_and_rewards_red));
            progressWheel.setTextColor(getResources().getColor(R.color.deals_and_rewards_red));
        } else if (progress >= 80 && progress <= 89) {
            progressWheel.setBarColor(getResources().getColor(R.color.progress_yellow));
            progressWheel.setTextColor(getResources().getColor(R.color.progress_yellow));
        } else {
            progressWheel.setBarColor(getResources().getColor(R.color.progress_bar_green));
            progressWheel.setTextColor(getResources().getColor(R.color.progress_bar_green));
        }
        progressWheel.invalidate();

        progressWheel.setProgress(degrees);
        progressWheel.setText(progress + "%");

    }

    /**
     *  Pauses all reminders of the group, or resumes them if the group is already paused.
     */
    public void pauseAllReminders(View view) {

        long alarmGroupId = groupId;
        ArrayList alarms = ReminderDatabase2.getInstance().getRemindersOfGroup(alarmGroupId);
        // A group with no reminders is left untouched: nothing is cancelled, scheduled or redrawn.
        if (alarms.isEmpty())
            return;

        // if already is paused we are unpausing, so activate each
        // else we are pausing, so deactivate each
        if (((Reminder) reminders.get(reminders.size() - 1)).getDayOffset() != 4) {

            // The pause state is read from the last alert of the current list, not from alarms.
            // Pausing in the database is keyed by the first reminder's id only.
            ReminderDatabase2.getInstance().pauseGroupAlerts(((Reminder) alarms.get(0)).getReminderId());

            Iterator i = alarms.iterator();
            while (i.hasNext()) {
                Reminder tAlarm = (Reminder) i.next();
                // Each alarm is cancelled through an intent of its own, built as
                // CreateReminderActivity.scheduleReminders built the one it was set with.
                Intent intent = new Intent(SpecialtyRxApp.getInstance(), AlarmReceiver.class);
                // The category makes each reminder's intent distinct under Intent.filterEquals,
                // which ignores extras, so each cancel matches only that reminder's alarm.
                intent.addCategory(String.valueOf(tAlarm.getReminderId()));
                ReminderUtils.cancelAlarm(intent, tAlarm.getReminderId());
                // Any notification already shown for that reminder id is removed as well.
                SpecialtyRxApp.getInstance().cancelNotification(tAlarm.getReminderId());
            }

            // The paused view is shown before the reload so the labels and pause button change at
            // once.
            updateStatusViews(4);

            // Re-reading the alerts brings the paused statuses into a fresh adapter.
            reloadReminders();

            // The last alert is auto-selected here only if its view holder is already laid out.
            // The delayed click that reloadReminders queued still runs for its own index.
            int position = reminders.size() - 1;
            if (reminderRecycler != null && reminderRecycler.findViewHolderForAdapterPosition(position) != null && reminderRecycler.findViewHolderForAdapterPosition(position).itemView != null) {
                reminderRecycler.getLayoutManager().scrollToPosition(position);
                Objects.requireNonNull(reminderRecycler.findViewHolderForAdapterPosition(position)).itemView.performClick();
            }
        } else {
            // need to activate all the reminders
            Iterator i = alarms.iterator();
            while (i.hasNext()) {
                Reminder tAlarm = (Reminder) i.next();
                // Unlike the cancel path, the resume intent carries the frequency, id, type and
                // group id extras along with the same per-reminder category. It is scheduled at
                // each reminder's start time.
                Intent intent = new Intent(SpecialtyRxApp.getInstance(), AlarmReceiver.class);
                intent.addCategory(String.valueOf(tAlarm.getReminderId()));
                intent.putExtra("reminder_frequency", tAlarm.getFrequency().getLabel());
                intent.putExtra("reminder_id", tAlarm.getReminderId());
                intent.putExtra("reminder_type", tAlarm.getType().getLabel());
                intent.putExtra("group_id", alarmGroupId);
                SpecialtyRxApp.getInstance().scheduleReminder(intent, tAlarm.getStartTime());
            }

            // Code 5 shows the upcoming text and the mark controls, and restores the pause
            // button's text and colour.
            updateStatusViews(5);

            // reset every paused alert to the upcoming status
            reminders = ReminderDatabase2.getInstance().getAlertsForGroup(alarmGroupId);
            for (Object item : reminders) {
                Reminder r = (Reminder) item;
                if (r.getDayOffset() == 4) {
                    r.setDayOffset(-1);
                }
            }
            // Resuming in the database is keyed by the first reminder's id, the same way pausing
            // is.
            ReminderDatabase2.getInstance().resumeGroupAlerts(((Reminder) alarms.get(0)).getReminderId());

            // The alerts are re-read after the resume, and this list becomes both the adapter data
            // and highlightedReminders.
            reminders = ReminderDatabase2.getInstance().getAlertsForGroup(alarmGroupId);
            int position = reminders.size() - 1;

            highlightedReminders = reminders;
            // The adapter is rebuilt inline instead of through reloadReminders, so this path
            // queues no delayed click.
            reminderAdapter = new ReminderListAdapter(ReminderDetailActivity.this, reminders);
            reminderRecycler.setAdapter(reminderAdapter);
            reminderAdapter.notifyDataSetChanged();

            // Scrolls to the last alert and clicks it only if its holder already exists.
            reminderRecycler.getLayoutManager().scrollToPosition(position);

            if (reminderRecycler.findViewHolderForAdapterPosition(position) != null && reminderRecycler.findViewHolderForAdapterPosition(position).itemView != null) {
                Objects.requireNonNull(reminderRecycler.findViewHolderForAdapterPosition(position)).itemView.performClick();
            }
        }
    }

    /**
     * Shows a confirmation dialog and deletes all alarms of the group when confirmed.
     */
    public void deleteAlarmDialog(View view) {

        // The tap is tracked before the dialog opens, whether or not the user confirms.
        analyticsEvents.put("Reminder Detail Button Tapped", "Reminder Detail Delete Button");
        sendDetailAnalytics();

        // The message joins an HTML-styled first part with a plain second part.
        final CharSequence finalMessage = TextUtils.concat(Html.fromHtml(getString(R.string.delete_reminder_message_1)), getString(R.string.delete_reminder_message_2));
        UiUtils.createStyledDialogFromText(view.getContext(), finalMessage,
                new AbstractCustomDialog(new String[]{getString(R.string.yes), getString(R.string.no)}) {
                    @Override
                    public void onPositiveClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        boolean success = false;
                        // The group is re-read when the user confirms, not when the dialog opened.
                        ArrayList alarms = ReminderDatabase2.getInstance().getRemindersOfGroup(groupId);

                        try {
                            Iterator i = alarms.iterator();
                            int tId;
                            Reminder tAlarm;
                            // only the deletions after the last failed one count
                            boolean deleted = false;
                            while (i.hasNext()) {
                                tAlarm = (Reminder) i.next();
                                tId = (int) tAlarm.getReminderId();

                                // delete any alarms that exist
                                if (ReminderDatabase2.getInstance().deleteReminder(tId) > 0) {
                                    // Called only for ids the database reported as deleted.
                                    ReminderUtils.snooze(tId);
                                    deleted = true;
                                } else {
                                    deleted = false;
                                }
                            }
                            // success holds the result for the last reminder in the iteration. An
                            // empty group, or an exception swallowed below, leaves it false and
                            // the error dialog is shown.
                            success = deleted;
                        } catch (Exception e) {
                        }

                        if (success) {
                            // On success the screen closes, because its group no longer exists.
                            ReminderDetailActivity.this.finish();
                        } else {
                            showErrorDialog(R.string.unable_to_delete);
                        }
                    }
                }, false, new LabelStyle(true)).show();
        // The confirmation screen is tracked as soon as the dialog is shown, before any choice is
        // made.
        CVSAnalytics.getInstance(ReminderDetailActivity.this).trackScreen(getScreenName() + " - Delete reminder confirmation (modal)");
    }

    /**
     * Opens the reminder editor for this reminder group.
     */
    public void editReminder(View view) {

        // Editing stops with a toast only when reminderId is -1.
        if (reminderId == -1) {
            Toast.makeText(view.getContext(), getString(R.string.could_not_edit), Toast.LENGTH_SHORT).show();
            return;
        }

        analyticsEvents.put("Reminder Detail Button Tapped", "Reminder Detail Edit Button");
        sendDetailAnalytics();

        Intent intent = new Intent(view.getContext(), CreateReminderActivity.class);
        intent.putExtra("reminder_edit", true);
        intent.putExtra("reminder_id", reminderId);
        // This sends the field, which is lowercased once sendAdherenceEvent has run on this
        // screen.
        intent.putExtra("reminder_type", reminderType);
        intent.putExtra("group_id", groupId);
        // The source is 3 when the screen was opened from progress and 2 otherwise.
        intent.putExtra("source", (fromProgress) ? 3 : 2);

        startActivity(intent);
    }

    /**
     * Updates the date label of the selected alert.
     *
     * @param lastTime time of the selected alert
     */
    public final void updateDateLabel(Time lastTime) {

        // current time
        final Time currentTime = new Time();
        // "Now" is taken in the device zone so it can be compared field by field with the alert.
        currentTime.setToNow();
        currentTime.switchTimezone(Time.getCurrentTimezone());

        // set the time for the last time a reminder went off
        Time containerTime = new Time();
        // The caller's Time is switched to UTC in place, written out, and parsed into a fresh
        // Time. That copy is then moved to the device zone. If parsing fails, the copy keeps its
        // initial values and is still compared.
        lastTime.switchTimezone("Z");
        try {
            containerTime.parse(lastTime.toString());
        } catch (TimeFormatException e) {
            Log.d(TAG, "Could not parse time as a string");
        }
        containerTime.switchTimezone(Time.getCurrentTimezone());

        // check to see if the alert is today
        if ((currentTime.year == containerTime.year)
                && (currentTime.month == containerTime.month)
                && (currentTime.monthDay == containerTime.monthDay)) {
            // "Today" appears when year, month and day of month all match in the device zone.
            reminderDate.setText(getString(R.string.today));
        } else {
            // Any other day shows the day name, the month name and the day number, joined as "Day,
            // Month 7".
            reminderDate.setText(DateUtils3.getDayName(containerTime.weekDay, false) + ", " + DateUtils3.getMonthName(containerTime.month) + " " + containerTime.monthDay);
        }

    }

    /**
     * Gets the alerts from DB and binds them to the adapter of the recycler view.
     * Selects the alert of the notification when launched from one.
     */
    public final void reloadReminders() {

        // reminders must be non-null here; the cleared list is then replaced by a fresh query
        // rather than refilled.
        this.reminders.clear();
        this.reminders = ReminderDatabase2.getInstance().getAlertsForGroup(groupId);
        // The selected row is flagged on the adapter's own items.
        highlightedReminders = this.reminders;

        //prepare reminderAdapter to bind reminder incidents to recycler
        reminderAdapter = new ReminderListAdapter(ReminderDetailActivity.this, this.reminders);
        // A new adapter over the fresh list is installed on every reload.
        reminderRecycler.setAdapter(reminderAdapter);

        // The active count comes back as a string and is parsed, so a non-numeric value throws
        // NumberFormatException. With 10 alerts and a count of "3", the selected index is 10 - 3 =
        // 7.
        int today_index = Integer.parseInt(ReminderDatabase2.getInstance().getActiveReminderCount(groupId));
        today_index = (this.reminders.size() - today_index);

        Intent intent = getIntent();

        // When the screen is opened from a notification, the default index is replaced by the
        // alert that fired, if it can be found.
        if (intent.getBooleanExtra("from_notification", false)) {
            // The extra holds an alert id, which is mapped to the reminder id stored on each
            // alert.
            long targetAlarmId = ReminderDatabase2.getInstance().getReminderIdForAlert(getIntent().getLongExtra("reminder_id", 0));
            ArrayList<Integer> roadblocks = new ArrayList<>();
            for (int i = 0; i < reminders.size(); i++) {
                if (((Reminder) this.reminders.get(i)).getReminderId() == targetAlarmId)
                    roadblocks.add(i);
            }
            for (Integer roadblock : roadblocks) {
                // Of the positions with that reminder id, the one whose last time in millis equals
                // the scheduled event time string is chosen. If several match, the last one wins.
                String startTime = ReminderDatabase2.getInstance().getScheduledEventTime(getIntent().getLongExtra("reminder_id", 0));
                if (String.valueOf(((Reminder) this.reminders.get(roadblock)).getLastTime().toMillis(true)).equalsIgnoreCase(startTime))
                    today_index = roadblock;
            }

        }
        // scroll to the selected index
        RecyclerView.LayoutManager layoutManager = reminderRecycler.getLayoutManager();
        Objects.requireNonNull(layoutManager).scrollToPosition(today_index);
        final int position = today_index;
        // View holders exist only after layout, so the click is delayed by one second. Any
        // exception inside is rethrown unchecked on the main thread.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                try {
                    if (reminderRecycler.findViewHolderForAdapterPosition(position) != null) {
                        Objects.requireNonNull(reminderRecycler.findViewHolderForAdapterPosition(position)).itemView.performClick();
                    }
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }, 1000);


        // An empty group hides the list; the scroll and the delayed click above still run but find
        // no holder.
        if (reminders.size() == 0) {
            reminderRecycler.setVisibility(View.GONE);
        }

    }

    /**
     * Updates the status views and images based on the alert status.
     *
     * @param reminderType status of the alert.
     */
    public final void updateStatusViews(final int reminderType) {

        // Code 4, the paused state, shows the pause icon, offers the mark text with the missed
        // label, and turns the pause button into unpause.
        if (reminderType == 4) {
            missedAlertButton.setVisibility(View.GONE);
            takenAlertButton.setVisibility(View.GONE);
            alertStatusIcon.setVisibility(View.VISIBLE);
            statusText.setVisibility(View.VISIBLE);
            statusMarkText.setVisibility(View.VISIBLE);

            alertStatusIcon.setImageResource(R.drawable.ic_big_pause);
            statusMarkText.setText(String.format(getString(R.string.mark_status_text), missedLabel));
            reminderText.setText(getString(R.string.past_reminder));
            statusText.setText(getString(R.string.paused));
            pauseButton.setBackground(getResources().getDrawable(R.drawable.unpause_button));
            pauseButton.setText(getResources().getString(R.string.unpause));
            pauseButton.setTextColor(getResources().getColor(R.color.cvs_dark_blue));
        }
        // These first two checks are separate ifs, while codes 2, 3, 0 and -1 form one else-if
        // chain. A code not named anywhere, such as 1, changes no view.
        if (reminderType == 5) {
            reminderText.setText(getString(R.string.upcoming_reminder));
            statusMarkText.setVisibility(View.GONE);
            alertStatusIcon.setVisibility(View.GONE);
            statusText.setVisibility(View.GONE);

            missedAlertButton.setVisibility(View.VISIBLE);
            takenAlertButton.setVisibility(View.VISIBLE);
            pauseButton.setBackground(getResources().getDrawable(R.drawable.cvs_cancel_button));
            pauseButton.setText(getResources().getString(R.string.pause_reminder));
            pauseButton.setTextColor(getResources().getColor(R.color.white));
        }

        // Code 2 hides the mark controls and shows the check mark, with the mark text offering
        // takenLabel.
        if (reminderType == 2) {
            missedAlertButton.setVisibility(View.GONE);
            takenAlertButton.setVisibility(View.GONE);

            alertStatusIcon.setVisibility(View.VISIBLE);
            statusText.setVisibility(View.VISIBLE);
            statusMarkText.setVisibility(View.VISIBLE);

            alertStatusIcon.setImageResource(R.drawable.green_chkmrk);
            statusMarkText.setText(String.format(getString(R.string.mark_status_text), takenLabel));
            reminderText.setText(getString(R.string.past_reminder));
            statusText.setText(missedLabel);

        } else if (reminderType == 3) {
            missedAlertButton.setVisibility(View.GONE);
            takenAlertButton.setVisibility(View.GONE);

            alertStatusIcon.setVisibility(View.VISIBLE);
            statusText.setVisibility(View.VISIBLE);
            statusMarkText.setVisibility(View.VISIBLE);

            alertStatusIcon.setImageResource(R.drawable.red_x);
            statusMarkText.setText(String.format(getString(R.string.mark_status_text), missedLabel));
            reminderText.setText(getString(R.string.past_reminder));
            statusText.setText(takenLabel);
        } else if (reminderType == 0) {
            // Code 0 is a past alert with no mark yet, so both mark controls are shown.
            reminderText.setText(getString(R.string.past_reminder));
            statusMarkText.setVisibility(View.GONE);
            alertStatusIcon.setVisibility(View.GONE);
            statusText.setVisibility(View.GONE);

            missedAlertButton.setVisibility(View.VISIBLE);
            takenAlertButton.setVisibility(View.VISIBLE);

        } else if (reminderType == -1) {
            // Code -1 is an upcoming alert and shows the same controls with the upcoming text.
            reminderText.setText(getString(R.string.upcoming_reminder));
            statusMarkText.setVisibility(View.GONE);
            alertStatusIcon.setVisibility(View.GONE);
            statusText.setVisibility(View.GONE);

            missedAlertButton.setVisibility(View.VISIBLE);
            takenAlertButton.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Refresh the progress wheel during any changes to the alert status.
     */
    public final void refreshProgress() {

        updateProgressWheel();
    }

    /**
     * Creates the click listener for the status mark text.
     */
    public final View.OnClickListener createMissedClickListener(final int position) {
        // position is captured when onItemClick builds the listener, so the listener always acts
        // on that row.
        return new View.OnClickListener() {
            public void onClick(View v) {

                // The status comes from the static field that onItemClick and every mark action
                // update.
                int reminderType = getLastStatus();

                // An alert marked taken is switched to missed. Medication reminders first ask for
                // a reason on another screen, and onActivityResult finishes the change; other
                // types are marked at once.
                if (reminderType == 2) {
                    if (ReminderDetailActivity.this.getReminderType().equalsIgnoreCase(Reminder.ReminderType.TAKE_MEDICATIONS.getLabel().toString())) {

                        Intent intent = new Intent(ReminderDetailActivity.this, ReminderMissedReasonActivity.class);
                        Bundle args = new Bundle();
                        args.putInt("reminder_position", position);
                        intent.putExtra("reminder_type", ReminderDetailActivity.this.getReminderType());
                        intent.putExtras(args);
                        startActivityForResult(intent, 0);
                        overridePendingTransition(R.anim.slide_up, R.anim.do_nothing);

                        return;

                    } else {
                        markReminderMissed(position, null, false);
                    }
                } else {
                    // Any other status, including missed, is switched to taken, so the mark text
                    // toggles between the two.
                    setLastStatus(2);
                    Time lastTime = ((Reminder) reminders.get(position)).getLastTime();
                    long alarmId = ((Reminder) reminders.get(position)).getReminderId();

                    // The database row is found by the reminder id and the alert's last time as a
                    // string.
                    ReminderDatabase2.getInstance().updateAlertStatusForEvent(alarmId, lastTime.toString(), getLastStatus());

                    updateStatusViews(getLastStatus());
                    ((Reminder) reminders.get(position)).setDayOffset(getLastStatus());
                    reminderAdapter.notifyDataSetChanged();
                    refreshProgress();

                }
            }
        };
    }

    /**
     * Creates the click listener for the missed or taken alert status button.
     */
    public final View.OnClickListener createAlertClickListener(final int position) {
        // One listener serves both mark buttons and branches on the id of the view that was
        // tapped.
        return new View.OnClickListener() {
            public void onClick(View v) {
                int id = v.getId();
                Time lastTime;
                long alarmId;
                if (id == R.id.missed_alert_button) {

                    // The missed button is tracked as a missed adherence action before any reason
                    // is asked.
                    sendAdherenceEvent(true);

                    // ask for the reason the medication was missed
                    if (ReminderDetailActivity.this.getReminderType().equalsIgnoreCase(Reminder.ReminderType.TAKE_MEDICATIONS.getLabel())) {

                        // The result comes back through onActivityResult with request code 0 and
                        // the same position.
                        Intent intent = new Intent(ReminderDetailActivity.this, ReminderMissedReasonActivity.class);
                        Bundle args = new Bundle();
                        args.putInt("reminder_position", position);
                        intent.putExtra("reminder_type", ReminderDetailActivity.this.getReminderType());
                        intent.putExtras(args);
                        startActivityForResult(intent, 0);
                        overridePendingTransition(R.anim.slide_up, R.anim.do_nothing);
                        return;

                    } else {
                        markReminderMissed(position, null, false);
                    }

                } else if (id == R.id.taken_alert_button) {

                    sendAdherenceEvent(false);
                    analyticsEvents.put("Reminder Detail Button Tapped", "Reminder Detail Taken Button");

                    lastTime = ((Reminder) reminders.get(position)).getLastTime();
                    alarmId = ((Reminder) reminders.get(position)).getReminderId();
                    // The taken status is written for this alert before the bookkeeping on
                    // lastReminderId below.
                    ReminderDatabase2.getInstance().updateAlertStatusForEvent(alarmId, lastTime.toString(), 2);

                    // It starts at 1, so the branch that skips updateAlertStatus still counts as a
                    // success.
                    int lastRemindItem = 1;
                    // When no id is stored (-1), the last alert's alarm value is set to 1 and
                    // stored, and the alert before it may be marked missed.
                    if (getLastReminderId() == -1) {
                        Reminder alarm = (Reminder) reminders.get(reminders.size() - 1);
                        alarm.setAlarmMillis(1);
                        setLastReminderId((int) alarm.getAlarmMillis());
                        markPreviousMissed();
                    } else {
                        // The return value of updateAlertStatus decides success below; a result of
                        // 0 or less shows a toast instead of updating the views.
                        lastRemindItem = ReminderDatabase2.getInstance().updateAlertStatus((long) getLastReminderId(), 2);
                        // if we are editing the closest upcoming or current missed reminder, cancel the notification
                        if (getActiveReminderId() == getLastReminderId()) {
                            SpecialtyRxApp.getInstance().cancelNotification(getReminderId());
                        }
                    }
                    // Stored as taken whether or not the database update succeeded.
                    setLastStatus(2);

                    if (lastRemindItem > 0) {
                        updateStatusViews(2);
                        ((Reminder) reminders.get(position)).setDayOffset(2);
                        reminderAdapter.notifyDataSetChanged();
                        refreshProgress();

                        sendAdherenceAttribute(2);
                    } else {
                        Toast.makeText(v.getContext(), "Unable to update alert record", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };
    }

    /**
     * Method to return the last status of the selected alert in the list.
     *
     * @return lastStatus the status of the last selected alert.
     */
    private static int getLastStatus() {
        return lastStatus;
    }

    /**
     * Method to set the status to the selected value.
     *
     * @param status Status of the alarm.
     */
    private static void setLastStatus(int status) {
        lastStatus = status;
    }

    /**
     * Method to set the reminder Id for the Alert.
     *
     * @param id Id of the selected alert.
     */
    private static void setLastReminderId(int id) {
        lastReminderId = id;
    }

    /**
     * Returns the last reminder Id.
     *
     * @return lastReminderId a reminder Id of last alert.
     */
    private static int getLastReminderId() {
        return lastReminderId;
    }

    /**
     * Marks the alert before the last one as missed if it has no status yet.
     */
    public final void markPreviousMissed() {
        // cancel the notification in case its shown
        SpecialtyRxApp.getInstance().cancelNotification(reminderId);
        // Only the second-to-last alert is checked, and it is marked missed only while its status
        // is still 0.
        if (reminders.size() > 1) {
            Reminder tReminder = (Reminder) reminders.get(reminders.size() - 2);
            // mark past reminders as missed if they have not been taken yet
            if (tReminder.getDayOffset() == 0) {
                // This update is keyed by the alert's alarm value, unlike the event updates, which
                // use the reminder id and time.
                ReminderDatabase2.getInstance().updateAlertStatus(tReminder.getAlarmMillis(), 3);
                tReminder.setDayOffset(3);
                CVSAnalytics.getInstance(ReminderDetailActivity.this).trackEventWithAttribute("Adherence", "adherence_attribute", "Missed");
            }
        }
    }

    @Override
    public String getScreenName() {
        // The prefix depends on how the screen was opened; the same suffix follows in both cases.
        String screenName;
        if (fromProgress) {
            screenName = "VWRMNDRSPRGRSS:";
        } else {
            screenName = "MNGRMNDRS:";
        }
        screenName += " View Reminder Details";

        return screenName;
    }

    private void showErrorDialog(int messageRes) {
        showOkErrorDialog(messageRes);
    }

    private long getActiveReminderId() {
        return activeReminderId;
    }

    public int getReminderId() {
        return reminderId;
    }

    public String getReminderType() {
        return reminderType;
    }

    public final boolean hasMissedOrTaken() {
        boolean missedOrTaken = false;
        // Scans highlightedReminders, which holds the current alerts after each reload.
        for (Reminder item : (List<Reminder>) highlightedReminders) {
            if (item.getDayOffset() == 3 || item.getDayOffset() == 2) {
                missedOrTaken = true;
                break;
            }
        }
        return missedOrTaken;
    }

    /**
     * The order is: database, status views, in-memory status, list refresh, wheel, analytics, and
     * then the static status. A missed tap with no reason passes null.
     */
    public final void markReminderMissed(int position, String reason, Boolean isOther) {

        Time lastTime = ((Reminder) reminders.get((position))).getLastTime();
        long alarmId = ((Reminder) reminders.get((position))).getReminderId();
        ReminderDatabase2.getInstance().updateAlertWithMissedReason(alarmId, lastTime.toString(), 3, reason);

        updateStatusViews(3);

        ((Reminder) reminders.get(position)).setDayOffset(3);
        reminderAdapter.notifyDataSetChanged();
        refreshProgress();

        sendMissedAnalytics(3, reason, isOther);
        // Set last, so the next tap on the mark text switches this alert to taken.
        setLastStatus(3);

    }

    @Override
    public void onItemClick(Reminder item, int position) {
        // The row's status and alarm value go into the static fields that the mark listeners read
        // later.
        setLastStatus(item.getDayOffset());
        setLastReminderId((int) item.getAlarmMillis());
        updateDateLabel(item.getLastTime());
        updateStatusViews(item.getDayOffset());

        // New listeners are built on each row click and bound to this position, replacing those of
        // the previous selection.
        statusMarkText.setOnClickListener(ReminderDetailActivity.this.createMissedClickListener(position));
        takenAlertButton.setOnClickListener(ReminderDetailActivity.this.createAlertClickListener(position));
        missedAlertButton.setOnClickListener(ReminderDetailActivity.this.createAlertClickListener(position));

        // Exactly one item is flagged as selected before the adapter redraws.
        updateSelection(position);
        reminderAdapter.notifyDataSetChanged();
    }

    public final void updateSelection(int index) {
        // The selection is skipped until the alerts are loaded.
        if (highlightedReminders == null) return;
        // An index outside the list clears every flag.
        for (int i = 0; i < highlightedReminders.size(); i++) {
            if (i == index) {
                ((Reminder) highlightedReminders.get(i)).setVibrate(true);
            } else {
                ((Reminder) highlightedReminders.get(i)).setVibrate(false);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 0 is the reason screen started by the missed actions.
            case 0:

                // Result code 1 carries a reason and, optionally, an "Other" flag. RESULT_OK marks
                // the alert missed with no reason.
                if (resultCode == 1) {
                    Bundle extras = data.getExtras();
                    int position = extras.getInt("reminder_position", 0);

                    // The "Other" flag is read only when its key is present; otherwise false is
                    // passed.
                    if (extras.containsKey("Other")) {
                        markReminderMissed(position, data.getStringExtra("reason"), data.getBooleanExtra("Other", false));
                    } else {
                        markReminderMissed(position, data.getStringExtra("reason"), false);
                    }
                } else if (resultCode == RESULT_OK) {
                    BaseBundle extras = data.getExtras();
                    int position = extras.getInt("reminder_position", 0);
                    markReminderMissed(position, null, false);
                }
                break;
        }
    }

    public final void sendAdherenceEvent(boolean status) {
        HashMap contextData = new HashMap<>();
        StringBuilder stringBuilder = null;
        stringBuilder = new StringBuilder(AnalyticsPage.CVS_INTERACTION_DETAIL_ADHERENCE.getTag());
        // Known type labels are rewritten in lowercase on the field itself, so later uses of
        // reminderType see the lowercase value. Comparisons elsewhere use equalsIgnoreCase, so
        // they still match.
        if (reminderType.equalsIgnoreCase("Refill Reminder"))
            reminderType = "refill reminder";
        if (reminderType.equalsIgnoreCase("Doctor Appt."))
            reminderType = "doctor appt";
        if (reminderType.equalsIgnoreCase("Take Medications"))
            reminderType = "take medications";
        if (reminderType.equalsIgnoreCase("Lab Visit"))
            reminderType = "lab visit";
        // The interaction detail is the adherence tag, then the type, then the missed or
        // not-missed tag.
        stringBuilder.append(reminderType);

        if (status) {
            stringBuilder.append(AnalyticsPage.CVS_INTERACTION_MISSED.getTag());
        } else {
            stringBuilder.append(AnalyticsPage.CVS_INTERACTION_NOT_MISSED.getTag());
        }
        // Logged in maps to logged-in and registered; registered but not logged in maps to
        // not-logged-in and registered; otherwise it is not-logged-in and unregistered.
        if (userSession.isLoggedIn()) {
            contextData.put(AnalyticsKey.CVS_LOGIN_STATE.getValue(), AnalyticsPage.CVS_LOGIN_STATE.getTag());
            contextData.put(AnalyticsKey.CVS_REGISTRATION_STATE.getValue(), AnalyticsPage.CVS_REGISTRATION_STATE.getTag());
        } else {
            if (userSession.isRegistered()) {
                contextData.put(AnalyticsKey.CVS_LOGIN_STATE.getValue(), AnalyticsPage.CVS_NOT_LOGIN_STATE.getTag());
                contextData.put(AnalyticsKey.CVS_REGISTRATION_STATE.getValue(), AnalyticsPage.CVS_REGISTRATION_STATE.getTag());
            } else {
                contextData.put(AnalyticsKey.CVS_LOGIN_STATE.getValue(), AnalyticsPage.CVS_NOT_LOGIN_STATE.getTag());
                contextData.put(AnalyticsKey.CVS_REGISTRATION_STATE.getValue(), AnalyticsPage.CVS_UN_REGISTRATION_STATE.getTag());
            }
        }

        contextData.put(AnalyticsKey.CVS_PLATFORM.getValue(), AnalyticsPage.CVS_PLATFORM.getTag());
        // The StringBuilder itself is stored as the value, not a String made from it.
        contextData.put(AnalyticsKey.CVS_INTERACTION_DETAIL.getValue(), stringBuilder);
        contextData.put(AnalyticsKey.CVS_INTERACTIONS.getValue(), AnalyticsPage.FORM_START_1.getTag());
        // The true flag sends the missed action and false sends the not-missed action, with the
        // same context data.
        if (status)
            AdobeAnalytics.trackAction(AnalyticsAction.ACTION_REMINDER_MISSED.getValue(), contextData);
        else
            AdobeAnalytics.trackAction(AnalyticsAction.ACTION_REMINDER_NOT_MISSED.getValue(), contextData);
    }

    public final void sendPageView() {
        HashMap contextData = new HashMap<>();
        // Page and state name both use the adherence page event value.
        contextData.put(AnalyticsKey.CVS_PAGE.getValue(), AnalyticsEvent.MANAGE_REMINDERS_ADHERENCE.getValue());
        if (userSession.isLoggedIn()) {
            contextData.put(AnalyticsKey.CVS_LOGIN_STATE.getValue(), AnalyticsPage.CVS_LOGIN_STATE.getTag());
            contextData.put(AnalyticsKey.CVS_REGISTRATION_STATE.getValue(), AnalyticsPage.CVS_REGISTRATION_STATE.getTag());
        } else {
            if (userSession.isRegistered()) {
                contextData.put(AnalyticsKey.CVS_LOGIN_STATE.getValue(), AnalyticsPage.CVS_NOT_LOGIN_STATE.getTag());
                contextData.put(AnalyticsKey.CVS_REGISTRATION_STATE.getValue(), AnalyticsPage.CVS_REGISTRATION_STATE.getTag());
            } else {
                contextData.put(AnalyticsKey.CVS_LOGIN_STATE.getValue(), AnalyticsPage.CVS_NOT_LOGIN_STATE.getTag());
                contextData.put(AnalyticsKey.CVS_REGISTRATION_STATE.getValue(), AnalyticsPage.CVS_UN_REGISTRATION_STATE.getTag());
            }

        }

        contextData.put(AnalyticsKey.CVS_PLATFORM.getValue(), AnalyticsPage.CVS_PLATFORM.getTag());
        // All four subsection keys get the same tag.
        contextData.put(AnalyticsKey.CVS_SUBSECTION1.getValue(), AnalyticsPage.CVS_PLATFORM_PATIENTS.getTag());
        contextData.put(AnalyticsKey.CVS_SUBSECTION2.getValue(), AnalyticsPage.CVS_PLATFORM_PATIENTS.getTag());
        contextData.put(AnalyticsKey.CVS_SUBSECTION3.getValue(), AnalyticsPage.CVS_PLATFORM_PATIENTS.getTag());
        contextData.put(AnalyticsKey.CVS_SUBSECTION4.getValue(), AnalyticsPage.CVS_PLATFORM_PATIENTS.getTag());
        contextData.put(AnalyticsKey.CVS_PAGE_DETAIL.getValue(), AnalyticsPage.CVS_MANAGE_REMINDERS_ADHERENCE_PAGE_DETAIL.getTag());
        AdobeAnalytics.trackState(AnalyticsEvent.MANAGE_REMINDERS_ADHERENCE.getValue(), contextData);

    }

    public final void sendDetailAnalytics() {
        CVSAnalytics.getInstance(getApplicationContext()).trackEvent(" Reminder Detail", analyticsEvents);
    }

    public final void sendMissedAnalytics(int type, String reason, Boolean isOther) {

        HashMap<String, String> contextData = new HashMap<>();

        if (type == 3) {
            // For type 3, a null or empty reason sends no event at all.
            if (reason != null && !reason.isEmpty()) {

                // isOther is unboxed here, so the reason is sent as given or replaced by "Other".
                if (!isOther) {
                    contextData.put("reason", reason);
                } else if (isOther) {
                    contextData.put("reason", "Other");
                }

                CVSAnalytics.getInstance(this).trackEvent("Button Click: Upcoming Reminder" + "|" + "Missed", contextData);

            }
        } else {
            contextData.put("reason", missedLabel);
            CVSAnalytics.getInstance(this).trackEvent("Button Click: Upcoming Reminder" + "|" + "Missed", contextData);

        }

    }

    public final void sendAdherenceAttribute(int status) {

        // Status 3 picks takenLabel and any other status picks missedLabel; the only call here
        // passes 2.
        String adherenceAttr = status == 3 ? takenLabel : missedLabel;
        CVSAnalytics.getInstance(this).trackEventWithAttribute("Adherence", "adherence_attribute", adherenceAttr);
    }
}
