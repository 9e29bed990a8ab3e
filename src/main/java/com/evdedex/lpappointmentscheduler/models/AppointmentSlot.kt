package com.evdedex.lpappointmentscheduler.models

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * One bookable slot; times in epoch milliseconds, an end of 0 when the slot has none.
 */
@Parcelize
data class AppointmentSlot(
    val id: String?,
    val startTime: Long,
    val endTime: Long,
    val title: String?,
    val description: String?,
    val imageUrl: String?
) : Parcelable
