/*
 * Builds and shows the list of reminder groups, either in a plain management mode or in a progress
 * mode chosen by the "show_progress" intent extra. On every resume, loadReminders asks
 * ReminderUtils for reminders grouped by key and folds each group into one ContentItem plus a
 * parallel list of that group's formatted times. It then installs a fresh ReminderListAdapter2
 * over the items. The adapter draws each item as a card, marks the times held in its categories as
 * past due and, in progress mode, draws an adherence wheel. Clicking a row sends that group's
 * identity and times to ReminderDetailActivity, reading groupTimes at the same position as the
 * adapter list, so both lists must be filled in the same loop.
 */
package com.selvilor.specialtyrx.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selvilor.specialtyrx.R;
import com.selvilor.specialtyrx.SpecialtyRxApp;
import com.selvilor.specialtyrx.data.dao.AppDataStore;
import com.selvilor.specialtyrx.utils.ActivityUtils;
import com.selvilor.specialtyrx.utils.UiUtils;
import com.selvilor.specialtyrx.view.ProgressWheel;

import app.reminder.Reminder;
import app.reminders.ReminderDatabase2;
import app.support.DateUtils3;
import app.support.ReminderUtils;
import analytics.AdobeAnalytics;
import analytics.AnalyticsEvent;
import analytics.AnalyticsKey;
import analytics.AnalyticsPage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The "list" of reminders. Reminders that are being used in progress monitoring
 * can also be shown in a style that shows progress amount per reminder.
 */
public class ManageRemindersActivity extends BaseMenuActivity implements
        AdapterView.OnItemClickListener {

    /**
     * Replaced with a new instance on every loadReminders call, so it must not be cached elsewhere
     * across reloads.
     */
    public ReminderListAdapter2 adapter;
    public ListView reminderList;

    /**
     * Mirrors the "show_progress" intent extra; it is passed to each new adapter to decide whether
     * progress wheels are bound.
     */
    public boolean showProgress;
    /**
     * Filled from ReminderUtils on each load; loadReminders casts every value to
     * ArrayList<Reminder>, so values of any other type would fail there.
     */
    public HashMap reminderGroups;
    /**
     * Every formatted time from every group, appended in group order; it is cleared at the start
     * of each load so reloads do not duplicate entries.
     */
    public ArrayList reminderTimes = new ArrayList();
    /**
     * Holds one list of times per group, in the same order the groups are added to the adapter;
     * onItemClick reads it by row position.
     */
    private final ArrayList groupTimes = new ArrayList();
    public AppDataStore dataStore;




    /**
     * Keeps track of reminder information used to populate the {@link ListView}
     * of reminders.
     */
    public static class ReminderListAdapter2 extends BaseAdapter {

        /**
         * getView casts each element to ContentItem, so every entry must be one; getItemId simply
         * returns the position.
         */
        public List reminders;
        public LayoutInflater inflater;
        public Context context;
        /**
         * When true, getView fetches an adherence percentage for each row and binds the row's
         * progress wheel.
         */
        public boolean showProgressWheels = false;


        /**
         * Instantiates a new reminder list adapter.
         *
         * @param reminders
         *            the reminders
         * @param context
         *            The Android {@link Context}.
         * @param showProgressWheels
         *            The flag to show progress wheels.
         */
        public ReminderListAdapter2(List reminders, Context context, boolean showProgressWheels) {
            this.reminders = reminders;
            // The inflater is taken once from the given context and reused for every row.
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.context = context;
            this.showProgressWheels = showProgressWheels;
        }

        @Override
        public int getCount() {
            return reminders.size();
        }

        @Override
        public Object getItem(int position) {
            return reminders.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ReminderViewHolder viewHolder;
            // New rows are inflated once and their child views cached in a holder stored as the
            // view's tag; recycled rows read the holder back and skip the lookups.
            if (convertView == null) {
                viewHolder = new ReminderViewHolder();

                convertView = inflater.inflate(
                        R.layout.manage_reminders_list_item, parent, false);

                viewHolder.background = convertView
                        .findViewById(R.id.reminderBackground);

                viewHolder.timeText = (TextView) convertView
                        .findViewById(R.id.reminderTime);

                viewHolder.overdueText = (TextView)convertView
                        .findViewById(R.id.reminderOverdueTime);

                viewHolder.typeText = (TextView) convertView
                        .findViewById(R.id.reminderType);

                viewHolder.dueTimeText =(TextView) convertView.findViewById(R.id.reminder_due_time);

                viewHolder.progressWheel = (ProgressWheel) convertView
                        .findViewById(R.id.progressBar);
                // The condensed font is set only when a row is inflated, while the four text views
                // get the regular font again on every bind below.
                viewHolder.progressWheel.setTextTypeFace(UiUtils
                        .loadTypeface(context, UiUtils.FontFace.CONDENSED));

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ReminderViewHolder) convertView.getTag();
            }

            viewHolder.timeText.setTypeface(UiUtils.loadTypeface(context,
                    UiUtils.FontFace.REGULAR));
            viewHolder.overdueText.setTypeface(UiUtils.loadTypeface(context,
                    UiUtils.FontFace.REGULAR));
            viewHolder.typeText.setTypeface(UiUtils.loadTypeface(context,
                    UiUtils.FontFace.REGULAR));
            viewHolder.dueTimeText.setTypeface(UiUtils.loadTypeface(context,
                    UiUtils.FontFace.REGULAR));



            ContentItem reminder = (ContentItem) getItem(position);

            // Builds the first line from the pending times joined by ", " and then the label: tags
            // {"8:00 AM", "9:00 PM"} with label L give "8:00 AM, 9:00 PM | L"; with no tags the
            // result is the trimmed label alone.
            String tags = "";
            List<String> list = new ArrayList(reminder.getTags());

            for (int i = 0, x = list.size(); i < x; i++) {
                if (i == 0) {
                    tags = list.get(i);
                } else {
                    tags = tags + ", " + list.get(i);
                }
            }
            if (tags.isEmpty()) {
                tags = tags + reminder.getLabel().trim();

            } else {


                tags = tags + " | " + reminder.getLabel();
            }


            viewHolder.timeText.setText(tags);


            // The text is empty only when there are no pending times and the label is blank, and
            // the line is then hidden rather than left as an empty gap.
            if (tags.length() == 0) {
                viewHolder.timeText.setVisibility(View.GONE);
            } else {
                viewHolder.timeText.setVisibility(View.VISIBLE);
                viewHolder.timeText.setText(tags);
            }

            viewHolder.typeText.setText(reminder.getSummary());



            // Categories hold the times whose last completed status was 0, as set in
            // loadReminders, and are shown here as past due.
            if( reminder.getCategories() != null ) {
                Iterator temp = reminder.getCategories().iterator();
                String text = "";
                while( temp.hasNext() ) {
                    String str = (String) temp.next();
                    text = text + str + ", ";
                }

                // Each time is appended with ", ", so cutting at the last comma drops the trailing
                // separator: "8:00 AM, 9:00 PM, " becomes "8:00 AM, 9:00 PM"; an empty set leaves
                // no comma and index -1.
                int index = text.lastIndexOf(",");
                if( index != -1) {
                    text = text.substring(0, index);
                }

                // With no past-due times, the past-due and due-time lines are hidden and the plain
                // white card is used.
                if( text.trim().length() == 0 ) {

					viewHolder.overdueText.setVisibility(View.GONE);
                    viewHolder.dueTimeText.setVisibility(View.GONE);
                    setBackgroundPreservingPadding(viewHolder.background, R.drawable.bg_white_card_with_drop_shadow);
                } else {
					viewHolder.overdueText.setVisibility(View.VISIBLE);
                     // The line reads as the joined times, " : ", then the past_due string
                     // resource, and the card switches to the past-due background.
                     String textTemp = text+" : "+String.valueOf(SpecialtyRxApp.getInstance().getResources().getString(R.string.past_due));
                    viewHolder.overdueText.setText(textTemp);
                    setBackgroundPreservingPadding(viewHolder.background, R.drawable.past_due_background);

                }

            }else {
                // A null categories set hides only the due-time line and uses the plain white
                // card.
                viewHolder.dueTimeText.setVisibility(View.GONE);
                setBackgroundPreservingPadding(viewHolder.background, R.drawable.bg_white_card_with_drop_shadow);
            }

            // Show progress wheel bar based on reminder adherence
            if (showProgressWheels) {
                viewHolder.progressWheel.setVisibility(View.VISIBLE);

                // Adherence is looked up by the group's timestamp, which loadReminders takes from
                // the last reminder in the group.
                int percentage = ReminderDatabase2.getInstance()
                        .getAdherencePercentage(reminder.getTimestamp());
                bindProgressWheel(viewHolder.progressWheel, percentage);
            }



            return convertView;
        }

        /**
         * Preserves the padding of a {@link View} while setting its background
         * resource.
         */
        public final void setBackgroundPreservingPadding(View view, int resId) {
            // setBackgroundResource can replace a view's padding with the drawable's own, so all
            // four sides are read first and restored after, keeping card content in place when
            // rows switch between white and past-due backgrounds.
            int paddingBottom = view.getPaddingBottom();
            int paddingTop = view.getPaddingTop();
            int paddingRight = view.getPaddingRight();
            int paddingLeft = view.getPaddingLeft();
            view.setBackgroundResource(resId);
            view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        }

        /**
         * Caches a row's child views so recycled rows can skip findViewById.
         */
        public static class ReminderViewHolder {

            public View background;
            public TextView timeText;
            public TextView typeText;
            public TextView overdueText;
            public TextView dueTimeText;
            public ProgressWheel progressWheel;
        }

        /**
         * Shows the wheel, sets the arc from the percentage, colours the bar and text by band, and
         * writes the percentage as the wheel's text.
         */
        public final void bindProgressWheel(ProgressWheel wheel, int progressAmount) {
            wheel.setVisibility(View.VISIBLE);
            // The product is divided as an int before becoming a float, so fractions are dropped:
            // 33 gives 11880 / 100 = 118 degrees, and 100 gives a full 360.
            float addThis = progressAmount * 360 / 100;

            // 0 to 79 is red and 80 to 89 yellow: 85 gives 306 degrees in yellow; every other
            // value takes green.
            if (progressAmount >= 0 && progressAmount <= 79){
                wheel.setBarColor(context.getResources().getColor(R.color.deals_and_rewards_red));
				wheel.setTextColor(context.getResources().getColor(R.color.deals_and_rewards_red));
            }
            else if (progressAmount >= 80 && progressAmount <= 89){
                wheel.setBarColor(context.getResources().getColor(R.color.progress_yellow));
				wheel.setTextColor(context.getResources().getColor(R.color.progress_yellow));
            }
            else{
                wheel.setBarColor(context.getResources().getColor(R.color.progress_bar_green));
				wheel.setTextColor(context.getResources().getColor(R.color.progress_bar_green));
            }
            wheel.invalidate();
            wheel.setProgress((int) addThis);
            // The label shows the raw percentage, such as "85%", not the degree value passed to
            // setProgress.
            wheel.setText(progressAmount + "%");

        }
    }


    /**
     * The adherence dialog listener set up in onCreate calls this to rebuild the list after its
     * action.
     */
    public static void reloadReminders(ManageRemindersActivity manageRemindersActivity) {
        manageRemindersActivity.loadReminders();
    }

    /**
     * Sends the manage-reminders page state with login and registration tags plus fixed platform
     * and subsection tags.
     */
    public final void trackManageRemindersPage() {
        final HashMap<String, Object> data = new HashMap<>();
        data.put(AnalyticsKey.CVS_PAGE.getValue(), AnalyticsEvent.MANAGE_REMINDERS.getValue());

        // Logged in reports logged-in and registered; registered but not logged in reports
        // not-logged-in and registered; otherwise it reports not-logged-in and unregistered.
        if (dataStore.isLoggedIn()) {
            data.put(AnalyticsKey.CVS_LOGIN_STATE.getValue(), AnalyticsPage.CVS_LOGIN_STATE.getTag());
            data.put(AnalyticsKey.CVS_REGISTRATION_STATE.getValue(), AnalyticsPage.CVS_REGISTRATION_STATE.getTag());
        }else if (dataStore.isRegistered()) {
            data.put(AnalyticsKey.CVS_LOGIN_STATE.getValue(), AnalyticsPage.CVS_NOT_LOGIN_STATE.getTag());
            data.put(AnalyticsKey.CVS_REGISTRATION_STATE.getValue(), AnalyticsPage.CVS_REGISTRATION_STATE.getTag());
        } else {
            data.put(AnalyticsKey.CVS_LOGIN_STATE.getValue(), AnalyticsPage.CVS_NOT_LOGIN_STATE.getTag());
            data.put(AnalyticsKey.CVS_REGISTRATION_STATE.getValue(), AnalyticsPage.CVS_UN_REGISTRATION_STATE.getTag());
        }

        data.put(AnalyticsKey.CVS_PLATFORM.getValue(), AnalyticsPage.CVS_PLATFORM.getTag());
        data.put(AnalyticsKey.CVS_SUBSECTION1.getValue(), AnalyticsPage.CVS_PLATFORM_PATIENTS.getTag());
        data.put(AnalyticsKey.CVS_SUBSECTION2.getValue(), AnalyticsPage.CVS_PLATFORM_PATIENTS.getTag());
        data.put(AnalyticsKey.CVS_SUBSECTION3.getValue(), AnalyticsPage.CVS_PLATFORM_PATIENTS.getTag());
        data.put(AnalyticsKey.CVS_SUBSECTION4.getValue(), AnalyticsPage.CVS_PLATFORM_PATIENTS.getTag());
        data.put(AnalyticsKey.CVS_PAGE_DETAIL.getValue(), AnalyticsPage.CVS_MANAGE_REMINDERS_PAGE_DETAIL.getTag());
        AdobeAnalytics.trackState(AnalyticsEvent.MANAGE_REMINDERS.getValue(), data);
    }

    /**
     * Finishing this screen after starting the type picker means that going back from the picker
     * does not return to this list.
     */
    public void addReminder(View view) {
        Intent createReminderType = new Intent(view.getContext(), CreateReminderTypeActivity.class);
        startActivity(createReminderType);
        this.finish();
    }

    /**
     * Sends the same fields as trackManageRemindersPage, except for the page name and the page
     * detail, which are those of the progress view.
     */
    public final void trackViewProgressPage(){
        final HashMap<String, Object> data = new HashMap<>();
        data.put(AnalyticsKey.CVS_PAGE.getValue(), AnalyticsEvent.VIEW_PROGRESS.getValue());

        if (dataStore.isLoggedIn()) {
            data.put(AnalyticsKey.CVS_LOGIN_STATE.getValue(), AnalyticsPage.CVS_LOGIN_STATE.getTag());
            data.put(AnalyticsKey.CVS_REGISTRATION_STATE.getValue(), AnalyticsPage.CVS_REGISTRATION_STATE.getTag());
        }else if (dataStore.isRegistered()) {
            data.put(AnalyticsKey.CVS_LOGIN_STATE.getValue(), AnalyticsPage.CVS_NOT_LOGIN_STATE.getTag());
            data.put(AnalyticsKey.CVS_REGISTRATION_STATE.getValue(), AnalyticsPage.CVS_REGISTRATION_STATE.getTag());
        } else {
            data.put(AnalyticsKey.CVS_LOGIN_STATE.getValue(), AnalyticsPage.CVS_NOT_LOGIN_STATE.getTag());
            data.put(AnalyticsKey.CVS_REGISTRATION_STATE.getValue(), AnalyticsPage.CVS_UN_REGISTRATION_STATE.getTag());
        }

        data.put(AnalyticsKey.CVS_PLATFORM.getValue(), AnalyticsPage.CVS_PLATFORM.getTag());
        data.put(AnalyticsKey.CVS_SUBSECTION1.getValue(), AnalyticsPage.CVS_PLATFORM_PATIENTS.getTag());
        data.put(AnalyticsKey.CVS_SUBSECTION2.getValue(), AnalyticsPage.CVS_PLATFORM_PATIENTS.getTag());
        data.put(AnalyticsKey.CVS_SUBSECTION3.getValue(), AnalyticsPage.CVS_PLATFORM_PATIENTS.getTag());
        data.put(AnalyticsKey.CVS_SUBSECTION4.getValue(), AnalyticsPage.CVS_PLATFORM_PATIENTS.getTag());
        data.put(AnalyticsKey.CVS_PAGE_DETAIL.getValue(), AnalyticsPage.CVS_VIEW_PROGRESS_PAGE_DETAIL.getTag());
        AdobeAnalytics.trackState(AnalyticsEvent.VIEW_PROGRESS.getValue(), data);
    }

    public void setShowProgress(boolean showProgress) {
        // The mode is written back into the intent so that any later read of "show_progress" from
        // getIntent sees the current mode.
        Intent intent = getIntent();
        intent.putExtra("show_progress", showProgress);
        setIntent(intent);

        this.showProgress = showProgress;

        if (getSupportActionBar() != null) {
            if (this.showProgress) {
                getSupportActionBar().setTitle(R.string.view_progress_title);
            } else {
                getSupportActionBar().setTitle(R.string.title_activity_manage_reminders);
            }
        }

        // The adapter takes the progress flag only in its constructor, so the list must be rebuilt
        // for the change to show.
        loadReminders();
    }


    @Override
    public void onBackPressed() {
        // When opened with "reminder_edit" set, back goes to the home page instead of the previous
        // screen.
        if (getIntent().getBooleanExtra("reminder_edit", false)) {
            ActivityUtils.openHomePage(this);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMainContainerRootContent(R.layout.activity_manage_reminders);
        setUpEnabled(true);
        setHomeEnabled(true);
        setNavEnabled(true);

        dataStore = AppDataStore.getInstance();
        TextView no_reminder = (TextView) findViewById(R.id.no_rem_title);
        no_reminder.setTypeface(UiUtils.loadTypeface(this, UiUtils.FontFace.REGULAR));

        TextView no_reminder_desc = (TextView) findViewById(R.id.no_rem_desc);
        no_reminder_desc.setTypeface(UiUtils.loadTypeface(this, UiUtils.FontFace.REGULAR));

        TextView add_reminder = (TextView) findViewById(R.id.add_rem);
        add_reminder.setTypeface(UiUtils.loadTypeface(this, UiUtils.FontFace.BOLD));
        reminderList = (ListView) findViewById(R.id.manageRemindersList);
        reminderList.setOnItemClickListener(this);

        // Only the progress mode changes the title here; the list itself is first loaded in
        // onResume, not in onCreate.
        showProgress = getIntent().getBooleanExtra(
                "show_progress", false);
        if (showProgress) {
            // Update action bar with different text for progress
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(R.string.view_progress_title);
            }
        }
        // The dialog listener rebuilds the list so that adherence changes show at once.
        adherenceDialogListener = new ActivityUtils.AdherenceDialogListener() {
            @Override
            public void onAction() {
                reloadReminders(ManageRemindersActivity.this);
            }

        };
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // The row position indexes groupTimes directly, which is valid because loadReminders adds
        // to both lists in the same iteration.
        ContentItem reminder = (ContentItem) parent.getItemAtPosition(position);
        Intent reminderDetailIntent = new Intent(view.getContext(), ReminderDetailActivity.class);
        // group_id is the timestamp of the last reminder in the group, as set by the second loop
        // in loadReminders.
        reminderDetailIntent.putExtra("group_id", reminder.getTimestamp());
        reminderDetailIntent.putExtra("reminder_name", reminder.getSummary());
        reminderDetailIntent.putExtra("reminder_type", reminder.getCode());
        reminderDetailIntent.putExtra("ReminderTimes",(ArrayList) groupTimes.get(position));
        startActivity(reminderDetailIntent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is reloaded on every resume so that changes made on the create or detail
        // screens appear when the user returns.
        loadReminders();

        // Analytics follows the current mode, so a resume after setShowProgress reports the page
        // for the new mode.
        if(showProgress){
            trackViewProgressPage();
        } else{
            trackManageRemindersPage();
        }


    }


    public final void loadReminders() {

        // Rebuilds all list state from scratch: both time lists are cleared and a new item list is
        // made before the adapter is replaced.
        reminderGroups = ReminderUtils.getRemindersGroupedByKey();
        reminderTimes.clear();
        groupTimes.clear();
        List<ContentItem> remindersRes = new ArrayList<ContentItem>();
        Set set = reminderGroups.entrySet();
        Iterator iter = set.iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            ArrayList<Reminder> arrayList = (ArrayList<Reminder>) entry.getValue();
            ContentItem reminderContentItem = new ContentItem();
            Set<String> completedSet = new LinkedHashSet();
            Set<String> pending = new LinkedHashSet();
            ArrayList times = new ArrayList();

            for (Reminder reminder : arrayList){
                Time startTime = reminder.getStartTime();
                // The start time is moved to the device's current zone before formatting, so the
                // times show as local 12-hour clock times with an AM or PM marker.
                startTime.switchTimezone(Time.getCurrentTimezone());
                String remTime = startTime.format("%l:%M %p");
                // Times from every group are appended to this one shared list; the clicked group's
                // own times go to the detail screen on item click.
                reminderTimes.add(remTime);
                times.add(remTime);
                // A last completed status of 0 puts the time in the set that becomes categories
                // (shown past due); any other status puts it in the set that becomes tags. Both
                // sets drop duplicate times within a group and keep their insertion order.
                if (ReminderDatabase2.getInstance().getLastCompletedStatus(reminder) == 0) {
                    completedSet.add(remTime);
                } else {
                    pending.add(""+remTime);
                }
            }

            // Each reminder overwrites the same item's fields, so the last reminder in the group
            // decides the timestamp, summary, code and label.
            for (Reminder reminder : arrayList) {
                reminderContentItem.setTimestamp(reminder.getTimestamp());
                // A non-empty title is used as the summary; otherwise the reminder type's label is
                // used.
                if(reminder.getTitle() != null && !reminder.getTitle().equals("")) {
                    reminderContentItem.setSummary(reminder.getTitle()); //the title for the reminder
                } else {
                    reminderContentItem.setSummary(reminder.getType().getLabel());
                }
                reminderContentItem.setCode(reminder.getType().getLabel());
                // One-time reminders are labelled as day name, month name and day of the month;
                // the others use the frequency label, followed by the message when there is one.
                if ((reminder.getFrequency()).equals(Reminder.Frequency.ONCE)) {
                    reminderContentItem.setLabel(DateUtils3.getDayName(reminder.getStartTime().weekDay, false)+", "+
                            DateUtils3.getMonthName(reminder.getStartTime().month)+", "+reminder.getStartTime().monthDay);
                } else {
                    if(reminder.getMessage() != null) {
                        reminderContentItem.setLabel((reminder.getFrequency().getLabel()) + " " + reminder.getMessage());
                    } else {
                        reminderContentItem.setLabel((reminder.getFrequency().getLabel()));
                    }
                }
            }

            reminderContentItem.setCategories(completedSet);
            reminderContentItem.setTags(pending);

            remindersRes.add(reminderContentItem);
            // Added in the same iteration as the item, which keeps groupTimes aligned with the
            // adapter positions.
            groupTimes.add(times);
        }
        adapter = new ReminderListAdapter2(remindersRes,this,showProgress);
        reminderList.setAdapter(adapter);
        // After a reminder is created, the list scrolls to its last row.
        if (this.getIntent().getBooleanExtra("create_reminder", false)) {
            reminderList.setSelection(adapter.getCount() - 1);
        }

        // With no groups, the list is hidden and the empty-state layout is shown instead.
        if (remindersRes.isEmpty()) {
            reminderList.setVisibility(View.GONE);
            findViewById(R.id.no_reminders_layout).setVisibility(View.VISIBLE);
        } else {
            reminderList.setVisibility(View.VISIBLE);
            findViewById(R.id.no_reminders_layout).setVisibility(View.GONE);
        }
    }

    @Override
    public String getScreenName() {
        // Yields "MNGRMNDRS: View Reminders", or "VWRMNDRSPRGRSS: View Reminders" in progress
        // mode.
        StringBuilder stringBuilder = new StringBuilder();
        if(this.showProgress){
            stringBuilder.append("VWRMNDRSPRGRSS:");
        }else{
            stringBuilder.append("MNGRMNDRS:");
        }
        stringBuilder.append(" ");
        stringBuilder.append("View Reminders");
        return stringBuilder.toString();
    }
}
