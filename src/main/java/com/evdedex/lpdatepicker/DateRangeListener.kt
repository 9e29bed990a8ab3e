/*
 * Reacts to calendar selections by storing the picked dates on the activity in epoch seconds and
 * revealing the bottom summary. In RANGE mode it fills both the start and end labels. In any other
 * mode it fills only the start labels and centers them. All date text uses the
 * lp_datepicker_date_text_format resource, not calendarInitInfo.dateFormat.
 */
package com.evdedex.lpdatepicker

import android.view.Gravity
import android.view.View
import android.widget.ArrayAdapter
import app.datepicker.ActivityDatePickerBinding
import com.evdedex.lpdatepicker.calendar.views.LPICalendarListener
import com.selvilor.specialtyrx.R
import java.util.Calendar
import utils.DatePickerUtils
import utils.SelectionType

class DateRangeListener(
    private val binding: ActivityDatePickerBinding,
    private val minCalendar: Calendar,
    private val maxCalendar: Calendar,
    private val monthAdapter: ArrayAdapter<String>,
    private val yearAdapter: ArrayAdapter<Int>,
    private val activity: DatePickerActivity,
    private val calendarInitInfo: CalendarInitInfo
) : LPICalendarListener {
    /**
     * Does nothing, so the summary and the stored seconds change only through onDateRangeSelected.
     */
    override fun onDateSelected(startDate: Calendar) {
    }

    override fun onDateRangeSelected(startDate: Calendar, endDate: Calendar) {
        // The summary becomes visible with the first range callback and is not hidden again here.
        binding.bottomWrapper.visibility = View.VISIBLE
        // Integer division truncates: 1700000000999 ms becomes 1700000000 s, and the sub-second
        // part is dropped.
        activity.startDateSeconds = startDate.timeInMillis / 1000
        activity.endDateSeconds = endDate.timeInMillis / 1000
        if (calendarInitInfo.type == SelectionType.RANGE) {
            // These end views are made visible only in this branch, so in single mode the end
            // date, end day and arrow keep whatever visibility the layout gives them.
            binding.tvEndDate.visibility = View.VISIBLE
            binding.tvEndDayOfWeek.visibility = View.VISIBLE
            binding.imgArrow.visibility = View.VISIBLE
            binding.tvStartDate.text = DatePickerUtils.formatDate(startDate, activity.getString(R.string.lp_datepicker_date_text_format), activity)
            binding.tvStartDayOfWeek.text = DatePickerUtils.dayOfWeek(startDate, activity)
            binding.tvEndDate.text = DatePickerUtils.formatDate(endDate, activity.getString(R.string.lp_datepicker_date_text_format), activity)
            binding.tvEndDayOfWeek.text = DatePickerUtils.dayOfWeek(endDate, activity)
        } else {
            // Gravity is set only in single mode; the range branch never resets it.
            binding.tvStartDate.gravity = Gravity.CENTER_HORIZONTAL
            binding.tvStartDayOfWeek.gravity = Gravity.CENTER_HORIZONTAL
            binding.tvStartDate.text = DatePickerUtils.formatDate(startDate, activity.getString(R.string.lp_datepicker_date_text_format), activity)
            binding.tvStartDayOfWeek.text = DatePickerUtils.dayOfWeek(startDate,activity)
        }

    }
}
