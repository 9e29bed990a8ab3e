package app.resources2

import android.content.Context
import app.logging.LogLevel
import com.evdedex.lpappointmentscheduler.AppointmentSchedulerOperations
import com.evdedex.lpappointmentscheduler.logger.AppointmentSchedulerLog
import com.evdedex.lpappointmentscheduler.models.AppointmentSlot
import com.evdedex.lpappointmentscheduler.models.LPAppointmentInfo
import org.json.JSONObject

/**
 * The scheduler module's entry for the conversation: builds its input from an agent's slot list
 * and holds the host logs that the module's lines go to.
 */
object AppointmentSchedulerFacade {
    private val logs = mutableListOf<AppointmentSchedulerLog>()

    fun registerLogger(log: AppointmentSchedulerLog) = synchronized(logs) { logs.add(log) }

    fun unregisterLogger(log: AppointmentSchedulerLog) = synchronized(logs) { logs.remove(log) }

    fun log(level: LogLevel, message: String) = synchronized(logs) { logs.toList() }.forEach { it.log(level, message) }

    /**
     * The slot list is data's "slots" array of {id, start, end, title, description, imageUrl},
     * times in seconds as the confirmed slot's metadata carries them back.
     */
    fun createAppointmentInfo(context: Context, data: JSONObject, operations: AppointmentSchedulerOperations): LPAppointmentInfo? {
        val array = data.getJSONArray("slots")
        val slots = List(array.length()) { i ->
            val slot = array.getJSONObject(i)
            AppointmentSlot(
                slot.optString("id"), slot.getLong("start") * 1000L, slot.optLong("end") * 1000L,
                slot.optString("title"), slot.optString("description"), slot.optString("imageUrl")
            )
        }
        return LPAppointmentInfo(slots).apply { appointmentSchedulerOperations = operations }
    }
}
