package appointment

import androidx.recyclerview.widget.DiffUtil
import com.evdedex.lpappointmentscheduler.models.AppointmentSlot

/**
 * Implements diff callback for [AppointmentSlotAdapter]
 */

internal class AppointmentSlotDiffCallback : DiffUtil.ItemCallback<AppointmentSlot>() {

    /**
     * a() uses full equality while b() compares only c(), so slots that match on c() but differ
     * elsewhere fail a() but pass b().
     */
    override fun a(oldItem: AppointmentSlot, newItem: AppointmentSlot): Boolean {
        return isSameSlot(oldItem, newItem)
    }

    override fun b(oldItem: AppointmentSlot, newItem: AppointmentSlot): Boolean {
        return isSameSlotId(oldItem, newItem)
    }

    fun isSameSlot(oldItem: AppointmentSlot, newItem: AppointmentSlot): Boolean {
        return oldItem == newItem
    }

    fun isSameSlotId(oldItem: AppointmentSlot, newItem: AppointmentSlot): Boolean {
        return oldItem.c() == newItem.c()
    }
}
