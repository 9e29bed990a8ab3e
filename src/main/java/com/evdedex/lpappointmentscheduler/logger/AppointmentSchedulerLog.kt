package com.evdedex.lpappointmentscheduler.logger

import app.logging.LogLevel

/**
 * The host's log for the scheduler's lines (registered through AppointmentSchedulerFacade).
 */
interface AppointmentSchedulerLog {
    fun log(level: LogLevel, message: String)
}
