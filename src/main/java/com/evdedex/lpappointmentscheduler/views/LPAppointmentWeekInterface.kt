package com.evdedex.lpappointmentscheduler.views

import com.evdedex.lpappointmentscheduler.models.Day

/**
 * Receives day selection from the week adapter's date cells.
 */
interface LPAppointmentWeekInterface {
    /***
     * A callback function that is invoked when a new date was selected.
     * @param day The day that was selected
     * @param dateView The view that was selected
     */
    fun onDateSelected(day: Day, dateView: LPAppointmentDateView)
}
