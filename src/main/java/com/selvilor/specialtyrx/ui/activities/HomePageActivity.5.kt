/*
 * Fills the home screen's reminder cards and contact section, and sends screen-tracking data.
 * setupUpcomingReminderCard and setupPastDueRemindersCard read upcomingReminder and
 * overDueReminders, fill in the card views and record whether each card has data in
 * upcomingCardVisible and pastDueCardVisible. setUpContactNumbers finds the phone views and binds
 * them all to contactUsClickListener, which opens the dialer by view id. showOrHideFEPNumbers
 * needs those layouts, so it must run after setUpContactNumbers. Both tracking methods build a
 * key/value map for AdobeTracker.track, choosing login and registration values from isUserLoggedIn
 * and specialtyRxDao.
 */
package com.selvilor.specialtyrx.ui.activities

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.text.format.Time
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.selvilor.specialtyrx.R
import com.selvilor.specialtyrx.data.models.Reminder
import com.selvilor.specialtyrx.utils.AppConstants
import com.selvilor.specialtyrx.utils.DateFormatter
import com.selvilor.specialtyrx.utils.FontUtils
import com.selvilor.specialtyrx.view.FontableTextView
import p4.AdobeEvent
import p4.AdobeTracker
import p4.AdobeValue
import p4.AdobeVariable
import y4.SpecialtyRxDao
import z4.ReminderScheduler

class HomePageActivity : Hilt_HomePageActivity(), View.OnClickListener {
    /**
     * Passed to FontUtils.applyTypeface as the source for each card's typeface.
     */
    internal var context: Context? = null
    /**
     * Dereferenced with !!, so it must be set before a tracking method runs while logged out, and
     * before showOrHideFEPNumbers runs while logged in.
     */
    internal var specialtyRxDao: SpecialtyRxDao? = null

    /**
     * Picks the login and registration tracking values, and, together with the stored key_fep_user
     * flag, which contact layout is shown.
     */
    internal var isUserLoggedIn = false
    private var nonFepContact: FontableTextView? = null
    private var fepContact: FontableTextView? = null
    private var nonFepTTY: FontableTextView? = null
    private var fepTTY: FontableTextView? = null

    private var nonFepContactLayout: LinearLayout? = null
    private var fepContactLayout: RelativeLayout? = null
    private var upcomingReminder: Reminder? = null
    private var overDueReminders: List<Reminder>? = null
    /**
     * Set only by the two card setup methods: true when their data is present, false otherwise.
     */
    private var upcomingCardVisible: Boolean = false
    private var pastDueCardVisible: Boolean = false

    /**
     * One listener serves four views. Both phone ids dial BUSINESS_HOURS_NUMBER and both TTY ids
     * dial BUSINESS_HOURS_TTY_NUMBER. Any other id does nothing.
     */
    private val contactUsClickListener = View.OnClickListener { view ->
        when (view.id) {
            R.id.contact_us_line2_phone, R.id.non_fep_phone -> {
                // When the shared number is empty, the default is written back into AppConstants,
                // so later taps and other readers see the default rather than the empty value.
                if (TextUtils.isEmpty(AppConstants.BUSINESS_HOURS_NUMBER))
                    AppConstants.BUSINESS_HOURS_NUMBER = AppConstants.BUSINESS_HOURS_NUMBER_DEFAULT
                val number = Uri.parse("tel:" + AppConstants.BUSINESS_HOURS_NUMBER)
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call, so no call permission is needed.
                val callIntent = Intent(Intent.ACTION_DIAL, number)
                startActivity(callIntent)
            }
            R.id.contact_us_line4_phone, R.id.tty_text_non_fep -> {
                if (TextUtils.isEmpty(AppConstants.BUSINESS_HOURS_TTY_NUMBER))
                    AppConstants.BUSINESS_HOURS_TTY_NUMBER = AppConstants.BUSINESS_HOURS_TTY_NUMBER_DEFAULT
                val nTTY = Uri.parse("tel:" + AppConstants.BUSINESS_HOURS_TTY_NUMBER)
                val callInt = Intent(Intent.ACTION_DIAL, nTTY)
                startActivity(callInt)
            }
        }
    }

    /**
     * Sends the reminder-alert event. Login state has three cases: logged in gives login plus
     * registered; logged out but registered gives not-logged-in plus registered; logged out and
     * unregistered gives not-logged-in plus unregistered.
     */
    private fun sendAdobeEventTrackStateForRemainderAlert() {
        val additionalData = HashMap<String, Any>()
        additionalData[AdobeVariable.CVS_PAGE.getName()] = AdobeValue.CVS_HOME_REMINDER_ALERT.getName()
        if (isUserLoggedIn) {
            additionalData[AdobeVariable.CVS_LOGIN_STATE.getName()] = AdobeValue.CVS_LOGIN_STATE.getName()
            additionalData[AdobeVariable.CVS_REGISTRATION_STATE.getName()] = AdobeValue.CVS_REGISTRATION_STATE.getName()

        } else {
            // Reached only when logged out, so the DAO is read only in that case.
            if (specialtyRxDao!!.isRegistered()) {
                additionalData[AdobeVariable.CVS_LOGIN_STATE.getName()] = AdobeValue.CVS_NOT_LOGIN_STATE.getName()
                additionalData[AdobeVariable.CVS_REGISTRATION_STATE.getName()] = AdobeValue.CVS_REGISTRATION_STATE.getName()
            } else {
                additionalData[AdobeVariable.CVS_LOGIN_STATE.getName()] = AdobeValue.CVS_NOT_LOGIN_STATE.getName()
                additionalData[AdobeVariable.CVS_REGISTRATION_STATE.getName()] = AdobeValue.CVS_UN_REGISTRATION_STATE.getName()
            }
        }
        additionalData[AdobeVariable.CVS_PLATFORM.getName()] = AdobeValue.CVS_PLATFORM.getName()
        // All four subsection keys carry the same patients value.
        additionalData[AdobeVariable.CVS_SUBSECTION1.getName()] = AdobeValue.CVS_PLATFORM_PATIENTS.getName()
        additionalData[AdobeVariable.CVS_SUBSECTION2.getName()] = AdobeValue.CVS_PLATFORM_PATIENTS.getName()
        additionalData[AdobeVariable.CVS_SUBSECTION3.getName()] = AdobeValue.CVS_PLATFORM_PATIENTS.getName()
        additionalData[AdobeVariable.CVS_SUBSECTION4.getName()] = AdobeValue.CVS_PLATFORM_PATIENTS.getName()
        additionalData[AdobeVariable.CVS_PAGE_DETAIL.getName()] = AdobeValue.CVS_HOME_REMINDER_ALERT_PAGE_DETAIL.getName()
        AdobeTracker.track(AdobeEvent.REMINDER_ALERT.getName(), additionalData)
    }

    /**
     * Uses the same three login/registration cases as the reminder-alert method. Its page,
     * page-detail and event name come from the feedback values instead.
     */
    private fun sendAdobeEventTrackStateForScreenLoad() {
        val additionalData = HashMap<String, Any>()
        if (isUserLoggedIn) {
            additionalData[AdobeVariable.CVS_LOGIN_STATE.getName()] = AdobeValue.CVS_LOGIN_STATE.getName()
            additionalData[AdobeVariable.CVS_REGISTRATION_STATE.getName()] = AdobeValue.CVS_REGISTRATION_STATE.getName()

        } else {
            if (specialtyRxDao!!.isRegistered()) {
                additionalData[AdobeVariable.CVS_LOGIN_STATE.getName()] = AdobeValue.CVS_NOT_LOGIN_STATE.getName()
                additionalData[AdobeVariable.CVS_REGISTRATION_STATE.getName()] = AdobeValue.CVS_REGISTRATION_STATE.getName()
            } else {
                additionalData[AdobeVariable.CVS_LOGIN_STATE.getName()] = AdobeValue.CVS_NOT_LOGIN_STATE.getName()
                additionalData[AdobeVariable.CVS_REGISTRATION_STATE.getName()] = AdobeValue.CVS_UN_REGISTRATION_STATE.getName()
            }
        }
        additionalData[AdobeVariable.CVS_PLATFORM.getName()] = AdobeValue.CVS_PLATFORM.getName()
        additionalData[AdobeVariable.CVS_SUBSECTION1.getName()] = AdobeValue.CVS_PLATFORM_PATIENTS.getName()
        additionalData[AdobeVariable.CVS_SUBSECTION2.getName()] = AdobeValue.CVS_PLATFORM_PATIENTS.getName()
        additionalData[AdobeVariable.CVS_SUBSECTION3.getName()] = AdobeValue.CVS_PLATFORM_PATIENTS.getName()
        additionalData[AdobeVariable.CVS_SUBSECTION4.getName()] = AdobeValue.CVS_PLATFORM_PATIENTS.getName()
        additionalData[AdobeVariable.CVS_PAGE.getName()] = AdobeValue.CVS_FEEDBACK.getName()
        additionalData[AdobeVariable.CVS_PAGE_DETAIL.getName()] = AdobeValue.CVS_FEEDBACK_PAGE.getName()
        AdobeTracker.track(AdobeValue.CVS_FEEDBACK.getName(), additionalData)
    }

    //use the Adobe values to build the Foresee CPP Value and log it
    private fun setForeseeAdobeCPPValue() {
        // Joins two string resources, the tracker's app version and its visitor id into one URL
        // string. The result is only written to the debug log and is not returned or stored.
        val cppValue = "https://" + this.getString(R.string.adobe_url) + "/b/ss/" +
                this.getString(R.string.adobe_suitid) + "/1/JAVA-" +
                AdobeTracker.appVersion() + "/s42842851508936?AQB=1&mid=" +
                AdobeTracker.visitorId() + "&AQE=1"
        Log.d(TAG, "setForeseeAdobeCPPValue ::: $cppValue")
    }

    //get a reference to the contact number views, and set click listeners
    private fun setUpContactNumbers() {
        // Each cast throws if the id is missing from the current layout or has another view type,
        // so the layout must already be set.
        nonFepContactLayout = findViewById<View>(R.id.home_non_fep_contact) as LinearLayout
        nonFepContact = findViewById<View>(R.id.non_fep_phone) as FontableTextView
        // All four number views share one listener, which tells them apart by view id.
        nonFepContact!!.setOnClickListener(contactUsClickListener)
        nonFepTTY = findViewById<View>(R.id.tty_text_non_fep) as FontableTextView
        nonFepTTY!!.setOnClickListener(contactUsClickListener)

        fepContactLayout = findViewById<View>(R.id.home_fep_contact) as RelativeLayout
        fepContact = findViewById<View>(R.id.contact_us_line2_phone) as FontableTextView
        fepContact!!.setOnClickListener(contactUsClickListener)
        fepTTY = findViewById<View>(R.id.contact_us_line4_phone) as FontableTextView
        fepTTY!!.setOnClickListener(contactUsClickListener)
    }

    /**
     * Handles three cases. A null or empty list only clears pastDueCardVisible and leaves the
     * views as they are. Exactly one reminder shows the clock and the title/time row and hides the
     * count. Two or more hide the row and clock and show the count, so three overdue reminders
     * display "3".
     */
    private fun setupPastDueRemindersCard() {

        val reminderType = findViewById<View>(R.id.overdue_reminder_type) as TextView
        val timeStr = findViewById<View>(R.id.overdue_string) as TextView
        val countStr = findViewById<View>(R.id.overdue_reminder_count) as TextView

        // Typefaces are applied on every call, even when there is no data to show.
        FontUtils.applyTypeface(context, reminderType)
        FontUtils.applyTypeface(context, timeStr)
        FontUtils.applyTypeface(context, countStr)

        if (overDueReminders != null && !overDueReminders!!.isEmpty()) {
            pastDueCardVisible = true

            if (overDueReminders!!.size == 1) {
                val reminder = overDueReminders!![0]

                findViewById<View>(R.id.past_due_clock).setVisibility(View.VISIBLE)
                findViewById<View>(R.id.past_due_text_layout).setVisibility(View.VISIBLE)
                countStr.setVisibility(View.GONE)
                findViewById<View>(R.id.overdue_count_text).setVisibility(View.GONE)

                // An empty title falls back to the enum name of the reminder's type.
                if (!TextUtils.isEmpty(reminder.title())) {
                    reminderType.text = reminder.title()
                } else {
                    reminderType.text = reminder.reminderType().name
                }

                // The shown time is the scheduler's next occurrence for this reminder, not its
                // stored time, passed through DateFormatter.
                timeStr.text = DateFormatter.format(ReminderScheduler.instance().nextOccurrence(reminder).time)

            } else { //past due reminder count > 1
                findViewById<View>(R.id.past_due_text_layout).setVisibility(View.GONE)
                findViewById<View>(R.id.overdue_count_text).setVisibility(View.VISIBLE)
                findViewById<View>(R.id.past_due_clock).setVisibility(View.GONE)

                countStr.setVisibility(View.VISIBLE)
                countStr.text = overDueReminders!!.size.toString()
            }
        } else {
            // Only the flag changes here; the card views keep whatever visibility they had before.
            pastDueCardVisible = false
        }
    }

    private fun setupUpcomingReminderCard() {

        val reminderType = findViewById<View>(R.id.upcoming_reminder_type) as TextView
        val upcomingTime = findViewById<View>(R.id.upcoming_card_time) as TextView
        FontUtils.applyTypeface(context, reminderType)
        FontUtils.applyTypeface(context, upcomingTime)

        // A null upcomingReminder clears the flag and leaves both text views unchanged.
        if (upcomingReminder != null) {
            upcomingCardVisible = true

            val upcomingReminderTime = upcomingReminder!!.time()
            // Switching to the device's current timezone before formatting makes the displayed
            // hour local time.
            upcomingReminderTime.switchTimezone(Time.getCurrentTimezone())

            if (!TextUtils.isEmpty(upcomingReminder!!.title())) {
                reminderType.text = upcomingReminder!!.title()
            } else {
                reminderType.text = upcomingReminder!!.reminderType().name
            }

            // The " @" prefix lets the time read as a suffix to the reminder type text.
            upcomingTime.text = " @" + upcomingReminderTime.format("%l:%M% %p")

        } else {
            upcomingCardVisible = false
        }
    }

    /**
     * Shows the FEP layout only when the user is logged in and key_fep_user is stored as true,
     * which defaults to false if absent. Otherwise the non-FEP layout shows. When logged out, &&
     * short-circuits, so the DAO is not read.
     */
    internal fun showOrHideFEPNumbers() {
        if (isUserLoggedIn && specialtyRxDao!!.getBoolean("key_fep_user", false)) {
            nonFepContactLayout!!.visibility = View.GONE
            fepContactLayout!!.visibility = View.VISIBLE
        } else {
            nonFepContactLayout!!.visibility = View.VISIBLE
            fepContactLayout!!.visibility = View.GONE
        }
    }


    companion object {

        /**
         * Log tag used by setForeseeAdobeCPPValue.
         */
        private val TAG = ""

        // refresh the reminders and home cards once the notification dialog is dismissed
        private fun showNotificationDialogDismissed(activity: HomePageActivity, di: DialogInterface) {
            activity.displayReminder()
            activity.updateHomeScreenView()
        }
    }

}
