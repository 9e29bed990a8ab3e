package com.evdedex.lpappointmentscheduler.models

/**
 * Seven days, from the locale's first day of the week.
 */
class Week(val days: List<Day>)
