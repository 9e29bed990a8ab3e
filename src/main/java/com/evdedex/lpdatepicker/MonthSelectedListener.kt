/*
 * Moves the calendar to the month picked in the month spinner. It keeps the current year and as
 * much of the current day as the new month allows.
 */
package com.evdedex.lpdatepicker

import android.view.View
import android.widget.AdapterView
import app.datepicker.ActivityDatePickerBinding
import java.util.Calendar

class MonthSelectedListener(
    private val binding: ActivityDatePickerBinding,
    private val monthNames: List<String>,
    private val activity: DatePickerActivity,
    private val calendarInitInfo: CalendarInitInfo
) : AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // position indexes the activity's months list. indexOf turns that name into its 0-based
        // place in monthNames, which is used directly as the Calendar.MONTH value.
        val index = monthNames.indexOf(activity.months[position])
        val day = activity.currentDate.get(Calendar.DAY_OF_MONTH)
        // Setting day 1 before changing the month avoids a rollover. From the 31st of January,
        // setting February directly would land in March; here the 31 is clamped to 28 or 29
        // instead.
        activity.currentDate.set(Calendar.DAY_OF_MONTH, 1)
        activity.currentDate.set(Calendar.MONTH, index)
        activity.currentDate.set(Calendar.DAY_OF_MONTH, minOf(day, activity.currentDate.getActualMaximum(Calendar.DAY_OF_MONTH)))
        binding.calendar.setCurrentMonth(activity.currentDate)
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }
}
