package com.evdedex.lpdatepicker.calendar.views

import java.util.Calendar

/**
 * Told when the user picks a start date, and when a whole range is picked.
 */
interface LPICalendarListener {
    fun onDateSelected(startDate: Calendar)

    fun onDateRangeSelected(startDate: Calendar, endDate: Calendar)
}
