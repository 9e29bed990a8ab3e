/*
 * Connects the appointment scheduler library to the conversation screen. Building an instance
 * registers a level-mapping logger with AppointmentSchedulerFacade. loadAppointmentInfo has the
 * facade build appointment info with this instance as the operations object, then shows it through
 * the view callback or a toast. The library calls back into loadImage for avatars and
 * onAppointmentConfirmed for the chosen slot, which sends that slot to the brand as a message with
 * JSON metadata. Closing the scheduler dismisses the view and unregisters the same logger.
 */
package app.conversation

import android.content.Context
import android.text.TextUtils
import android.widget.ImageView
import android.widget.Toast
import app.errors.ErrorCode
import app.imaging.AvatarTransformation
import app.logging.Logger
import app.participant.EventMetadata
import app.resources2.AppointmentSchedulerFacade
import app.logging.LogLevel
import app.utils.PicassoProvider
import com.evdedex.infra.messaging_ui.fragment.ConversationViewCallback
import com.evdedex.lpappointmentscheduler.AppointmentSchedulerOperations
import com.evdedex.lpappointmentscheduler.logger.AppointmentSchedulerLog
import com.evdedex.lpappointmentscheduler.models.AppointmentSlot
import com.selvilor.specialtyrx.R
import com.squareup.picasso.Callback
import locale.LocaleManager
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import sdk.messaging.SdkRegistry

/**
 * Handles logic related to appointment scheduler
 */
class AppointmentSchedulerHandler(
    private val context: Context,
    private val brandId: String,
    private var conversationViewCallback: ConversationViewCallback?
) : AppointmentSchedulerOperations {

    /**
     * Dismisses the scheduler through the view callback, then unregisters the logger added in
     * init. After that the facade no longer reaches this instance.
     */
    override fun onAppointmentSchedulerClosed() {
        conversationViewCallback?.onDismiss()
        AppointmentSchedulerFacade.unregisterLogger(schedulerLog)
    }

    private val logTag = "LPAppointmentSchedulerHandler"

    /**
     * Routes scheduler library log lines into the app Logger under logTag. Only ERROR carries an
     * error code, and any level not listed falls back to debug.
     */
    private val schedulerLog = object : AppointmentSchedulerLog {
        override fun log(level: LogLevel, message: String) {
            when (level) {
                LogLevel.VERBOSE -> Logger.verbose(logTag, message)
                LogLevel.INFO -> Logger.info(logTag, message)
                LogLevel.WARNING -> Logger.warning(logTag, message)
                LogLevel.ERROR -> Logger.error(logTag, ErrorCode.ERR_00000155, message)
                LogLevel.DEBUG -> Logger.debug(logTag, message)
                else -> Logger.debug(logTag, message)
            }
        }
    }

    /**
     * This block must stay below logTag and schedulerLog because Kotlin runs property initializers
     * and init blocks in declaration order. Moved above them, it would register schedulerLog
     * before that property is set.
     */
    init {
        registerLogger()
    }

    /**
     * A null or empty URL loads the bundled default avatar. Both branches pass the same drawable
     * to error().
     */
    override fun loadImage(imageView: ImageView, avatarUrl: String?) {
        if (avatarUrl.isNullOrEmpty()) {
            PicassoProvider.getPicasso(context)
                .load(R.drawable.lp_default_appointment_avatar)
                .transform(AvatarTransformation())
                .error(R.drawable.lp_default_appointment_avatar)
                .into(imageView)
        } else {
            PicassoProvider.getPicasso(context)
                .load(avatarUrl)
                .transform(AvatarTransformation())
                .error(R.drawable.lp_default_appointment_avatar)
                .into(imageView, object : Callback {
                    override fun onSuccess() {
                        // nothing
                    }

                    override fun onError(e: Exception) {
                        // nothing
                    }
                })
        }
    }

    /**
     * Called for the slot the user confirms. The times are used two ways: the metadata sends
     * startTime and endTime divided by 1000, while the visible text passes them unchanged to
     * formatDateTimeRange, which reads milliseconds.
     */
    override fun onAppointmentConfirmed(appointment: AppointmentSlot) {
        Logger.info(logTag, "User confirmed appointment: $appointment")
        val appointmentResponseMetadata = JSONObject()
        // If any put throws, the catch only logs, and the message below is still sent with
        // whatever keys were added before the failure.
        try {
            appointmentResponseMetadata.put("type", "scheduleSlot")
            appointmentResponseMetadata.put("id", appointment.id)
            // Integer division by 1000 truncates, so 90_500 becomes 90. "end" is added only when
            // it is positive, matching the end check in formatDateTimeRange.
            appointmentResponseMetadata.put("start", appointment.startTime / 1000L)
            if (appointment.endTime > 0L) {
                appointmentResponseMetadata.put("end", appointment.endTime / 1000L)
            }
            // The safe call together with == true makes a null title and an empty title both skip
            // the key. Description and imageUrl follow the same rule.
            if (appointment.title?.isNotEmpty() == true) {
                appointmentResponseMetadata.put("title", appointment.title)
            }
            if (appointment.description?.isNotEmpty() == true) {
                appointmentResponseMetadata.put("description", appointment.description)
            }
            if (appointment.imageUrl?.isNotEmpty() == true) {
                appointmentResponseMetadata.put("imageUrl", appointment.imageUrl)
            }
        } catch (e: JSONException) {
            Logger.error(
                logTag,
                ErrorCode.ERR_00000156,
                "Failed to generate appointment response metadata. $e"
            )
        }

        // Each optional line is followed by a newline only when it is present. For example, title
        // "Checkup" with a null description gives "Checkup\n", then the date line, a newline, and
        // the start time or time range.
        val responseText = buildString {
            append(appointment.title ?: "")
            if (!TextUtils.isEmpty(appointment.title)) {
                append("\n")
            }
            append(appointment.description ?: "")
            if (!TextUtils.isEmpty(appointment.description)) {
                append("\n")
            }
            append(
                DateTimeUtils.formatDateTimeRange(
                    appointment.startTime,
                    appointment.endTime,
                    context.getString(R.string.lp_appointment_date_format),
                    context.getString(R.string.lp_appointment_time_format),
                    java.util.Locale.forLanguageTag(LocaleManager.getInstance().locale)
                )
            )
        }

        // brandId fills both of the first two arguments. The metadata array holds exactly one
        // object, the one built above, even when its construction stopped early.
        SdkRegistry.getInstance().sdkContext.sendMessage(
            brandId,
            brandId,
            responseText.toString(),
            EventMetadata(JSONArray().put(appointmentResponseMetadata))
        )
    }

    /**
     * Passes this as the operations object so later library callbacks reach the methods above.
     * Info with slots goes to the view callback, info without slots shows the no-slots toast, and
     * null info shows the general error toast. Every failure path logs ERR_00000155.
     */
    fun loadAppointmentInfo(data: JSONObject) {
        try {
            val appointmentInfo =
                AppointmentSchedulerFacade.createAppointmentInfo(
                    context,
                    data,
                    this
                )
            if (appointmentInfo != null && appointmentInfo.slots.isNotEmpty()) {
                // The elvis logs when the callback is null.
                conversationViewCallback?.onShowAppointment(appointmentInfo) ?: Logger.error(
                    logTag,
                    ErrorCode.ERR_00000155,
                    "Failed to load AppointmentScheduler. conversationViewCallback is null"
                )
            } else if (appointmentInfo != null && appointmentInfo.slots.isEmpty()) {
                Toast.makeText(
                    context,
                    R.string.lpmessaging_appointment_no_slots_error_message,
                    Toast.LENGTH_SHORT
                ).show()
                Logger.error(
                    logTag,
                    ErrorCode.ERR_00000155,
                    "Failed to load AppointmentScheduler. No appointments available"
                )
            } else {
                Toast.makeText(
                    context,
                    R.string.lpmessaging_general_error_message,
                    Toast.LENGTH_SHORT
                ).show()
                Logger.error(
                    logTag,
                    ErrorCode.ERR_00000155,
                    "Failed to load AppointmentScheduler. LPAppointmentInfo is null"
                )
            }
        } catch (e: Exception) {
            // Any Exception from createAppointmentInfo or onShowAppointment ends here with the
            // general error toast, the same as a null result.
            Toast.makeText(
                context,
                R.string.lpmessaging_general_error_message,
                Toast.LENGTH_SHORT
            ).show()
            Logger.error(
                logTag,
                ErrorCode.ERR_00000155,
                "Failed to initialize AppointmentScheduler. $e"
            )
        }
    }

    /**
     * Called only from init. onAppointmentSchedulerClosed undoes it with the same schedulerLog
     * instance.
     */
    private fun registerLogger() {
        AppointmentSchedulerFacade.registerLogger(schedulerLog)
    }
}
