package appointment

import androidx.recyclerview.widget.DiffUtil
import com.evdedex.lpappointmentscheduler.models.AppointmentSlot

/**
 * Implements diff callback for [AppointmentSlotAdapter]
 */

internal class AppointmentSlotDiffCallback : DiffUtil.ItemCallback<AppointmentSlot>() {

    /**
     * Contents use full equality while items compare only the id, so slots that match on id but
     * differ elsewhere are the same item with changed contents.
     */
    override fun areContentsTheSame(oldItem: AppointmentSlot, newItem: AppointmentSlot): Boolean {
        return isSameSlot(oldItem, newItem)
    }

    override fun areItemsTheSame(oldItem: AppointmentSlot, newItem: AppointmentSlot): Boolean {
        return isSameSlotId(oldItem, newItem)
    }

    fun isSameSlot(oldItem: AppointmentSlot, newItem: AppointmentSlot): Boolean {
        return oldItem == newItem
    }

    fun isSameSlotId(oldItem: AppointmentSlot, newItem: AppointmentSlot): Boolean {
        return oldItem.id == newItem.id
    }
}
