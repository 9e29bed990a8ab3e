/*
 * Keeps the spinners in step when the calendar page changes. It copies the shown month into
 * activity.currentDate and rebuilds the month list only when the year differs. It then selects the
 * matching month and year entries and refreshes both adapters.
 */
package com.evdedex.lpdatepicker

import android.widget.ArrayAdapter
import app.datepicker.ActivityDatePickerBinding
import com.evdedex.lpdatepicker.calendar.views.LPICalendarPageChangedListener
import java.util.Calendar
import utils.DatePickerUtils

class PageChangedListener(
    private val binding: ActivityDatePickerBinding,
    private val minCalendar: Calendar,
    private val maxCalendar: Calendar,
    private val monthAdapter: ArrayAdapter<String>,
    private val yearAdapter: ArrayAdapter<Int>,
    private val activity: DatePickerActivity,
    private val calendarInitInfo: CalendarInitInfo
) : LPICalendarPageChangedListener {
    override fun onPageChanged(calendar: Calendar) {
        // The year must be compared before currentDate is overwritten on the next line.
        val changeYearFlag = calendar.get(Calendar.YEAR) != activity.currentDate.get(Calendar.YEAR)
        // Cloned so that later mutations by the spinner listeners do not touch the Calendar owned
        // by the calendar view.
        activity.currentDate = calendar.clone() as Calendar
        if (changeYearFlag) {
            activity.months.clear()
            activity.months.addAll(
                DatePickerUtils.getMonthsInRange(
                    minCalendar,
                    maxCalendar,
                    activity.currentDate,
                    activity
                )
            )
        }
        // The month is found by name, not by Calendar.MONTH, because positions in months come from
        // getMonthsInRange and need not equal month numbers.
        binding.spMonth.setSelection(
            activity.months.indexOf(
                DatePickerUtils.getCurrentMonthName(
                    activity.currentDate,
                    activity
                )
            )
        )
        monthAdapter.notifyDataSetChanged()
        // Years come from activity.years, which holds Int values, so the lookup matches the plain
        // year number.
        binding.spYear.setSelection(activity.years.indexOf(activity.currentDate.get(Calendar.YEAR)))
        yearAdapter.notifyDataSetChanged()
    }
}
