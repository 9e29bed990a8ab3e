package com.evdedex.lpappointmentscheduler.models

import android.os.Parcelable
import androidx.lifecycle.MutableLiveData
import com.evdedex.lpappointmentscheduler.AppointmentSchedulerOperations
import java.util.Calendar
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

/**
 * What the scheduler shows: the slots, the weeks from the first slot's to the last slot's, and
 * the slot the user picked. The host's operations are not parcelled: a scheduler restored from a
 * parcel has none and closes itself.
 */
@Parcelize
class LPAppointmentInfo(
    val slots: List<AppointmentSlot>,
    val hideImages: Boolean = false,
    val hideTitleAndDescription: Boolean = false
) : Parcelable {
    @IgnoredOnParcel
    var appointmentSchedulerOperations: AppointmentSchedulerOperations? = null

    @IgnoredOnParcel
    val selectedSlot = MutableLiveData<AppointmentSlot?>()

    @IgnoredOnParcel
    val visibleWeeks: List<Week> = mutableListOf<Week>().apply {
        if (slots.isEmpty()) return@apply
        val day = Calendar.getInstance().apply {
            timeInMillis = slots.minOf { it.startTime }
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
            while (get(Calendar.DAY_OF_WEEK) != firstDayOfWeek) add(Calendar.DAY_OF_MONTH, -1)
        }
        val last = slots.maxOf { it.startTime }
        while (day.timeInMillis <= last) {
            add(Week(List(7) { Day(day.clone() as Calendar).also { day.add(Calendar.DAY_OF_MONTH, 1) } }))
        }
    }

    fun selectSlot(slot: AppointmentSlot) {
        selectedSlot.value = slot
    }
}
