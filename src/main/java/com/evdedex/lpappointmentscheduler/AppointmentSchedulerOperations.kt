package com.evdedex.lpappointmentscheduler

import android.widget.ImageView
import com.evdedex.lpappointmentscheduler.models.AppointmentSlot

/**
 * What the scheduler asks of its host: load a slot's image, take the confirmed slot, close.
 */
interface AppointmentSchedulerOperations {
    fun loadImage(imageView: ImageView, imageUrl: String?)

    fun onAppointmentConfirmed(appointment: AppointmentSlot)

    fun onAppointmentSchedulerClosed()
}
