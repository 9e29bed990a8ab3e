/*
 * Applies a year chosen in the year spinner. It sets that year on activity.currentDate and clamps
 * the result into the min..max bounds. Then it rebuilds the month list for the new date, moves the
 * calendar, and reselects a month entry. The clamp code from the when block decides which entry is
 * selected.
 */
package com.evdedex.lpdatepicker

import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import app.datepicker.ActivityDatePickerBinding
import java.util.Calendar
import utils.DatePickerUtils

class YearSelectedListener(
    private val binding: ActivityDatePickerBinding,
    private val minCalendar: Calendar,
    private val maxCalendar: Calendar,
    private val monthAdapter: ArrayAdapter<String>,
    private val activity: DatePickerActivity,
    private val calendarInitInfo: CalendarInitInfo
) : AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Only the year changes here; month and day are kept before the bounds check.
        activity.currentDate.set(Calendar.YEAR, activity.years[position])
        // 1: clamped to the min date, 2: clamped to the max date, 0: unchanged
        val changeYear = when {
            // Example: min is the 10th of a month in year Y. If currentDate becomes the 5th of
            // that month in Y, it is before min, is replaced by a copy of min, and gets code 1.
            activity.currentDate.before(minCalendar) -> {
                activity.currentDate = minCalendar.clone() as Calendar
                1
            }

            activity.currentDate.after(maxCalendar) -> {
                activity.currentDate = maxCalendar.clone() as Calendar
                2
            }

            else -> 0
        }
        activity.months.clear()
        activity.months.addAll(
            DatePickerUtils.getMonthsInRange(
                minCalendar,
                maxCalendar,
                activity.currentDate,
                activity
            )
        )
        // The calendar moves only after clamping, so it never shows a month outside the bounds.
        binding.calendar.setCurrentMonth(activity.currentDate)
        when (changeYear) {
            // Code 1 picks the first entry and code 2 the last, relying on the rebuilt list
            // starting at the min month and ending at the max month in those years.
            1 -> binding.spMonth.setSelection(0)
            2 -> binding.spMonth.setSelection(activity.months.size - 1)
            else -> binding.spMonth.setSelection(
                activity.months.indexOf(
                    DatePickerUtils.getCurrentMonthName(
                        activity.currentDate,
                        activity
                    )
                )
            )
        }
        // The adapter wraps activity.months, so this notify makes the spinner show the list after
        // the clear and refill.
        monthAdapter.notifyDataSetChanged()
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }
}
