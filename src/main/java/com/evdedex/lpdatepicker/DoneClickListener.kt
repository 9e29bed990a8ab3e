/*
 * Handles the confirm button. It finishes the picker with the stored start and end seconds when
 * the calendar holds both ends of a selection, and with RESULT_CANCELED otherwise.
 */
package com.evdedex.lpdatepicker

import android.app.Activity
import android.view.View
import app.datepicker.ActivityDatePickerBinding

class DoneClickListener(
    private val binding: ActivityDatePickerBinding,
    private val activity: DatePickerActivity,
    private val calendarInitInfo: CalendarInitInfo
) : View.OnClickListener {
    override fun onClick(view: View?) {
        // The check reads the calendar view's own dates, while the values sent are the activity
        // fields set by DateRangeListener.
        if (binding.calendar.startDate != null && binding.calendar.endDate != null) {
            activity.intent.putExtra(
                "RESULT_START_DATE_IN_SECONDS", activity.startDateSeconds
            )
            activity.intent.putExtra(
                "RESULT_END_DATE_IN_SECONDS",
                activity.endDateSeconds
            )
            activity.setResult(Activity.RESULT_OK, activity.intent)
        } else {
            activity.setResult(Activity.RESULT_CANCELED)

        }
        // finish runs on both branches.
        activity.finish()
    }
}
