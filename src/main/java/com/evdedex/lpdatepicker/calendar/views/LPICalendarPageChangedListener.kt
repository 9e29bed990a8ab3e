package com.evdedex.lpdatepicker.calendar.views

import java.util.Calendar

/**
 * Told when the calendar shows another month; the calendar is in that month.
 */
interface LPICalendarPageChangedListener {
    fun onPageChanged(calendar: Calendar)
}
