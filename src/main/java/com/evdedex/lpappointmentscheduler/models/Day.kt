package com.evdedex.lpappointmentscheduler.models

import java.util.Calendar

/**
 * One day of the appointment week.
 */
class Day(val calendar: Calendar)
