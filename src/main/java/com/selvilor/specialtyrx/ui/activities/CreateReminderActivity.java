/*
 * Drives a screen that creates or edits a group of timed reminders. The user turns on up to five
 * time slots (morning, midday, evening, bedtime, custom), a start date and a frequency. Each slot
 * keeps parallel lists of Time and TimedReminder that share the same Time objects, and every
 * picker, toggle and date change rewrites them. Saving runs in order: copy the start date onto
 * every slot time, validate, then let a background task write one group of rows through
 * ReminderDatabase2 and hand an alarm intent per row to the application for scheduling. Edit mode
 * first loads the stored group into the same fields and deletes the old rows before inserting the
 * new ones. Analytics events are sent as screens open and actions succeed.
 */
package com.selvilor.specialtyrx.ui.activities;

import android.Manifest;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.Time;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.selvilor.specialtyrx.R;
import com.selvilor.specialtyrx.SpecialtyRxApp;
import com.selvilor.specialtyrx.analytics.CVSAnalytics;
import com.selvilor.specialtyrx.data.dao.AppDataStore;
import com.selvilor.specialtyrx.receivers.AlarmReceiver;
import com.selvilor.specialtyrx.ui.fragments.DatePickerFragment;
import com.selvilor.specialtyrx.ui.fragments.TimePickerFragment;
import com.selvilor.specialtyrx.utils.UiUtils;

import app.reminders.ReminderDatabase2;
import app.dialogs.AbstractCustomDialog;
import app.dialogs.LabelStyle;
import app.dialogs.MinutePickerDialog;
import app.reminder.Reminder;
import app.support.DateUtils2;
import app.support.ReminderUtils;
import app.support.VibrationHelper;
import analytics.AdobeAnalytics;
import analytics.AnalyticsAction;
import analytics.AnalyticsEvent;
import analytics.AnalyticsKey;
import analytics.AnalyticsPage;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * The activity is the listener for every control it owns. The time and date picker fragments call
 * back into onTimePicked and dateSelected, all buttons and time texts go through onClick, and the
 * start-date and frequency texts report edits through the TextWatcher methods. Nearly all state is
 * public fields that these callbacks change in place, so the order in which callbacks run decides
 * what gets saved.
 */
public class CreateReminderActivity extends BaseMenuActivity implements TimePickerFragment.TimePickedListener, DatePickerFragment.DatePickerListener, View.OnClickListener, TextWatcher {

    //ui
    public TextView reminderTypeText;
    /**
     * Holds either a plain frequency label or a composed custom string such as "label, each
     * 1st,15th". saveReminders and createRecurringReminders split this text on commas, so its
     * exact format is part of how the save works.
     */
    public TextView frequencyText;
    public Button saveButton, saveAndAddButton;
    public EditText nameEdit, startingTimeEdit, notesEdit;
    public ImageButton morningButton, middayButton, eveningButton, bedtimeButton, customButton;
    public LinearLayout remindersContainer, morningContainer, middayContainer, eveningContainer, bedtimeContainer, customContainer;
    public TextView morningTimeText, middayTimeText, eveningTimeText, bedtimeTimeText;
    /**
     * One flag per slot. Each flag is set on toggle or restore and cleared on toggle off. Together
     * they drive validation, the part-of-day analytics value and rebuildTimeLists.
     */
    public boolean morningSelected = false, middaySelected = false, eveningSelected = false, bedtimeSelected = false, customTimeSelected = false;
    public TextView startingDateText;
    public DialogFragment datePicker;
    /**
     * True when the frequency text carries a custom "each" or "on_the" pattern. It routes
     * saveReminders into the custom branch and is sent as the IS_CUSTOM extra on every alarm
     * intent.
     */
    public boolean customRecurrence = false;

    //variables
    public int mode = 0;
    public static final String className = CreateReminderActivity.class.getName();
    public String reminderType;
    /**
     * Only the year, month and monthDay of this value are used. They are copied onto every slot
     * time, with month zero-based as in android.text.format.Time.
     */
    public Time startDate;
    /**
     * Per-slot Time lists. addTimeOfDay, onTimePicked and rebuildTimeLists put the same Time
     * object here and in the matching TimedReminder, so when syncTimesToStartDate rewrites dates
     * in these lists, the reminders built from the TimedReminder lists see the change.
     * restoreTimeSlot adds only to these lists.
     */
    public ArrayList<Time> morningTimes = new ArrayList<>(), middayTimes = new ArrayList<>(), eveningTimes = new ArrayList<>(), bedtimeTimes = new ArrayList<>(), customTimes = new ArrayList<>();
    /**
     * originalFrequency is captured at the end of onCreate's setup and restored when onNewIntent
     * reports a back press. originalName is set only while loading an edited group, so it stays
     * null for a new reminder.
     */
    public String originalName, originalFrequency;
    /**
     * The lists that saveReminders and createRecurringReminders read to build Reminder rows. Each
     * entry pairs a Time with the slot label that becomes part of the stored reminder.
     */
    public ArrayList<TimedReminder> morningReminders = new ArrayList<>(), middayReminders = new ArrayList<>(), eveningReminders = new ArrayList<>(), bedtimeReminders = new ArrayList<>(), customReminders = new ArrayList<>();
    /**
     * Reused for every tracked event. Keys are overwritten rather than cleared, so a value from an
     * earlier reminder stays in place until the same key is put again.
     */
    public HashMap setupAttributes = new HashMap();
    public HashMap actionAttributes = new HashMap();
    /**
     * Only the date fields are filled, in onCreate. validateAndSave later moves it to the zone
     * named "Z" together with startDate.
     */
    public Time today = new Time();
    public String customType;
    /**
     * dayValue and nthValue are the weekday and position labels of an "on_the" recurrence. They
     * come from onNewIntent or from parsing a stored message, and are forwarded as the DAY and NTH
     * extras.
     */
    public String dayValue;
    public String nthValue;
    /**
     * Indexed by day number. The loops in onNewIntent and createRecurringReminders read indices 0
     * to 31, so the array must have at least 32 entries; loadReminderGroup allocates exactly 32.
     */
    public boolean[] selectedDays;
    /**
     * Replaced by each reminder of the group while loading, so it ends up as the last one.
     * onActivityResult reads its message and frequency label when it opens the custom recurrence
     * screen.
     */
    public Reminder editingReminder = new Reminder();
    /**
     * Set to true once the user opens a slot's time picker. rebuildTimeLists then rebuilds an
     * unselected slot only when its flag is still false and its text is non-empty.
     */
    public boolean morningTimeChanged = false, middayTimeChanged = false, eveningTimeChanged = false, bedtimeTimeChanged = false, customTimeChanged = false;
    public AppDataStore userManager;

    /**
     * Used as the log tag by the save task.
     */
    public static String getClassName() {
        return className;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    /**
     * Runs for both the start-date and frequency texts. It only ever enables the two save buttons,
     * once both texts are non-empty, and never disables them again.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        if (hasStartDateAndFrequency()) {
            saveButton.setEnabled(true);
            saveAndAddButton.setEnabled(true);
        }
    }

    /**
     * Runs saveReminders off the main thread behind a progress dialog. Saving also navigates away,
     * because scheduleReminders and createRecurringReminders start the next screen and finish this
     * activity from inside this task.
     */
    public class SaveRemindersTask extends AsyncTask<Void, Void, Void> {

        public ProgressDialog progressDialog;
        public boolean addAnother;


        /**
         * Built on the calling thread, which is the click handler, so the dialog is created
         * against the activity before execute() is called. will is true for "save and add
         * another".
         */
        public SaveRemindersTask(boolean will) {
            addAnother = will;
            progressDialog = new ProgressDialog(CreateReminderActivity.this);
            progressDialog.setMessage("Saving Reminder");
        }

        @Override
        public void onPreExecute() {
            progressDialog.show();
        }

        @Override
        public Void doInBackground(Void... voids) {
            try {
                // Any exception from the save is logged and swallowed, so a failure part-way
                // leaves whatever rows were already written and still lets onPostExecute dismiss
                // the dialog.
                saveReminders(addAnother);
            } catch (Exception e) {
                Log.d(getClassName(), "Exception in SaveReminderTask : " + e.getMessage(), e);
            }
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            // The dialog may already be gone if the activity finished during the save, so it is
            // dismissed only while still showing.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order matters. Views are looked up and listeners attached first, then defaults from
        // the launching intent fill the texts, then the frequency is snapshotted, and only then is
        // an edited group loaded over those defaults.
        super.onCreate(savedInstanceState);
        setMainContainerRootContent(R.layout.create_reminder_layout);
        setUpEnabled(true);
        setNavEnabled(true);

        startDate = new Time();
        userManager = AppDataStore.getInstance();

        startingTimeEdit = (EditText) findViewById(R.id.starting_time);

        // Tapping the custom start time opens a TimePickerFragment, whose result comes back
        // through onTimePicked.
        startingTimeEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    DialogFragment timePicker = new TimePickerFragment();
                    timePicker.show(getFragmentManager(), "timePicker");
                }
                // Returning true consumes every touch event, so the EditText's own touch handling
                // does not run and only the picker responds.
                return true;
            }
        });

        ((TextView) findViewById(R.id.reminder_type_create_reminder)).setTypeface(UiUtils.loadTypeface(this, UiUtils.FontFace.REGULAR));
        ((TextView) findViewById(R.id.select_time_title)).setTypeface(UiUtils.loadTypeface(this, UiUtils.FontFace.REGULAR));
        ((TextView) findViewById(R.id.tap_to_rename_title)).setTypeface(UiUtils.loadTypeface(this, UiUtils.FontFace.REGULAR));
        ((TextView) findViewById(R.id.notes_title)).setTypeface(UiUtils.loadTypeface(this, UiUtils.FontFace.BOLD));
        ((Button) findViewById(R.id.cancelButton)).setTypeface(UiUtils.loadTypeface(this, UiUtils.FontFace.BOLD));

        startingDateText = (TextView) findViewById(R.id.starting_date);
        startingDateText.setTypeface(UiUtils.loadTypeface(this, UiUtils.FontFace.REGULAR));
        reminderTypeText = (TextView) findViewById(R.id.reminder_type_create_reminder);
        frequencyText = (TextView) findViewById(R.id.reminder_frequency);
        frequencyText.setTypeface(UiUtils.loadTypeface(this, UiUtils.FontFace.REGULAR));
        saveButton = (Button) findViewById(R.id.saveButton);
        saveButton.setTypeface(UiUtils.loadTypeface(this, UiUtils.FontFace.BOLD));
        saveAndAddButton = (Button) findViewById(R.id.saveAndAddButton);
        saveAndAddButton.setTypeface(UiUtils.loadTypeface(this, UiUtils.FontFace.BOLD));

        nameEdit = (EditText) findViewById(R.id.name_edittext);
        nameEdit.setTypeface(UiUtils.loadTypeface(this, UiUtils.FontFace.REGULAR));
        notesEdit = (EditText) findViewById(R.id.notes_edittext);
        notesEdit.setTypeface(UiUtils.loadTypeface(this, UiUtils.FontFace.REGULAR));

        //time containers
        morningTimeText = (TextView) findViewById(R.id.reminder_morning_time);
        middayTimeText = (TextView) findViewById(R.id.reminder_midday_time);
        eveningTimeText = (TextView) findViewById(R.id.reminder_evening_time);
        bedtimeTimeText = (TextView) findViewById(R.id.reminder_bedtime_time);

        //buttons
        morningButton = (ImageButton) findViewById(R.id.imageButton_morning);
        morningButton.setImageResource(R.drawable.ic_morning_unselected);
        morningTimeText.setOnClickListener(this);
        middayTimeText.setOnClickListener(this);
        eveningTimeText.setOnClickListener(this);
        bedtimeTimeText.setOnClickListener(this);
        middayButton = (ImageButton) findViewById(R.id.imageButton_midday);
        middayButton.setImageResource(R.drawable.ic_midday_unselected);
        eveningButton = (ImageButton) findViewById(R.id.imageButton_evening);
        eveningButton.setImageResource(R.drawable.ic_evening_unselected);
        bedtimeButton = (ImageButton) findViewById(R.id.imageButton_bedtime);
        bedtimeButton.setImageResource(R.drawable.ic_bedtime_unselected);
        customButton = (ImageButton) findViewById(R.id.imageButton_custom);
        customButton.setImageResource(R.drawable.ic_custom_unselected);

        //containers
        morningContainer = (LinearLayout) findViewById(R.id.container_morning);
        middayContainer = (LinearLayout) findViewById(R.id.container_midday);
        eveningContainer = (LinearLayout) findViewById(R.id.container_evening);
        bedtimeContainer = (LinearLayout) findViewById(R.id.container_bedtime);
        customContainer = (LinearLayout) findViewById(R.id.container_customTime);
        remindersContainer = (LinearLayout) findViewById(R.id.reminders_reorder_layout);

        morningButton.setOnClickListener(this);
        middayButton.setOnClickListener(this);
        eveningButton.setOnClickListener(this);
        bedtimeButton.setOnClickListener(this);
        customButton.setOnClickListener(this);
        startingDateText.addTextChangedListener(this);
        frequencyText.addTextChangedListener(this);
        frequencyText.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        saveAndAddButton.setOnClickListener(this);

        // The displayed text goes through escapeJava, which escapes characters that are special in
        // Java string literals, such as quotes and backslashes.
        startingDateText.setText(StringEscapeUtils.escapeJava(getString(R.string.starting_today)));
        // c is read once here and reused below for the new-reminder startDate, so "today" and the
        // default start date come from the same moment.
        final Calendar c = Calendar.getInstance();
        today.monthDay = c.get(Calendar.DAY_OF_MONTH);
        today.month = c.get(Calendar.MONTH);
        today.year = c.get(Calendar.YEAR);

        // The date picker's first limit is the current time in millis. The second argument is the
        // same value loadReminderGroup passes when it rebuilds the picker.
        datePicker = DatePickerFragment.newInstanceWithLimits(Calendar.getInstance().getTimeInMillis(), -1L);

        // Covers the case where the layout already provides both texts before any edit triggers
        // afterTextChanged.
        if (hasStartDateAndFrequency()) {
            saveButton.setEnabled(true);
            saveAndAddButton.setEnabled(true);
        }

        // The "source" extra sets mode, which getScreenName maps to a screen name. A reminder_type
        // extra sets the visible type, the name hint and a default frequency.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("source")) {
                mode = bundle.getInt("source");
            }
            if (bundle.containsKey("reminder_type")) {
                reminderType = StringEscapeUtils.escapeJava(bundle.getString("reminder_type").toString());
                reminderTypeText.setText(reminderType);
                nameEdit.setHint(reminderType);
                setDefaultFrequency(reminderType);
            }
        }


        // Taken after setDefaultFrequency, so a back press in the frequency flow restores the
        // type's default rather than an empty string.
        originalFrequency = frequencyText.getText().toString();

        // Edit mode forces mode to 1 whatever "source" said, and fills the form from the stored
        // group. A new reminder instead starts on today's date.
        if (getIntent().getBooleanExtra("reminder_edit", false)) {
            mode = 1;
            loadReminderGroup(getIntent().getLongExtra("group_id", -1L));
        } else {
            // The zone is switched before the date fields are written, so the switch does not
            // shift the date that is then set from c.
            startDate.switchTimezone("Z");
            startDate.monthDay = c.get(Calendar.DAY_OF_MONTH);
            startDate.month = c.get(Calendar.MONTH);
            startDate.year = c.get(Calendar.YEAR);
        }
    }

    /**
     * Both texts must be non-empty. Either one being empty keeps the save buttons disabled.
     */
    public final boolean hasStartDateAndFrequency() {
        if (!TextUtils.isEmpty(startingDateText.getText()) && !TextUtils.isEmpty(frequencyText.getText())) {
            return true;
        }
        return false;
    }

    /**
     * Maps a type label to its default frequency. A type that matches none of the labels leaves
     * the frequency text as it was, which for a new reminder keeps the save buttons disabled and
     * makes cancelReminder finish at once.
     */
    public final void setDefaultFrequency(String reminderType) {
        // This match is case-sensitive with equals, while the other type labels are compared with
        // equalsIgnoreCase.
        if (reminderType.equals("Take Medications")) {
            frequencyText.setText(Reminder.Frequency.EVERY_DAY.getLabel());
        } else if (reminderType.equalsIgnoreCase("Doctor Appt.") || reminderType.equalsIgnoreCase("Lab Visit")) {
            frequencyText.setText(Reminder.Frequency.ONCE.getLabel());
        } else if (reminderType.equalsIgnoreCase("Refill Reminder")) {
            frequencyText.setText(Reminder.Frequency.MONTHLY.getLabel());
            // Only the refill type also resets the start-date text, here without escapeJava.
            startingDateText.setText(getString(R.string.starting_today));
        }
    }

    /**
     * Has the single-View signature that Android requires for handlers named in a layout's onClick
     * attribute.
     */
    public void showDatePickerDialog(View view) {
        datePicker.show(getFragmentManager(), "datePicker");
    }


    /**
     * Receives a picked date, with the month zero-based as Calendar uses it. The date is shown in
     * the start-date text and stored in startDate, and the slot lists are then rebuilt.
     */
    @Override
    public void dateSelected(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day);
        DateFormat df;
        Date today = new Date();
        // The Calendar keeps the hour, minute, second and millisecond of getInstance(), so the
        // "starting today" text is used only when that instant equals the new Date exactly.
        // Otherwise the date is formatted.
        if (calendar.getTime().compareTo(today) == 0) {
            startingDateText.setText(StringEscapeUtils.escapeJava(getString(R.string.starting_today)));
        } else {
            // A date in the current year shows the full month name and a two-digit day, so day 7
            // prints as "07". A date in another year also gets ", " and the four-digit year.
            if (year == Calendar.getInstance().get(Calendar.YEAR)) {
                df = new SimpleDateFormat("MMMM dd", Locale.US);
            } else {
                df = new SimpleDateFormat("MMMM dd, yyyy", Locale.US);
            }
            startingDateText.setText(StringEscapeUtils.escapeJava(getString(R.string.starting) + " " + df.format(calendar.getTime())));
        }
        startDate.monthDay = day;
        startDate.month = month;
        startDate.year = year;

        // rebuildTimeLists creates fresh Time objects holding only hour and minute. Their dates
        // are filled in later by syncTimesToStartDate in validateAndSave and in the edit path of
        // saveReminders.
        rebuildTimeLists();
        startDate.switchTimezone("Z");
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Leaves at once when no frequency has been chosen or no slot is selected. With a slot
     * selected it asks for confirmation when the name is unchanged or the reminder is new
     * (originalName null), and otherwise finishes without asking.
     */
    public void cancelReminder(View view) {
        if (TextUtils.isEmpty(frequencyText.getText())) {
            finish();
            return;
        }


        if (morningSelected || middaySelected || eveningSelected || bedtimeSelected || customTimeSelected) {
            if (originalName == null || nameEdit == null || originalName.equalsIgnoreCase(nameEdit.getText().toString())) {
                confirmCancel();
            } else {
                finish();
            }
        } else {
            finish();
            return;
        }
        // Reached only on the slot-selected path; both earlier exits return before any analytics
        // are sent.
        actionAttributes.put("reminder_action_attribute", "Cancel Button");
        CVSAnalytics.getInstance(CreateReminderActivity.this).trackEvent("Reminder Action", actionAttributes);
        CVSAnalytics.getInstance(CreateReminderActivity.this).trackScreen(getScreenName() + " - Cancellation Confirmatoin (modal)");
    }

    /**
     * The dialog's positive button dismisses it and finishes the activity. Only onPositiveClick is
     * overridden here.
     */
    public final void confirmCancel() {
        LabelStyle labelStyle = new LabelStyle(true);

        AbstractCustomDialog cancelDialog = new AbstractCustomDialog(new String[]{ getString(R.string.yes), getString(R.string.no)}) {

            @Override
            public void onPositiveClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                CreateReminderActivity.this.finish();
            }
        };

        UiUtils.createStyledDialogFromResId(this, R.string.cancel_reminder, cancelDialog, false, labelStyle).show();
    }

    /**
     * Also called from the save task through scheduleReminders.
     */
    public final void showError(int errorId) {
        showOkErrorDialog(errorId);
    }

    /**
     * mode 0 is a new reminder and 1 is edit mode (forced by the reminder_edit extra). Modes 2 and
     * 3 can only come from the "source" extra. Any other value falls back to the base screen name.
     */
    @Override
    public String getScreenName() {
        switch (mode) {
            case 0:
                return "NWRMNDR: New Reminder Setup";
            case 1:
                return "NWRMNDR: Reminder Edit";
            case 2:
                return "MNGRMNDRS: Edit Reminder Details";
            case 3:
                return "VWRMNDRSPRGRSS: Edit Reminder Details";

        }
        return super.getScreenName();
    }

    @Override
    public void onClick(View view) {
        // Built on every click but used only by the frequency case, which fills it and starts
        // PickFromListActivity.
        Intent i = new Intent(view.getContext(), PickFromListActivity.class);
        switch (view.getId()) {
            case R.id.imageButton_midday:
                // Each slot toggle follows the same pattern. Turning a slot on shows its container
                // and sets a default time text and one Time at the matching hour. Turning it off
                // hides the container and empties both of the slot's lists. Every toggle then
                // reorders the containers.
                middaySelected = !middaySelected;

                if (middaySelected) {
                    middayContainer.setVisibility(View.VISIBLE);
                    middayButton.setImageResource(R.drawable.ic_midday_selected);
                    // The text must stay in the "hh:mm a" form that rebuildTimeLists parses; here
                    // "12:00 PM" parses back to hour 12, matching the 12 passed to addTimeOfDay.
                    middayTimeText.setText("12:00 PM");
                    addTimeOfDay(12, 0, "Midday");
                } else {
                    middayContainer.setVisibility(View.GONE);
                    middayButton.setImageResource(R.drawable.ic_midday_unselected);
                    middayTimeText.setText("");
                    middayReminders.clear();
                    middayTimes.clear();
                }
                reorderTimeContainers();
                break;
            case R.id.imageButton_morning:
                morningSelected = !morningSelected;

                if (morningSelected) {
                    morningContainer.setVisibility(View.VISIBLE);
                    morningButton.setImageResource(R.drawable.ic_morning_selected);
                    morningTimeText.setText("07:00 AM");
                    addTimeOfDay(7, 0, "Morning");
                } else {
                    morningContainer.setVisibility(View.GONE);
                    morningButton.setImageResource(R.drawable.ic_morning_unselected);
                    morningTimeText.setText("");
                    morningReminders.clear();
                    morningTimes.clear();
                }
                reorderTimeContainers();
                break;
            case R.id.imageButton_evening:
                eveningSelected = !eveningSelected;

                if (eveningSelected) {
                    eveningContainer.setVisibility(View.VISIBLE);
                    eveningButton.setImageResource(R.drawable.ic_evening_selected);
                    eveningTimeText.setText("05:00 PM");
                    addTimeOfDay(17, 0, "Evening");
                } else {
                    eveningContainer.setVisibility(View.GONE);
                    eveningButton.setImageResource(R.drawable.ic_evening_unselected);
                    eveningTimeText.setText("");
                    eveningReminders.clear();
                    eveningTimes.clear();
                }
                reorderTimeContainers();
                break;

            case R.id.imageButton_bedtime:
                bedtimeSelected = !bedtimeSelected;

                if (bedtimeSelected) {
                    bedtimeContainer.setVisibility(View.VISIBLE);
                    bedtimeButton.setImageResource(R.drawable.ic_bedtime_selected);
                    bedtimeTimeText.setText("10:00 PM");
                    addTimeOfDay(22, 0, "Bedtime");
                } else {
                    bedtimeContainer.setVisibility(View.GONE);
                    bedtimeButton.setImageResource(R.drawable.ic_bedtime_unselected);
                    bedtimeTimeText.setText("");
                    bedtimeReminders.clear();
                    bedtimeTimes.clear();
                }
                reorderTimeContainers();
                break;

            case R.id.imageButton_custom:
                // Unlike the fixed slots, the custom slot starts at the current hour and minute.
                // Turning it off clears customReminders and the text but leaves customTimes as it
                // is.
                customTimeSelected = !customTimeSelected;

                if (customTimeSelected) {

                    Time now = new Time();
                    now.setToNow();

                    // "%I:%M %p" is the strftime 12-hour pattern, giving text such as "03:07 PM"
                    // that the "hh:mm a" parser in rebuildTimeLists accepts.
                    startingTimeEdit.setText(now.format("%I:%M %p"));

                    customContainer.setVisibility(View.VISIBLE);
                    customButton.setImageResource(R.drawable.ic_custom_selected);

                    // The date comes from startDate at toggle time. A later date pick replaces
                    // this Time through rebuildTimeLists.
                    Time reminderTime = new Time();//local time
                    reminderTime.monthDay = this.startDate.monthDay;
                    reminderTime.month = this.startDate.month;
                    reminderTime.year = this.startDate.year;
                    reminderTime.minute = now.minute;
                    reminderTime.hour = now.hour;
                    customTimes.add(reminderTime);
                    TimedReminder timedReminder = new TimedReminder();
                    timedReminder.time = reminderTime;
                    timedReminder.label = "Custom";
                    customReminders.add(timedReminder);

                } else {
                    customContainer.setVisibility(View.GONE);
                    customReminders.clear();
                    customButton.setImageResource(R.drawable.ic_custom_unselected);
                    startingTimeEdit.setText("");
                }
                reorderTimeContainers();
                break;

            case R.id.saveButton:
                // Validation may show an error instead of saving, and the analytics below are sent
                // either way.
                validateAndSave(false);
                //save end trigger
                actionAttributes.put("reminder_action_attribute", "Done Button");
                CVSAnalytics.getInstance(CreateReminderActivity.this).trackEvent("Reminder Action", actionAttributes);
                // mode 1 is edit mode, which sends the edit-success action. Every other mode sends
                // the setup-success action.
                if (mode == 1) {
                    trackReminderEditSuccess();
                } else {
                    trackReminderSuccess();
                }
                break;

            case R.id.saveAndAddButton:
                // The same as Done but with addAnother true, so a successful save returns to the
                // type chooser instead of the reminders list.
                validateAndSave(true);
                //save end trigger
                actionAttributes.put("reminder_action_attribute", "Save and Add Button");
                CVSAnalytics.getInstance(CreateReminderActivity.this).trackEvent("Reminder Action", actionAttributes);
                trackReminderSuccess();
                break;

            case R.id.reminder_morning_time:
                // Tapping a slot's time text opens a picker that always starts at the slot's
                // default hour, not at the time currently shown. A chosen time replaces the slot's
                // lists with one new entry.
                morningTimeChanged = true;
                TimePickerDialog morningTimePickerDialog = new MinutePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                        // The lists are cleared before the add, so each slot holds one time after
                        // a pick.
                        morningReminders.clear();
                        morningTimes.clear();

                        // 24-hour to 12-hour display: hour 13, minute 5 gives "1:05 PM", and hour
                        // 0, minute 7 gives "12:07 AM". A single-digit hour still parses with the
                        // "hh:mm a" pattern used in rebuildTimeLists.
                        if (hour > 11) {
                            morningTimeText.setText(new StringBuilder().append((hour == 12) ? hour : hour - 12).append(":").append(String.format("%02d", minute)).append(" PM").toString());
                        } else {
                            morningTimeText.setText(new StringBuilder().append(hour == 0 ? "12" : hour).append(":").append(String.format("%02d", minute)).append(" AM").toString());
                        }
                        addTimeOfDay(hour, minute, "Morning");
                    }
                }, 7, 0, false);

                morningTimePickerDialog.setTitle("Select Time");
                morningTimePickerDialog.show();
                break;
            case R.id.reminder_midday_time:
                middayTimeChanged = true;
                TimePickerDialog middayTimePickerDialog = new MinutePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                        middayReminders.clear();
                        middayTimes.clear();

                        if (hour > 11) {
                            middayTimeText.setText(new StringBuilder().append((hour == 12) ? hour : hour - 12).append(":").append(String.format("%02d", minute)).append(" PM").toString());
                        } else {
                            middayTimeText.setText(new StringBuilder().append(hour == 0 ? "12" : hour).append(":").append(String.format("%02d", minute)).append(" AM").toString());
                        }
                        addTimeOfDay(hour, minute, "Midday");
                    }
                }, 12, 0, false);
                middayTimePickerDialog.setTitle("Select Time");
                middayTimePickerDialog.show();
                break;
            case R.id.reminder_evening_time:
                eveningTimeChanged = true;
                TimePickerDialog eveningTimePickerDialog = new MinutePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                        eveningReminders.clear();
                        eveningTimes.clear();

                        if (hour > 11) {
                            eveningTimeText.setText(new StringBuilder().append((hour == 12) ? hour : hour - 12).append(":").append(String.format("%02d", minute)).append(" PM").toString());
                        } else {
                            eveningTimeText.setText(new StringBuilder().append(hour == 0 ? "12" : hour).append(":").append(String.format("%02d", minute)).append(" AM").toString());
                        }
                        addTimeOfDay(hour, minute, "Evening");
                    }
                }, 17, 0, false);
                eveningTimePickerDialog.setTitle("Select Time");
                eveningTimePickerDialog.show();
                break;

            case R.id.reminder_bedtime_time:
                bedtimeTimeChanged = true;
                TimePickerDialog bedtimeTimePickerDialog = new MinutePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                        bedtimeReminders.clear();
                        bedtimeTimes.clear();

                        if (hour > 11) {
                            bedtimeTimeText.setText(new StringBuilder().append((hour == 12) ? hour : hour - 12).append(":").append(String.format("%02d", minute)).append(" PM").toString());
                        } else {
                            bedtimeTimeText.setText(new StringBuilder().append(hour == 0 ? "12" : hour).append(":").append(String.format("%02d", minute)).append(" AM").toString());
                        }
                        addTimeOfDay(hour, minute, "Bedtime");
                    }
                }, 22, 0, false);
                bedtimeTimePickerDialog.setTitle("Select Time");
                bedtimeTimePickerDialog.show();
                break;

            // Opens the list picker with the selectable frequency labels, pre-selecting the
            // current one. The result comes back to onActivityResult under request code 5001.
            case R.id.reminder_frequency:

                ArrayList<String> options = Reminder.Frequency.selectableLabels();
                i.putExtra("extra_arraylist_data", options);
                i.putExtra("extra_title_string_res_id", R.string.reminder_frequency);

                String freqText = ((TextView) view).getText().toString().trim();
                // A composed custom string contains "each" or "on_the", so it pre-selects the
                // "Custom" entry. A plain label is matched by exact text, and indexOf gives -1
                // when nothing matches.
                if (freqText.contains("each") || freqText.contains("on_the")) {
                    i.putExtra("extra_result_selected_position", options.indexOf("Custom"));
                } else {
                    i.putExtra("extra_result_selected_position", options.indexOf(freqText));
                }

                i.putExtra("key_extra_screen_name_for_analytics", getScreenName() + " - Define Recurrence");
                startActivityForResult(i, 5001);
                break;
        }
    }

    /**
     * Applies values delivered to this running activity. A back press restores the snapshot
     * frequency, and a FREQUENCY or CUSTOM_TYPE extra rewrites the frequency text. The bundle must
     * not be null, because containsKey is called on it directly.
     */
    @Override
    public void onNewIntent(Intent intent) {
        Bundle b = intent.getExtras();
        // Runs before the FREQUENCY check, so if both keys are present the delivered frequency
        // wins.
        if (b.containsKey("back pressed") && b.getBoolean("back pressed")) {
            frequencyText.setText(originalFrequency);
        }
        if (b.containsKey("FREQUENCY")) {
            frequencyText.setText(b.getString("FREQUENCY", ""));
        }
        if (b.containsKey("CUSTOM_TYPE")) {
            customRecurrence = true;
            customType = b.getString("CUSTOM_TYPE");
            // Composition example: FREQUENCY "X" with type "each" and days 1 and 15 builds "X,
            // each " plus one more space, then "1st," and "15th", giving "X, each  1st,15th". With
            // "on_the" it becomes "X, on_the " followed by the nth and day labels.
            String freq = b.getString("FREQUENCY", "") + ", " + customType + " ";
            if (customType.equalsIgnoreCase("on_the")) {
                nthValue = b.getString("NTH_VALUE");
                dayValue = b.getString("DAY_VALUE");
                freq = freq + nthValue + " " + dayValue;
            }
            if (customType.equalsIgnoreCase("each")) {
                selectedDays = b.getBooleanArray("DAYS");
                // Finds the highest selected day so that the last entry is written without a
                // trailing comma.
                int lastDay = 0;
                freq = freq + " ";
                for (int i = 0; i <= 31; i++) {
                    if (selectedDays[i]) {
                        lastDay = i;
                    }
                }

                // ordinal suffix for each day number
                String[] days = {"th", "st", "nd", "rd", "th", "th", "th", "th", "th", "th", "th", "th", "th", "th",
                        "th", "th", "th", "th", "th", "th", "th", "th", "th", "th", "th", "th", "th", "th", "th",
                        "th", "th", "th"};

                // Writes each selected day as its number plus the suffix at the same index of
                // days. The selectedDays array from the bundle must hold indices 0 to 31.
                for (int i = 0; i <= 31; i++) {
                    if (selectedDays[i] && i != lastDay) {

                        freq = freq + i + days[i] + ",";
                    } else if (selectedDays[i] && i == lastDay) {
                        freq = freq + i + days[i];
                    }
                }
            }

            frequencyText.setText(freq);
        }
    }

    /**
     * Callback from the TimePickerFragment opened on the custom start time. It sets the 12-hour
     * text and one custom TimedReminder dated on startDate.
     */
    @Override
    public void onTimePicked(int hour, int minute) {
        customTimeChanged = true;
        customReminders.clear();
        if (hour > 11) {
            startingTimeEdit.setText(new StringBuilder().append((hour == 12) ? hour : hour - 12).append(":").append(String.format("%02d", minute)).append(" PM").toString());
        } else {
            startingTimeEdit.setText(new StringBuilder().append(hour == 0 ? "12" : hour).append(":").append(String.format("%02d", minute)).append(" AM").toString());
        }
        Time reminderTime = new Time();//local time
        reminderTime.monthDay = startDate.monthDay;
        reminderTime.month = startDate.month;
        reminderTime.year = startDate.year;
        reminderTime.minute = minute;
        reminderTime.hour = hour;
        TimedReminder timedReminder = new TimedReminder();
        // customReminders was cleared above but customTimes was not, so customTimes keeps earlier
        // picks. Those are pruned later only if they are in the past.
        customTimes.add(reminderTime);
        timedReminder.time = reminderTime;
        timedReminder.label = "Custom";
        customReminders.add(timedReminder);
    }

    /**
     * Rebuilds the container's child order. Hidden slot layouts are placed by title into slot
     * indices (morning 0 through custom 4), and visible ones follow in their current order. The
     * container must hold the five slot layouts as its first children, each with its title
     * TextView as child 0.
     */
    public final void reorderTimeContainers() {
        ArrayList<LinearLayout> checked = new ArrayList<>();
        ArrayList<LinearLayout> ordered = new ArrayList<>();
        // Five placeholder nulls, so that add(index, layout) has room to insert at any of the slot
        // indices.
        for (int i = 0; i < 5; i++) {
            ordered.add(null);
        }
        for (int i = 0; i < 5; i++) {
            LinearLayout layout = (LinearLayout) remindersContainer.getChildAt(i);

            if (layout.getVisibility() == View.VISIBLE) {
                checked.add(layout);
            } else if (layout.getVisibility() == View.GONE) {
                TextView titleText = (TextView) layout.getChildAt(0);

                if (((TextView) titleText).getText().toString().equalsIgnoreCase(getString(R.string.morning))) {
                    // add(index, ...) inserts and shifts the rest, so the list grows. If all five
                    // are hidden in layout order, it becomes morning, midday, evening, bedtime,
                    // custom followed by the five nulls, which the loop below drops.
                    ordered.add(0, layout);
                } else if (((TextView) titleText).getText().toString().equalsIgnoreCase(getString(R.string.midday))) {
                    ordered.add(1, layout);
                } else if (((TextView) titleText).getText().toString().equalsIgnoreCase(getString(R.string.evening))) {
                    ordered.add(2, layout);
                } else if (((TextView) titleText).getText().toString().equalsIgnoreCase(getString(R.string.bedtime))) {
                    ordered.add(3, layout);
                } else if (((TextView) titleText).getText().toString().equalsIgnoreCase(getString(R.string.custom))) {
                    ordered.add(4, layout);
                }

            }
        }

        // Drops the placeholder nulls, keeping the relative order of the inserted layouts.
        ArrayList<LinearLayout> finalList = new ArrayList<>();

        for (int i = 0; i < ordered.size(); i++) {
            if (ordered.get(i) != null) {
                finalList.add(ordered.get(i));
            }
        }

        ordered.clear();

        for (LinearLayout layout : finalList) {
            ordered.add(layout);
        }

        // All children are removed and re-added, hidden ones first. Since those are GONE, the
        // visible slots appear in the order they had before the call.
        remindersContainer.removeAllViews();

        for (LinearLayout layout : ordered) {
            TextView titleText = (TextView) layout.getChildAt(0);
            remindersContainer.addView(layout);
        }

        for (LinearLayout layout : checked) {
            TextView titleText = (TextView) layout.getChildAt(0);
            remindersContainer.addView(layout);
        }
    }

    /**
     * Parses both "hh:mm a" strings in Locale.US and returns true when the first is at or before
     * the second, so "09:00 AM" against "05:00 PM" gives true. Either string failing to parse
     * gives false.
     */
    public final boolean isTimeBefore(String time1, String time2) {
        boolean result = false;

        DateFormat format = new SimpleDateFormat("hh:mm a", Locale.US);

        try {
            Date date1 = format.parse(time1);
            Date date2 = format.parse(time2);

            if (date1.compareTo(date2) <= 0) {
                result = true;
            }
        } catch (ParseException pe) {
            Log.e(className, "Exception in compareDate", pe);
        }

        return result;
    }

    /**
     * Splits the five slot layouts into visible and hidden, reorders the visible ones by the time
     * text in each layout's child 1, then re-adds hidden ones first and visible ones after.
     */
    public final void sortContainersByTime() {
        ArrayList<LinearLayout> checked = new ArrayList<>();
        ArrayList<LinearLayout> unchecked = new ArrayList<>();

        for (int i = 0; i < 5; i++) {
            LinearLayout layout = (LinearLayout) remindersContainer.getChildAt(i);
            if (layout.getVisibility() == View.VISIBLE) {
                checked.add(layout);
            } else {
                unchecked.add(layout);
            }
        }

        // Every pair (i, j), including i equal to j, is compared, and the two layouts are swapped
        // whenever the one at i is not later than the one at j. The order comes from this full
        // double loop, not from a single pass.
        int size = checked.size();
        for (int i = 0; i < size; i++) {
            for (int j = 0; j < size; j++) {
                LinearLayout layout1 = checked.get(i);
                LinearLayout layout2 = checked.get(j);

                TextView container1Text = (TextView) layout1.getChildAt(1);
                TextView container2Text = (TextView) layout2.getChildAt(1);

                String time1 = container1Text.getText().toString();
                String time2 = container2Text.getText().toString();

                if (isTimeBefore(time1, time2)) {
                    checked.set(i, layout2);
                    checked.set(j, layout1);
                }
            }
        }

        remindersContainer.removeAllViews();

        for (LinearLayout layout : unchecked) {
            remindersContainer.addView(layout);
        }

        for (LinearLayout layout : checked) {
            remindersContainer.addView(layout);
        }
    }

    /**
     * Gates the background save. Dates are synced first, so the future-time checks compare full
     * date and time. The checks then run in order: some slot selected, every selected slot has
     * time text, the frequency is not the bare "Custom" label, and every selected slot still has a
     * future time.
     */
    public final void validateAndSave(boolean addAnother) {
        VibrationHelper.getInstance().vibrateIfSupported(300L);
        // Both values move to the zone named "Z" before the times are synced from startDate.
        startDate.switchTimezone("Z");
        today.switchTimezone("Z");
        //move the selected times onto the start date
        syncTimesToStartDate();

        // With nothing selected, R.string.set_time is shown and the chain stops.
        if (!(morningSelected || middaySelected || eveningSelected || bedtimeSelected || customTimeSelected)) {
            showError(R.string.set_time);

        } else if ((morningSelected && TextUtils.isEmpty(morningTimeText.getText()))
                || (middaySelected && TextUtils.isEmpty(middayTimeText.getText()))
                || (eveningSelected && TextUtils.isEmpty(eveningTimeText.getText()))
                || (bedtimeSelected && TextUtils.isEmpty(bedtimeTimeText.getText()))
                || (customTimeSelected && TextUtils.isEmpty(startingTimeEdit.getText()))) {
            showError(R.string.set_time);

        } else if (frequencyText.getText().toString().equalsIgnoreCase("Custom")) {
            // The list picker can set the bare "Custom" label through onActivityResult. Saving is
            // refused until a composed custom string replaces it.
            showError(R.string.set_frequency);

        } else if ((morningSelected && !hasFutureMorningTimes())
                || (bedtimeSelected && !hasFutureBedtimeTimes())
                || (customTimeSelected && !hasFutureCustomTimes())
                || (eveningSelected && !hasFutureEveningTimes())
                || (middaySelected && !hasFutureMiddayTimes())) {
            // The future checks also remove past times from their lists. They run left to right
            // and stop at the first failure, so only the slots checked before the stop are pruned.
            showError(R.string.invalid_alarm_time);
        } else {
            // Each save gets a new task, since an AsyncTask can execute only once.
            new SaveRemindersTask(addAnother).execute();
        }
    }

    /**
     * Adds one Time on startDate's date at the given hour and minute to the slot named by label.
     * The same Time object goes into the slot's Time list and its TimedReminder. Any label other
     * than the four fixed slot names, including "Custom", adds nothing.
     */
    public final void addTimeOfDay(int hour, int minute, String label) {
        Time reminderTime = new Time();//local time
        reminderTime.monthDay = startDate.monthDay;
        reminderTime.month = startDate.month;
        reminderTime.year = startDate.year;
        reminderTime.minute = minute;
        reminderTime.hour = hour;
        if (label.equalsIgnoreCase("Morning")) {
            morningTimes.add(reminderTime);
            TimedReminder timedReminder = new TimedReminder();
            timedReminder.time = reminderTime;
            timedReminder.label = label;
            morningReminders.add(timedReminder);
        } else if (label.equalsIgnoreCase("Midday")) {
            middayTimes.add(reminderTime);
            TimedReminder timedReminder = new TimedReminder();
            timedReminder.time = reminderTime;
            timedReminder.label = label;
            middayReminders.add(timedReminder);
        } else if (label.equalsIgnoreCase("Evening")) {
            eveningTimes.add(reminderTime);
            TimedReminder timedReminder = new TimedReminder();
            timedReminder.time = reminderTime;
            timedReminder.label = label;
            eveningReminders.add(timedReminder);
        } else if (label.equalsIgnoreCase("Bedtime")) {
            bedtimeTimes.add(reminderTime);
            TimedReminder timedReminder = new TimedReminder();
            timedReminder.time = reminderTime;
            timedReminder.label = label;
            bedtimeReminders.add(timedReminder);
        }
    }

    /*
     * Sets the date of every selected reminder time to the chosen start date,
     * keeping the selected hour and minute
     */
    public final void syncTimesToStartDate() {
        for (Time time : morningTimes) {
            time.monthDay = startDate.monthDay;
            time.month = startDate.month;
            time.year = startDate.year;
        }
        for (Time time : middayTimes) {
            time.monthDay = startDate.monthDay;
            time.month = startDate.month;
            time.year = startDate.year;
        }
        for (Time time : eveningTimes) {
            time.monthDay = startDate.monthDay;
            time.month = startDate.month;
            time.year = startDate.year;
        }
        for (Time time : bedtimeTimes) {
            time.monthDay = startDate.monthDay;
            time.month = startDate.month;
            time.year = startDate.year;
        }
        for (Time time : customTimes) {
            time.monthDay = startDate.monthDay;
            time.month = startDate.month;
            time.year = startDate.year;
        }
    }

    /**
     * Removes every morning time at or before now. The result comes from the last time examined: a
     * single time earlier today is removed and false is returned, which makes validateAndSave show
     * invalid_alarm_time.
     */
    public final boolean hasFutureMorningTimes() {
        Time now = new Time();
        now.setToNow();
        //prune time list to only future time options; a past time resets the result
        boolean hasFutureMorningTimes = false;
        for (Iterator<Time> iter = morningTimes.iterator(); iter.hasNext(); ) {
            Time morningTime = iter.next();
            // Time.compare orders the two instants, so a value of 0 or less means the reminder
            // time is not later than now.
            if (Time.compare(morningTime, now) <= 0) {
                iter.remove();
                hasFutureMorningTimes = false;
            } else {
                hasFutureMorningTimes = true;
            }
        }

        return hasFutureMorningTimes;
    }

    /**
     * The same pruning rule applied to the midday times.
     */
    public final boolean hasFutureMiddayTimes() {
        Time now = new Time();
        now.setToNow();
        //prune time list to only future time options; a past time resets the result
        boolean hasFutureMiddayTimes = false;
        for (Iterator<Time> iter = middayTimes.iterator(); iter.hasNext(); ) {
            Time middayTime = iter.next();
            if (Time.compare(middayTime, now) <= 0) {
                iter.remove();
                hasFutureMiddayTimes = false;
            } else {
                hasFutureMiddayTimes = true;
            }
        }

        return hasFutureMiddayTimes;
    }


    /**
     * The same pruning rule applied to the evening times.
     */
    public final boolean hasFutureEveningTimes() {
        Time now = new Time();
        now.setToNow();
        //prune time list to only future time options; a past time resets the result
        boolean hasFutureEveningTimes = false;
        for (Iterator<Time> iter = eveningTimes.iterator(); iter.hasNext(); ) {
            Time eveningTime = iter.next();
            if (Time.compare(eveningTime, now) <= 0) {
                iter.remove();
                hasFutureEveningTimes = false;
            } else {
                hasFutureEveningTimes = true;
            }
        }

        return hasFutureEveningTimes;
    }

    /**
     * The same pruning rule applied to the bedtime times.
     */
    public final boolean hasFutureBedtimeTimes() {
        Time now = new Time();
        now.setToNow();

        //prune time list to only future time options; a past time resets the result
        boolean hasFutureBedtimeTimes = false;
        for (Iterator<Time> iter = bedtimeTimes.iterator(); iter.hasNext(); ) {
            Time bedtimeTime = iter.next();
            if (Time.compare(bedtimeTime, now) <= 0) {
                iter.remove();
                hasFutureBedtimeTimes = false;
            } else {
                hasFutureBedtimeTimes = true;
            }
        }

        return hasFutureBedtimeTimes;
    }

    /**
     * The same pruning rule applied to customTimes, which can hold several times because
     * onTimePicked does not clear it.
     */
    public final boolean hasFutureCustomTimes() {
        Time now = new Time();
        now.setToNow();

        //prune time list to only future time options; a past time resets the result
        boolean hasFutureCustomTimes = false;
        for (Iterator<Time> iter = customTimes.iterator(); iter.hasNext(); ) {
            Time customTime = iter.next();
            if (Time.compare(customTime, now) <= 0) {
                iter.remove();
                hasFutureCustomTimes = false;
            } else {
                hasFutureCustomTimes = true;
            }
        }

        return hasFutureCustomTimes;
    }

    /**
     * Hands each saved reminder to the application for scheduling and sends one setup event per
     * reminder. It then navigates: edit mode goes back to the reminders list, "add another" opens
     * the type chooser, and otherwise it opens the reminders list and finishes.
     */
    public final void scheduleReminders(ArrayList<Reminder> reminders, boolean addAnother) {
        // The single-or-multiple value is decided once for the whole list, before the loop.
        if (reminders.size() > 1) {
            setupAttributes.put("reminder_single_vs_multiple_time_attribute", "Multiple");
        } else {
            setupAttributes.put("reminder_single_vs_multiple_time_attribute", "Single");
        }

        for (Reminder reminder : reminders) {

            // An id of -1 comes from the row insert, which sets the id before this runs. That
            // reminder gets an error dialog and no alarm, and the loop goes on to the next one.
            if (reminder.getReminderId() == -1) {
                showError(R.string.could_not_set_alarm);
            } else {
                Intent intent = new Intent(SpecialtyRxApp.getInstance(), AlarmReceiver.class);
                // The reminder id is added as a category, and categories take part in
                // Intent.filterEquals, so intents for different reminder ids never compare as
                // equal.
                intent.addCategory(String.valueOf(reminder.getReminderId()));
                intent.putExtra("reminder_frequency", reminder.getFrequency().getLabel());
                intent.putExtra("reminder_id", reminder.getReminderId());
                intent.putExtra("reminder_type", reminder.getType().getLabel());
                intent.putExtra("group_id", reminder.getTimestamp());
                // customType is read only when customRecurrence is true, so it must have been set
                // by onNewIntent or loadReminderGroup before a custom save.
                intent.putExtra("IS_CUSTOM", customRecurrence);
                intent.putExtra("custom_time", customTimeSelected);
                if (customRecurrence){
                    if (customType.equalsIgnoreCase("on_the")) {
                        intent.putExtra("NTH", nthValue);
                        intent.putExtra("DAY", dayValue);
                    }
                }

                SpecialtyRxApp app = SpecialtyRxApp.getInstance();
                app.scheduleReminder(intent, reminder.getStartTime());
                CVSAnalytics analytics = CVSAnalytics.getInstance(CreateReminderActivity.this);

                // A new reminder reports its type label; edit mode reports the visible title text
                // instead.
                if (!getIntent().getBooleanExtra("reminder_edit", false)) {
                    setupAttributes.put("reminder_type_attribute", reminder.getType().getLabel());
                } else {
                    setupAttributes.put("reminder_type_attribute", reminderTypeText.getText().toString());
                }

                setupAttributes.put("reminder_frequency_attribute", reminder.getFrequency().getLabel());
                setupAttributes.put("reminder_time_attribute", reminder.getStartTime().format("%I:%M %p"));

                // When several slots are selected, the last one checked wins: morning and bedtime
                // together report "Bedtime", and custom overrides all of them.
                String pod = null;
                if (morningSelected) {
                    pod = "Morning";
                }
                if (middaySelected) {
                    pod = "Midday";
                }
                if (eveningSelected) {
                    pod = "Evening";
                }
                if (bedtimeSelected) {
                    pod = "Bedtime";
                }
                if (customTimeSelected) {
                    pod = "Custom";
                }
                setupAttributes.put("reminder_part_of_the_day_attribute", pod);

                Time today = new Time();//default timezone
                today.setToNow();

                // The difference in millis divided by 86,400,000, with integer division
                // truncating, so a start 36 hours ahead reports 1.
                long startDays = (startDate.toMillis(true) - today.toMillis(true)) / (1000 * 60 * 60 * 24);
                setupAttributes.put("reminder_starting_days_from_today_attribute", startDays + "");

                setupAttributes.put("reminder_user_authenticated_attribute", (AppDataStore.getInstance().isLoggedIn() ? "Yes" : "No"));

                analytics.trackEvent("Reminder Set Up", setupAttributes);
            }
        }

        // The reminders list is told whether a custom time was used. Edit mode brings an existing
        // instance forward with CLEAR_TOP and does not finish this activity itself.
        Intent i = new Intent(CreateReminderActivity.this, ManageRemindersActivity.class);
        i.putExtra("custom_time", customTimeSelected);
        if (getIntent().getBooleanExtra("reminder_edit", false)) {
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("reminder_edit", true);
            startActivity(i);
        } else {
            if (addAnother) {
                navigateToReminderType();
            } else {
                i.putExtra("create_reminder", true);
                startActivity(i);
                finish();
            }
        }
    }

    /**
     * Creates one group row and stamps its id onto every reminder as the timestamp before insert.
     * Each reminder then gets its insert id and updates the group. Adherence is created only after
     * all rows exist, and the same list, now holding ids, is returned for scheduling.
     */
    public final ArrayList<Reminder> saveRemindersToDb(ArrayList<Reminder> reminders) {
        long groupId = ReminderDatabase2.getInstance().insertReminderGroup();

        for (Reminder reminder : reminders) {
            reminder.setTimestamp(groupId);
            reminder.setReminderId(ReminderDatabase2.getInstance().insertReminder(reminder));
            ReminderDatabase2.getInstance().updateReminderGroup(reminder);
        }
        ReminderDatabase2.getInstance().createAdherenceForGroup(groupId);

        return reminders;
    }

    /**
     * Stores and schedules one reminder per selected day and per slot time for an "each"
     * recurrence, all under one group, then navigates the same way as scheduleReminders.
     * customFrequency is the comma-split frequency text, whose first part is the frequency label.
     */
    public final void createRecurringReminders(Reminder.Frequency frequency, String message, Reminder.ReminderType reminderType, String name, String notes, int occurrences, String[] customFrequency, long groupId, boolean addAnother) {
        // The parts after the label are joined back into the stored message: "X, each  1st,15th"
        // yields " each  1st,15th,", which loadReminderGroup later reads the day numbers back
        // from.
        for (int k = 1; k < customFrequency.length; k++) {
            message = message + customFrequency[k] + ",";
        }
        // A new reminder has no group yet and gets one here. In edit mode the old group id is
        // kept, so the new rows join it.
        if (groupId == -1) {
            groupId = ReminderDatabase2.getInstance().insertReminderGroup();
        }
        // Day indices 0 to 31 are visited, so selectedDays must have at least 32 entries.
        for (int i = 0; i <= 31; i++) {
            // The combined list of all slot reminders is rebuilt on every day index, in slot
            // order, and is used only when that day is selected.
            ArrayList<TimedReminder> reminders = new ArrayList<>();
            for (TimedReminder reminder : morningReminders) {
                reminders.add(reminder);
            }
            for (TimedReminder reminder : middayReminders) {
                reminders.add(reminder);
            }
            for (TimedReminder reminder : eveningReminders) {
                reminders.add(reminder);
            }
            for (TimedReminder reminder : bedtimeReminders) {
                reminders.add(reminder);
            }
            for (TimedReminder reminder : customReminders) {
                reminders.add(reminder);
            }
            if (selectedDays[i]) {
                for (TimedReminder timedReminder : reminders) {
                    TimedReminder reminder = new TimedReminder();
                    // The new Time is built from the slot's Time, so setting the day below does
                    // not change the shared slot Time.
                    reminder.time = new Time(timedReminder.time);
                    reminder.label = timedReminder.label;

                    // The copy has a Time of its own on the start date's month. A day before the
                    // start date first comes an interval later, as in the stored schedule.
                    reminder.time.monthDay = i;
                    if (i < startDate.monthDay) {
                        // The ratio of the frequency's millis to the monthly millis gives whole
                        // months: a frequency equal to monthly adds 1. With the start on day 20, a
                        // selected day 5 moves a month ahead, and normalize(true) carries month 12
                        // over into the next year.
                        reminder.time.month += (int) (frequency.getMillis() / Reminder.Frequency.MONTHLY.getMillis());
                        reminder.time.normalize(true);
                    }
                    // days past the end of the month roll over to the next month
                    if (reminder.time.month == 1) {
                        if (DateUtils2.isLeapYear(reminder.time.year)) {
                            if (i == 30 || i == 31) {
                                reminder.time.month = 2;
                            }
                        } else if (!DateUtils2.isLeapYear(reminder.time.year)
                                && (i == 29 || i == 30 || i == 31)) {
                            reminder.time.month = 2;
                        }
                    } else if (i == 31) {
                        if (reminder.time.month == 3) {
                            reminder.time.month = 4;
                        }
                        if (reminder.time.month == 5) {
                            reminder.time.month = 6;
                        }
                        if (reminder.time.month == 8) {
                            reminder.time.month = 9;
                        }
                        if (reminder.time.month == 10) {
                            reminder.time.month = 11;
                        }
                    }
                    Reminder reminder1 = new Reminder(reminderType, frequency, message, reminder.time, occurrences, reminder.label, name, notes);
                    reminder1.setTimestamp(groupId);
                    // Each row is inserted before its intent is built, so the intent carries the
                    // id returned by the database. Unlike scheduleReminders, a -1 id is not
                    // checked here.
                    reminder1.setReminderId(ReminderDatabase2.getInstance().insertReminder(reminder1));
                    ReminderDatabase2.getInstance().updateReminderGroup(reminder1);

                    Intent intent = new Intent(SpecialtyRxApp.getInstance(), AlarmReceiver.class);
                    intent.addCategory(String.valueOf(reminder1.getReminderId()));
                    intent.putExtra("reminder_frequency", reminder1.getFrequency().getLabel());
                    intent.putExtra("reminder_id", reminder1.getReminderId());
                    intent.putExtra("reminder_type", reminder1.getType().getLabel());
                    intent.putExtra("group_id", reminder1.getTimestamp());
                    intent.putExtra("IS_CUSTOM", customRecurrence);
                    intent.putExtra("custom_time", customTimeSelected);
                    SpecialtyRxApp app = SpecialtyRxApp.getInstance();
                    app.scheduleReminder(intent, reminder1.getStartTime());
                }
            }
        }
        // Adherence is created once for the whole group, after every row is inserted.
        ReminderDatabase2.getInstance().createAdherenceForGroup(groupId);
        Intent i = new Intent(CreateReminderActivity.this, ManageRemindersActivity.class);
        i.putExtra("custom_time", customTimeSelected);
        if (getIntent().getBooleanExtra("reminder_edit", false)) {
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("reminder_edit", true);
            startActivity(i);
        } else {
            if (addAnother) {
                navigateToReminderType();
            } else {
                i.putExtra("create_reminder", true);
                startActivity(i);
                finish();
            }
        }
    }

    /**
     * builds, stores and schedules the reminders for the current selections
     *
     * @param addAnother whether another is to be added
     */
    public final void saveReminders(boolean addAnother) {
        // For a new reminder the type comes from the launching intent's label. In edit mode it is
        // taken from the stored group, whose old rows are removed before the new set is written
        // under the same group id.
        Reminder.ReminderType reminderType;
        long groupId = -1;
        Reminder reminder = null;

        // The old group is read before anything is deleted, because the first row supplies the
        // type and the list supplies the ids to remove.
        if (getIntent().getBooleanExtra("reminder_edit", false)) {
            ReminderDatabase2 db = ReminderDatabase2.getInstance();
            ArrayList<Reminder> remindersList = db.getRemindersOfGroup(this.getIntent().getLongExtra("group_id", -1L));
            groupId = getIntent().getLongExtra("group_id", -1L);

            // Requires the group to hold at least one reminder; an empty list makes get(0) throw,
            // and SaveRemindersTask only logs the exception.
            reminderType = remindersList.get(0).getType();

            // In edit mode, whether the save is custom is decided from the text alone: any comma
            // in the frequency text makes it custom.
            customRecurrence = frequencyText.getText().toString().split(",").length > 1;

            for (Reminder reminder2 : remindersList) {
                // Upcoming adherence entries go first, while the reminder rows they belong to
                // still exist.
                db.deleteUpcomingAdherence((int) reminder2.getReminderId());
            }

            // The replaced reminders' alarms are cancelled as the detail screen's delete does.
            for (Reminder reminder1 : remindersList) {
                db.deleteReminder((int) reminder1.getReminderId());
                ReminderUtils.snooze((int) reminder1.getReminderId());
            }

            // Recreates the slot lists from the visible texts and flags, then copies startDate
            // onto them. This undoes the pruning that validateAndSave's future checks did on the
            // UI thread.
            rebuildTimeLists();
            syncTimesToStartDate();
        } else {
            // Requires a reminder_type extra naming a known type, because the label is looked up
            // through fromLabel.
            reminderType = Reminder.ReminderType.fromLabel(getIntent().getStringExtra("reminder_type"));
        }

        String name = nameEdit.getText().toString();
        String notes = notesEdit.getText().toString();

        // The custom path splits the frequency text on commas and takes the first part as the
        // frequency label. customType then picks per-day rows ("each") or a single nth-weekday
        // date ("on_the").
        if (customRecurrence) {
            String message = "";
            String[] customFrequency = frequencyText.getText().toString().split(",");

            Reminder.Frequency frequency = Reminder.Frequency.fromLabel(customFrequency[0]);
            if (customType.equalsIgnoreCase("each")) {
                createRecurringReminders(frequency, message, reminderType, name, notes, 1, customFrequency, groupId, addAnother);
            } else if (customType.equalsIgnoreCase("on_the")) {
                ArrayList<Reminder> reminders1 = new ArrayList<>();
                // The stored message has the form "on_the <nth> <day>". loadReminderGroup reads
                // its last two space-separated words back as nthValue and dayValue.
                String monthMessage = "on_the" + " " + nthValue + " " + dayValue;
                // calculate the day that falls on the nth day of week
                int nth = Reminder.WeekPosition.numberForLabel(nthValue);
                int day = Reminder.Weekday.numberForLabel(dayValue);
                // The day comes from startDate's month and year and is truncated to an int when it
                // is applied below.
                double dayOfMonth = DateUtils2.nthWeekdayOfMonth(nth, day, startDate.month, startDate.year);

                for (TimedReminder timedReminder : customReminders) {
                    // Only the custom slot's times are moved to the computed day; the fixed slot
                    // reminders below keep the start date's day.
                    timedReminder.time.monthDay = (int) dayOfMonth;
                    reminder = new Reminder(reminderType, frequency, monthMessage, timedReminder.time, 1, timedReminder.label, name, notes);
                    reminders1.add(reminder);
                }

                for (TimedReminder timedReminder : morningReminders) {
                    reminder = new Reminder(reminderType, frequency, monthMessage, timedReminder.time, 1, timedReminder.label, name, notes);
                    reminders1.add(reminder);
                }
                for (TimedReminder timedReminder : middayReminders) {
                    reminder = new Reminder(reminderType, frequency, monthMessage, timedReminder.time, 1, timedReminder.label, name, notes);
                    reminders1.add(reminder);
                }
                for (TimedReminder timedReminder : eveningReminders) {
                    reminder = new Reminder(reminderType, frequency, monthMessage, timedReminder.time, 1, timedReminder.label, name, notes);
                    reminders1.add(reminder);
                }
                for (TimedReminder timedReminder : bedtimeReminders) {
                    reminder = new Reminder(reminderType, frequency, monthMessage, timedReminder.time, 1, timedReminder.label, name, notes);
                    reminders1.add(reminder);
                }
                // In edit mode the rows are written straight into the kept group id instead of
                // through saveRemindersToDb, which would create a new group.
                if (getIntent().getBooleanExtra("reminder_edit", false)) {
                    for (Reminder reminder1 : reminders1) {
                        reminder1.setTimestamp(groupId);
                        reminder1.setReminderId(ReminderDatabase2.getInstance().insertReminder(reminder1));
                        ReminderDatabase2.getInstance().updateReminderGroup(reminder1);
                    }
                    ReminderDatabase2.getInstance().createAdherenceForGroup(groupId);
                    scheduleReminders(reminders1, addAnother);
                } else {
                    ArrayList<Reminder> remindersToSchedule = saveRemindersToDb(reminders1);
                    scheduleReminders(remindersToSchedule, addAnother);
                }
            }
        } else {
            // The whole trimmed frequency text is the label here, with an empty message, and each
            // slot time becomes one row with an occurrence count of 1.
            Reminder.Frequency frequency = Reminder.Frequency.fromLabel(frequencyText.getText().toString().trim());
            ArrayList<Reminder> reminders1 = new ArrayList<>();
            for (TimedReminder timedReminder : morningReminders) {
                reminder = new Reminder(reminderType, frequency, "", timedReminder.time, 1, timedReminder.label, name, notes);
                reminders1.add(reminder);
            }
            for (TimedReminder timedReminder : middayReminders) {
                reminder = new Reminder(reminderType, frequency, "", timedReminder.time, 1, timedReminder.label, name, notes);
                reminders1.add(reminder);
            }
            for (TimedReminder timedReminder : eveningReminders) {
                reminder = new Reminder(reminderType, frequency, "", timedReminder.time, 1, timedReminder.label, name, notes);
                reminders1.add(reminder);
            }
            for (TimedReminder timedReminder : bedtimeReminders) {
                reminder = new Reminder(reminderType, frequency, "", timedReminder.time, 1, timedReminder.label, name, notes);
                reminders1.add(reminder);
            }

            for (TimedReminder timedReminder : customReminders) {
                reminder = new Reminder(reminderType, frequency, "", timedReminder.time, 1, timedReminder.label, name, notes);
                reminders1.add(reminder);
            }

            // Edit mode reuses the existing group id; a new reminder gets a fresh group from
            // saveRemindersToDb. Both then go to scheduleReminders, which also navigates.
            if (getIntent().getBooleanExtra("reminder_edit", false)) {
                for (Reminder reminderAdded : reminders1) {
                    reminderAdded.setTimestamp(groupId);
                    reminderAdded.setReminderId(ReminderDatabase2.getInstance().insertReminder(reminderAdded));
                    ReminderDatabase2.getInstance().updateReminderGroup(reminderAdded);
                }
                ReminderDatabase2.getInstance().createAdherenceForGroup(groupId);
                scheduleReminders(reminders1, addAnother);
            } else {
                ArrayList<Reminder> remindersToSchedule = saveRemindersToDb(reminders1);
                scheduleReminders(remindersToSchedule, addAnother);
            }
        }
    }

    /**
     * Fills the form from a stored group. The title and the Done-only buttons are set once, then
     * each reminder restores its slot, frequency, name and notes. Because every reminder
     * overwrites those shared texts, the last one's values are what stay on screen.
     */
    public final void loadReminderGroup(long groupId) {
        Time now = new Time();
        now.setToNow();

        // Only the Time lists are cleared here; restoreTimeSlot clears the TimedReminder lists
        // each time it is called.
        morningTimes.clear();
        eveningTimes.clear();
        middayTimes.clear();
        bedtimeTimes.clear();
        customTimes.clear();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.edit_reminder_string));
        }

        ReminderDatabase2 db = ReminderDatabase2.getInstance();

        ArrayList<Reminder> reminders = db.getRemindersOfGroup(groupId);
        // The title prefers the stored custom name and falls back to the type label. An empty
        // group leaves the type text as onCreate set it.
        if (!reminders.isEmpty()) {
            if (reminders.get(0).getTitle().trim().length() > 0) {
                reminderTypeText.setText(reminders.get(0).getTitle().trim());
            } else {
                reminderTypeText.setText(reminders.get(0).getType().getLabel().trim());
            }
        }
        // Edit mode offers only Done, so "save and add another" is hidden.
        saveButton.setText("Done");
        saveAndAddButton.setVisibility(View.GONE);

        for (int i = 0; i < reminders.size(); i++) {
            Reminder reminder = reminders.get(i);

            // The latest alert for this reminder decides the start date shown below. The returned
            // object is used without a null check, so an alert record must exist.
            Reminder reminderAlert = ReminderDatabase2.getInstance().getLatestAlert(reminder.getReminderId());
            String freqText = reminder.getFrequency().getLabel();
            // A non-empty message means a custom recurrence, and the text becomes label, comma,
            // message: a message of " each  1st,15th," on label "X" shows "X,  each  1st,15th,".
            if (reminder.getMessage().length() != 0) {
                freqText = freqText + ", " + reminder.getMessage();
            }
            frequencyText.setText(StringEscapeUtils.escapeJava(freqText));
            String title = reminder.getTitle().trim();
            if (TextUtils.isEmpty(title)) {
                nameEdit.setHint(reminder.getType().getLabel());
            } else {
                nameEdit.setText(title);
            }

            notesEdit.setText(reminder.getSubtitle());

            customRecurrence = (reminder.getMessage().length() != 0);

            if (customRecurrence) {
                // A stored "each" message contains no ", ", so customFrequency[0] is the whole
                // message and its "each" picks the branch.
                String[] customFrequency = reminder.getMessage().split(", ");
                if (customFrequency[0].trim().contains("each")) {
                    customType = "each";
                    // Editing an "each" recurrence reads the days chosen before back from the
                    // day numbers in the message.
                    selectedDays = new boolean[32];
                    for (String part : reminder.getMessage().split(",")) {
                        String digits = part.replaceAll("\\D", "");
                        if (digits.length() > 0 && digits.length() <= 2 && Integer.parseInt(digits) < selectedDays.length) {
                            selectedDays[Integer.parseInt(digits)] = true;
                        }
                    }
                } else {
                    // Anything without "each" is read as "on_the". The last two space-separated
                    // words of the message become nthValue and dayValue.
                    customType = "on_the";
                    String[] parts = customFrequency[0].split(" ");
                    nthValue = parts[parts.length - 2];
                    dayValue = parts[parts.length - 1];
                }
            }

            Time time = reminder.getStartTime();
            // The stored start time is moved to the device's current zone before its hour and
            // minute are read for display.
            time.switchTimezone(Time.getCurrentTimezone());

            String currentTimePeriod = reminder.getNote();
            String timeToSet = "";
            int hour = time.hour;
            int minute = time.minute;
            if (hour > 11) {
                timeToSet = new StringBuilder().append((hour == 12) ? hour : hour - 12).append(":").append(String.format("%02d", minute)).append(" PM").toString();
            } else {
                timeToSet = new StringBuilder().append(hour == 0 ? "12" : hour).append(":").append(String.format("%02d", minute)).append(" AM").toString();
            }
            // The period comes from the reminder's note and is matched against the slot names. Any
            // unmatched value, "Custom" included, restores the custom slot.
            restoreTimeSlot(currentTimePeriod, timeToSet, hour, minute);
            // With no earlier alert the start date is the reminder's own date. Otherwise it is the
            // day after the last alert: 24 hours of millis are added and the result is moved to
            // the current zone. dateSelected then rebuilds the slot lists from the restored texts.
            if (reminderAlert.getLastTime() == null) {
                dateSelected(time.year, time.month, time.monthDay);
            } else {
                Time newTime = reminderAlert.getLastTime();
                // The fixed 24-hour step goes through millis, so the Time re-derives its calendar
                // fields with the next set().
                newTime.set(newTime.toMillis(true) + 24 * 60 * 60 * 1000);
                newTime.switchTimezone(Time.getCurrentTimezone());
                datePicker = DatePickerFragment.newInstanceWithLimits(Calendar.getInstance().getTimeInMillis(), -1L);
                dateSelected(newTime.year, newTime.month, newTime.monthDay);
            }
            //keep the reminder being edited
            editingReminder = reminder;
            // Taken after the name text is filled, so cancelReminder can later tell whether the
            // user renamed the reminder.
            originalName = nameEdit.getText().toString().trim();
        }
        // Visible slots are reordered by their restored time texts once every reminder has been
        // applied.
        sortContainersByTime();
    }

    /**
     * Marks one slot as selected, shows its container and sets its text to timeToSet. The matching
     * Time list gets a Time with only hour and minute set. All five TimedReminder lists are
     * cleared first; rebuildTimeLists, which dateSelected calls next, fills them again from the
     * texts.
     */
    public final void restoreTimeSlot(String period, String timeToSet, int hour, int minute) {
        morningReminders.clear();
        bedtimeReminders.clear();
        eveningReminders.clear();
        middayReminders.clear();
        customReminders.clear();

        if (period.equalsIgnoreCase("Morning")) {
            morningContainer.setVisibility(View.VISIBLE);
            morningSelected = true;
            morningButton.setImageResource(R.drawable.ic_morning_selected);
            morningTimeText.setText(StringEscapeUtils.escapeJava(timeToSet));
            Time time = new Time();
            time.hour = hour;
            time.minute = minute;
            time.switchTimezone(Time.getCurrentTimezone());
            morningTimes.add(time);
        } else if (period.equalsIgnoreCase("Midday")) {
            middayContainer.setVisibility(View.VISIBLE);
            middaySelected = true;
            middayButton.setImageResource(R.drawable.ic_midday_selected);
            middayTimeText.setText(StringEscapeUtils.escapeJava(timeToSet));
            Time time = new Time();
            time.hour = hour;
            time.minute = minute;
            time.switchTimezone(Time.getCurrentTimezone());
            middayTimes.add(time);
        } else if (period.equalsIgnoreCase("Evening")) {
            eveningContainer.setVisibility(View.VISIBLE);
            eveningSelected = true;
            eveningButton.setImageResource(R.drawable.ic_evening_selected);
            eveningTimeText.setText(StringEscapeUtils.escapeJava(timeToSet));
            Time time = new Time();
            time.hour = hour;
            time.minute = minute;
            time.switchTimezone(Time.getCurrentTimezone());
            eveningTimes.add(time);
        } else if (period.equalsIgnoreCase("Bedtime")) {
            bedtimeContainer.setVisibility(View.VISIBLE);
            bedtimeSelected = true;
            bedtimeButton.setImageResource(R.drawable.ic_bedtime_selected);
            bedtimeTimeText.setText(StringEscapeUtils.escapeJava(timeToSet));
            Time time = new Time();
            time.hour = hour;
            time.minute = minute;
            time.switchTimezone(Time.getCurrentTimezone());
            bedtimeTimes.add(time);
        } else {
            // The fallback branch also covers periods that match no fixed slot name, and it writes
            // timeToSet to the custom time field without escapeJava.
            customContainer.setVisibility(View.VISIBLE);
            customButton.setImageResource(R.drawable.ic_custom_selected);
            customTimeSelected = true;
            startingTimeEdit.setText(timeToSet);
            Time time = new Time();
            time.hour = hour;
            time.minute = minute;
            time.switchTimezone(Time.getCurrentTimezone());
            customTimes.add(time);
        }
    }

    /**
     * Handles the frequency picker result under request code 5001. The chosen text always replaces
     * the frequency text, and "custom" also opens the custom recurrence screen as a plain activity
     * start.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 5001) {

                String optionSelected = data.getStringExtra("extra_result_text");

                // For "custom", customRecurrence is left as it is and the bare "Custom" text is
                // shown, which validateAndSave refuses until a composed string arrives through
                // onNewIntent.
                if (optionSelected.equalsIgnoreCase("custom")) {

                    Intent intent = new Intent();
                    intent.setClass(CreateReminderActivity.this, CreateCustomReminderActivity.class);

                    // if we're editing a reminder, load its values into intent
                    if (getIntent().getBooleanExtra("reminder_edit", false)) {
                        // When editing, the existing message and frequency label are passed along
                        // so the custom screen can start from the stored pattern.
                        intent.putExtra("Custom String Value", editingReminder.getMessage());
                        intent.putExtra("Custom Month Value", editingReminder.getFrequency().getLabel());
                    }

                    intent.putExtra("key_extra_screen_name_for_analytics", getScreenName() + " - Define Recurrence");
                    startActivity(intent);
                } else {
                    customRecurrence = false;
                }

                frequencyText.setText(data.getStringExtra("extra_result_text"));
            }
        } else if (requestCode == 101) {
            // Request code 101 also triggers a vibration here, but only for results that are not
            // RESULT_OK.
            VibrationHelper.getInstance().vibrateIfSupported(300L);
        }

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

    }

    /**
     * The home action is hidden in edit mode. The menu must contain R.id.action_home, or
     * setVisible is called on null.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = (MenuItem) menu.findItem(R.id.action_home);
        if (getIntent().getBooleanExtra("reminder_edit", false)) {
            item.setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * For request 101, Settings.System.canWrite decides the result. If writing is allowed, haptic
     * feedback plays on the save button; if not, the permission is recorded as not granted in the
     * data store.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 101: {
                if (Settings.System.canWrite(this)) {
                    VibrationHelper.getInstance().performHapticFeedback(this, saveButton, 300L);
                } else {
                    userManager.setPermission(Manifest.permission.WRITE_SECURE_SETTINGS, false);
                }
                return;
            }
        }
    }

    /**
     * A page-view state is sent on every resume, including a return from the custom recurrence
     * screen. Edit mode (mode 1) is tracked as the edit page.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mode != 1) {
            trackSetupPage();
        } else {
            trackEditPage();
        }
    }

    /**
     * Builds the setup page context. Logged-in users report logged-in and registered. Logged-out
     * users report not logged in, plus registered or unregistered from isRegistered. The four
     * subsection keys all take the same value.
     */
    public final void trackSetupPage() {
        HashMap event2Context = new HashMap();
        event2Context.put(AnalyticsKey.CVS_PAGE.getValue(), AnalyticsEvent.REMINDER_SETUP2.getValue());
        if (userManager.isLoggedIn()) {
            event2Context.put(AnalyticsKey.CVS_LOGIN_STATE.getValue(), AnalyticsPage.CVS_LOGIN_STATE.getTag());
            event2Context.put(AnalyticsKey.CVS_REGISTRATION_STATE.getValue(), AnalyticsPage.CVS_REGISTRATION_STATE.getTag());
        } else {
            if (userManager.isRegistered()) {
                event2Context.put(AnalyticsKey.CVS_LOGIN_STATE.getValue(), AnalyticsPage.CVS_NOT_LOGIN_STATE.getTag());
                event2Context.put(AnalyticsKey.CVS_REGISTRATION_STATE.getValue(), AnalyticsPage.CVS_REGISTRATION_STATE.getTag());
            } else {
                event2Context.put(AnalyticsKey.CVS_LOGIN_STATE.getValue(), AnalyticsPage.CVS_NOT_LOGIN_STATE.getTag());
                event2Context.put(AnalyticsKey.CVS_REGISTRATION_STATE.getValue(), AnalyticsPage.CVS_UN_REGISTRATION_STATE.getTag());
            }
        }
        event2Context.put(AnalyticsKey.CVS_PLATFORM.getValue(), AnalyticsPage.CVS_PLATFORM.getTag());
        event2Context.put(AnalyticsKey.CVS_SUBSECTION1.getValue(), AnalyticsPage.CVS_PLATFORM_PATIENTS.getTag());
        event2Context.put(AnalyticsKey.CVS_SUBSECTION2.getValue(), AnalyticsPage.CVS_PLATFORM_PATIENTS.getTag());
        event2Context.put(AnalyticsKey.CVS_SUBSECTION3.getValue(), AnalyticsPage.CVS_PLATFORM_PATIENTS.getTag());
        event2Context.put(AnalyticsKey.CVS_SUBSECTION4.getValue(), AnalyticsPage.CVS_PLATFORM_PATIENTS.getTag());
        event2Context.put(AnalyticsKey.CVS_PAGE_DETAIL.getValue(), AnalyticsPage.CVS_REMINDER_SETUP2.getTag());
        AdobeAnalytics.trackState(AnalyticsEvent.REMINDER_SETUP2.getValue(), event2Context);
    }

    /**
     * The same context as trackSetupPage, with the edit page name and detail instead.
     */
    public final void trackEditPage() {
        HashMap event1Context = new HashMap();
        event1Context.put(AnalyticsKey.CVS_PAGE.getValue(), AnalyticsEvent.REMINDER_EDIT.getValue());
        if (userManager.isLoggedIn()) {
            event1Context.put(AnalyticsKey.CVS_LOGIN_STATE.getValue(), AnalyticsPage.CVS_LOGIN_STATE.getTag());
            event1Context.put(AnalyticsKey.CVS_REGISTRATION_STATE.getValue(), AnalyticsPage.CVS_REGISTRATION_STATE.getTag());
        } else {
            if (userManager.isRegistered()) {
                event1Context.put(AnalyticsKey.CVS_LOGIN_STATE.getValue(), AnalyticsPage.CVS_NOT_LOGIN_STATE.getTag());
                event1Context.put(AnalyticsKey.CVS_REGISTRATION_STATE.getValue(), AnalyticsPage.CVS_REGISTRATION_STATE.getTag());
            } else {
                event1Context.put(AnalyticsKey.CVS_LOGIN_STATE.getValue(), AnalyticsPage.CVS_NOT_LOGIN_STATE.getTag());
                event1Context.put(AnalyticsKey.CVS_REGISTRATION_STATE.getValue(), AnalyticsPage.CVS_UN_REGISTRATION_STATE.getTag());
            }
        }
        event1Context.put(AnalyticsKey.CVS_PLATFORM.getValue(), AnalyticsPage.CVS_PLATFORM.getTag());
        event1Context.put(AnalyticsKey.CVS_SUBSECTION1.getValue(), AnalyticsPage.CVS_PLATFORM_PATIENTS.getTag());
        event1Context.put(AnalyticsKey.CVS_SUBSECTION2.getValue(), AnalyticsPage.CVS_PLATFORM_PATIENTS.getTag());
        event1Context.put(AnalyticsKey.CVS_SUBSECTION3.getValue(), AnalyticsPage.CVS_PLATFORM_PATIENTS.getTag());
        event1Context.put(AnalyticsKey.CVS_SUBSECTION4.getValue(), AnalyticsPage.CVS_PLATFORM_PATIENTS.getTag());
        event1Context.put(AnalyticsKey.CVS_PAGE_DETAIL.getValue(), AnalyticsPage.CVS_REMINDER_EDIT.getTag());
        AdobeAnalytics.trackState(AnalyticsEvent.REMINDER_EDIT.getValue(), event1Context);
    }

    /**
     * Sends the setup-success action with an interaction detail made of the success prefix
     * followed by the lower-cased reminder type.
     */
    public final void trackReminderSuccess() {
        HashMap formEventContext = new HashMap();
        StringBuilder subsection0Builder = new StringBuilder(AnalyticsPage.CVS_INTERACTION_DETAIL_REMINDER_SUCCESS.getTag());
        // reminderType itself is overwritten with the lower-case form. Because the matches ignore
        // case, a second call leaves it unchanged. reminderType must be non-null, which holds only
        // when a reminder_type extra was present.
        if (reminderType.equalsIgnoreCase("Refill Reminder")) {
            reminderType = "refill reminder";
        }
        if (reminderType.equalsIgnoreCase("Doctor Appt.")) {
            reminderType = "doctor appt";
        }
        if (reminderType.equalsIgnoreCase("Take Medications")) {
            reminderType = "take medications";
        }
        if (reminderType.equalsIgnoreCase("Lab Visit")) {
            reminderType = "lab visit";
        }
        subsection0Builder.append(reminderType);
        if (userManager.isLoggedIn()) {
            formEventContext.put(AnalyticsKey.CVS_LOGIN_STATE.getValue(), AnalyticsPage.CVS_LOGIN_STATE.getTag());
            formEventContext.put(AnalyticsKey.CVS_REGISTRATION_STATE.getValue(), AnalyticsPage.CVS_REGISTRATION_STATE.getTag());
        } else {
            if (userManager.isRegistered()) {
                formEventContext.put(AnalyticsKey.CVS_LOGIN_STATE.getValue(), AnalyticsPage.CVS_NOT_LOGIN_STATE.getTag());
                formEventContext.put(AnalyticsKey.CVS_REGISTRATION_STATE.getValue(), AnalyticsPage.CVS_REGISTRATION_STATE.getTag());
            } else {
                formEventContext.put(AnalyticsKey.CVS_LOGIN_STATE.getValue(), AnalyticsPage.CVS_NOT_LOGIN_STATE.getTag());
                formEventContext.put(AnalyticsKey.CVS_REGISTRATION_STATE.getValue(), AnalyticsPage.CVS_UN_REGISTRATION_STATE.getTag());
            }
        }
        formEventContext.put(AnalyticsKey.CVS_PLATFORM.getValue(), AnalyticsPage.CVS_PLATFORM.getTag());
        // The StringBuilder object itself is put in the map, not its string.
        formEventContext.put(AnalyticsKey.CVS_INTERACTION_DETAIL.getValue(), subsection0Builder);
        formEventContext.put(AnalyticsKey.CVS_INTERACTIONS.getValue(), AnalyticsPage.FORM_START_1.getTag());
        AdobeAnalytics.trackAction(AnalyticsAction.ACTION_REMINDER_SUCCESS.getValue(), formEventContext);
    }

    /**
     * The same lower-casing of reminderType as trackReminderSuccess, sent as the edit-success
     * action with the edit prefix.
     */
    public final void trackReminderEditSuccess() {
        HashMap formEventContext = new HashMap();
        StringBuilder subsection0Builder = new StringBuilder(AnalyticsPage.CVS_INTERACTION_DETAIL_REMINDER_EDIT_SUCCESS.getTag());
        if (reminderType.equalsIgnoreCase("Refill Reminder")) {
            reminderType = "refill reminder";
        }
        if (reminderType.equalsIgnoreCase("Doctor Appt.")) {
            reminderType = "doctor appt";
        }
        if (reminderType.equalsIgnoreCase("Take Medications")) {
            reminderType = "take medications";
        }
        if (reminderType.equalsIgnoreCase("Lab Visit")) {
            reminderType = "lab visit";
        }
        subsection0Builder.append(reminderType);
        if (userManager.isLoggedIn()) {
            formEventContext.put(AnalyticsKey.CVS_LOGIN_STATE.getValue(), AnalyticsPage.CVS_LOGIN_STATE.getTag());
            formEventContext.put(AnalyticsKey.CVS_REGISTRATION_STATE.getValue(), AnalyticsPage.CVS_REGISTRATION_STATE.getTag());
        } else {
            if (userManager.isRegistered()) {
                formEventContext.put(AnalyticsKey.CVS_LOGIN_STATE.getValue(), AnalyticsPage.CVS_NOT_LOGIN_STATE.getTag());
                formEventContext.put(AnalyticsKey.CVS_REGISTRATION_STATE.getValue(), AnalyticsPage.CVS_REGISTRATION_STATE.getTag());
            } else {
                formEventContext.put(AnalyticsKey.CVS_LOGIN_STATE.getValue(), AnalyticsPage.CVS_NOT_LOGIN_STATE.getTag());
                formEventContext.put(AnalyticsKey.CVS_REGISTRATION_STATE.getValue(), AnalyticsPage.CVS_UN_REGISTRATION_STATE.getTag());
            }
        }
        formEventContext.put(AnalyticsKey.CVS_PLATFORM.getValue(), AnalyticsPage.CVS_PLATFORM.getTag());
        formEventContext.put(AnalyticsKey.CVS_INTERACTION_DETAIL.getValue(), subsection0Builder);
        formEventContext.put(AnalyticsKey.CVS_INTERACTIONS.getValue(), AnalyticsPage.FORM_START_1.getTag());
        AdobeAnalytics.trackAction(AnalyticsAction.ACTION_REMINDER_EDIT_SUCCESS.getValue(), formEventContext);
    }

    /**
     * Returns to the type chooser with CLEAR_TOP, which clears the activities above an existing
     * instance, and finishes this one so that the next reminder starts from a fresh form.
     */
    public final void navigateToReminderType() {
        Intent intent = new Intent(this, CreateReminderTypeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Throws away all slot lists and recreates one Time and one TimedReminder per slot from its
     * visible "hh:mm a" text. A slot is rebuilt when it is selected, or when its picker was never
     * opened and its text is non-empty. The new Time objects carry only hour and minute.
     */
    @SuppressWarnings("ConstantConditions")
    public final void rebuildTimeLists() {
        try {
            morningReminders.clear();
            eveningReminders.clear();
            middayReminders.clear();
            eveningReminders.clear();
            bedtimeReminders.clear();
            customReminders.clear();
            morningTimes.clear();
            middayTimes.clear();
            eveningTimes.clear();
            bedtimeTimes.clear();
            customTimes.clear();

            if ((!morningTimeChanged && !TextUtils.isEmpty(morningTimeText.getText())) || morningSelected) {
                // Parsing uses Locale.US, so the AM/PM markers must be the English ones the rest
                // of this screen writes.
                SimpleDateFormat df = new SimpleDateFormat("hh:mm a", Locale.US);
                Date date = null;
                String selectedTime = morningTimeText.getText().toString();

                try {
                    date = df.parse(selectedTime);
                } catch (ParseException pe) {
                    Log.e(className, "Exception in getRemindersToAdd", pe);
                }

                Calendar c = Calendar.getInstance();
                // This slot keeps going when its text does not parse and falls back to the current
                // time of day. In the later slots a null date reaches setTime, and the exception
                // is caught by the outer catch, which logs it and skips the remaining slots.
                if (date != null) {
                    c.setTime(date);
                }

                // AM_PM 0 takes HOUR, 0 to 11. PM takes HOUR_OF_DAY: "05:00 PM" gives 17, "12:30
                // PM" gives 12, and "12:15 AM" gives 0.
                int isMorningTime = c.get(Calendar.AM_PM);

                Time morningTime = new Time();
                if (isMorningTime == 0) {
                    morningTime.hour = c.get(Calendar.HOUR);
                } else {
                    if (c.get(Calendar.HOUR) == 12) {
                        morningTime.hour = c.get(Calendar.HOUR);
                    } else {
                        morningTime.hour = c.get(Calendar.HOUR_OF_DAY);
                    }
                }
                morningTime.minute = c.get(Calendar.MINUTE);

                // Moved to the device's current zone, the same zone restoreTimeSlot uses for its
                // hour and minute.
                morningTime.switchTimezone(Time.getCurrentTimezone());

                morningTimes.add(morningTime);

                TimedReminder timedReminder = new TimedReminder();
                timedReminder.time = morningTime;
                timedReminder.label = "Morning";
                morningReminders.add(timedReminder);

            }

            if ((!middayTimeChanged && !TextUtils.isEmpty(middayTimeText.getText())) || middaySelected) {
                SimpleDateFormat df = new SimpleDateFormat("hh:mm a", Locale.US);
                Date date = null;
                String selectedTime = middayTimeText.getText().toString();

                try {
                    date = df.parse(selectedTime);
                } catch (ParseException pe) {
                    Log.e(className, "Exception in getRemindersToAdd", pe);
                }

                Calendar c = Calendar.getInstance();
                // Here the parsed date is set without the null check used for the morning slot.
                c.setTime(date);

                int isMiddayTime = c.get(Calendar.AM_PM);

                Time middayTime = new Time();
                if (isMiddayTime == 0) {
                    middayTime.hour = c.get(Calendar.HOUR);
                } else {
                    if (c.get(Calendar.HOUR) == 12) {
                        middayTime.hour = c.get(Calendar.HOUR);
                    } else {
                        middayTime.hour = c.get(Calendar.HOUR_OF_DAY);
                    }
                }
                middayTime.minute = c.get(Calendar.MINUTE);

                middayTime.switchTimezone(Time.getCurrentTimezone());

                middayTimes.add(middayTime);

                TimedReminder timedReminder = new TimedReminder();
                timedReminder.time = middayTime;
                timedReminder.label = "Midday";
                middayReminders.add(timedReminder);

            }

            if ((!eveningTimeChanged && !TextUtils.isEmpty(eveningTimeText.getText())) || eveningSelected) {
                SimpleDateFormat df = new SimpleDateFormat("hh:mm a", Locale.US);
                Date date = null;
                String selectedTime = eveningTimeText.getText().toString();

                try {
                    date = df.parse(selectedTime);
                } catch (ParseException pe) {
                    Log.e(className, "Exception in getRemindersToAdd", pe);
                }

                Calendar c = Calendar.getInstance();
                c.setTime(date);

                int isEveningTime = c.get(Calendar.AM_PM);

                Time eveningTime = new Time();
                if (isEveningTime == 0) {
                    eveningTime.hour = c.get(Calendar.HOUR);
                } else {
                    if (c.get(Calendar.HOUR) == 12) {
                        eveningTime.hour = c.get(Calendar.HOUR);
                    } else {
                        eveningTime.hour = c.get(Calendar.HOUR_OF_DAY);
                    }
                }
                eveningTime.minute = c.get(Calendar.MINUTE);

                eveningTime.switchTimezone(Time.getCurrentTimezone());

                eveningTimes.add(eveningTime);

                TimedReminder timedReminder = new TimedReminder();
                timedReminder.time = eveningTime;
                timedReminder.label = "Evening";
                eveningReminders.add(timedReminder);
            }
            if ((!bedtimeTimeChanged && !TextUtils.isEmpty(bedtimeTimeText.getText())) || bedtimeSelected) {
                SimpleDateFormat df = new SimpleDateFormat("hh:mm a", Locale.US);
                Date date = null;
                String selectedTime = bedtimeTimeText.getText().toString();

                try {
                    date = df.parse(selectedTime);
                } catch (ParseException pe) {
                    Log.e(className, "Exception in getRemindersToAdd", pe);
                }

                Calendar c = Calendar.getInstance();
                c.setTime(date);

                int isBedtime = c.get(Calendar.AM_PM);

                Time bedtimeTime = new Time();
                if (isBedtime == 0) {
                    bedtimeTime.hour = c.get(Calendar.HOUR);
                } else {
                    if (c.get(Calendar.HOUR) == 12) {
                        bedtimeTime.hour = c.get(Calendar.HOUR);
                    } else {
                        bedtimeTime.hour = c.get(Calendar.HOUR_OF_DAY);
                    }
                }
                bedtimeTime.minute = c.get(Calendar.MINUTE);

                // The bedtime Time passes through the zone named "Z" before being moved to the
                // current zone, unlike the other slots.
                bedtimeTime.switchTimezone("Z");

                bedtimeTime.switchTimezone(Time.getCurrentTimezone());

                bedtimeTimes.add(bedtimeTime);

                TimedReminder timedReminder = new TimedReminder();
                timedReminder.time = bedtimeTime;
                timedReminder.label = "Bedtime";
                bedtimeReminders.add(timedReminder);

            }
            // The custom slot reads startingTimeEdit. When rebuilt, customTimes ends with this
            // single entry in place of any earlier picks.
            if ((!customTimeChanged && !TextUtils.isEmpty(startingTimeEdit.getText())) || customTimeSelected) {
                SimpleDateFormat df = new SimpleDateFormat("hh:mm a", Locale.US);
                Date date = null;
                String selectedTime = startingTimeEdit.getText().toString();

                try {
                    date = df.parse(selectedTime);
                } catch (ParseException pe) {
                    Log.e(className, "Exception in getRemindersToAdd", pe);
                }

                Calendar c = Calendar.getInstance();
                c.setTime(date);

                int isCustomtime = c.get(Calendar.AM_PM);

                Time customTime = new Time();
                if (isCustomtime == 0) {
                    customTime.hour = c.get(Calendar.HOUR);
                } else {
                    if (c.get(Calendar.HOUR) == 12) {
                        customTime.hour = c.get(Calendar.HOUR);
                    } else {
                        customTime.hour = c.get(Calendar.HOUR_OF_DAY);
                    }
                }
                customTime.minute = c.get(Calendar.MINUTE);
                customTime.switchTimezone(Time.getCurrentTimezone());

                customTimes.add(customTime);

                TimedReminder timedReminder = new TimedReminder();
                timedReminder.time = customTime;
                timedReminder.label = "Custom";
                customReminders.add(timedReminder);
            }
        } catch (Exception e) {
            // Any failure stops the rebuild part-way: lists already filled keep their entries, and
            // later slots stay empty.
            Log.d(className, "Exception in getRemindersToAdd : " + e.getMessage(), e);
        }
    }


    /**
     * Pairs one slot Time with its slot label. The label is passed into the Reminder constructor,
     * and when a group is loaded, the note is matched against the same slot names to restore the
     * slot.
     */
    public static class TimedReminder {
        public Time time;
        public String label;
    }
}
