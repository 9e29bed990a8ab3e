package i9

import app.logging.LogLevel
import app.resources2.AppointmentSchedulerFacade

/**
 * The scheduler module's log: each line goes to the host logs registered with the facade.
 */
object AppointmentLogger {
    fun debug(tag: String, message: String) = AppointmentSchedulerFacade.log(LogLevel.DEBUG, "$tag: $message")

    fun info(tag: String, message: String) = AppointmentSchedulerFacade.log(LogLevel.INFO, "$tag: $message")

    fun warn(tag: String, message: String) = AppointmentSchedulerFacade.log(LogLevel.WARNING, "$tag: $message")

    fun error(tag: String, message: String) = AppointmentSchedulerFacade.log(LogLevel.ERROR, "$tag: $message")
}
