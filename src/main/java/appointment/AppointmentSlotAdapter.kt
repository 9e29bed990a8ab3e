package appointment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.appointments.binding.AppointmentListItemBinding
import com.evdedex.lpappointmentscheduler.models.AppointmentSlot
import com.evdedex.lpappointmentscheduler.models.LPAppointmentInfo
import app.resources2.ColorRes
import app.resources2.StringRes
import time.TimeFormatter

/**
 * Adapter, that displays and handles selection of Appointment Slots
 */

internal class AppointmentSlotAdapter(
        private val appointmentInfo: LPAppointmentInfo) : ListAdapter<AppointmentSlot, AppointmentSlotAdapter.SlotViewHolder>(AppointmentSlotDiffCallback()) {

    /**
     * Holds the last clicked holder so its highlight can be cleared on the next click. It stays
     * uninitialized until the first click, so check isInitialized before use.
     */
    lateinit var selectedViewHolder: SlotViewHolder

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = SlotViewHolder.create(parent)

    override fun onBindViewHolder(slotViewHolder: SlotViewHolder, position: Int) {
        val slot = getItem(position)
        slotViewHolder.bind(slot, appointmentInfo)
        if (slotViewHolder.isSelected()) {
            selectedViewHolder = slotViewHolder
        }
        // The listener is set on each bind. It clears the previous highlight, highlights this row,
        // passes the slot to selectSlot() and records the holder.
        slotViewHolder.itemView.setOnClickListener {
            if (::selectedViewHolder.isInitialized) {
                selectedViewHolder.resetStyle()
            }
            slotViewHolder.select()
            appointmentInfo.selectSlot(slot)
            selectedViewHolder = slotViewHolder
        }
    }

    /**
     * Clears the highlight so a reused view does not show another slot as selected; bind restores
     * it when the slot equals the selected one.
     */
    override fun onViewRecycled(holder: SlotViewHolder) {
        if (holder.isSelected()) {
            holder.resetStyle()
        }
    }

    class SlotViewHolder(private val binding: AppointmentListItemBinding) : RecyclerView.ViewHolder(binding.root) {

        private var selected = false

        fun bind(appointmentSlot: AppointmentSlot, lpAppointmentInfo: LPAppointmentInfo) {
            // The selected slot is compared by equals below, so the highlight comes back after the
            // view is recycled.
            val lastSelected = lpAppointmentInfo.selectedSlot.value
            if (lpAppointmentInfo.hideTitleAndDescription) {
                binding.appointmentTitle.visibility = View.GONE
                binding.appointmentDescription.visibility = View.GONE
            } else {
                binding.appointmentTitle.text = "${appointmentSlot.title}"
                if (appointmentSlot.description.isNullOrEmpty()) {
                    binding.appointmentDescription.visibility = View.GONE
                } else {
                    binding.appointmentDescription.visibility = View.VISIBLE
                    binding.appointmentDescription.text = "${appointmentSlot.description}"
                }
            }

            val format = itemView.context.getString(StringRes.lp_appointment_time_format)
            val startDateString = TimeFormatter.instance.format(appointmentSlot.startTime, format, itemView.context)
            // The end time is added only when it is positive, giving "start - end" in that case
            // and just "start" otherwise.
            val endDateString = if (appointmentSlot.endTime > 0) {
                " - " + TimeFormatter.instance.format(appointmentSlot.endTime, format, itemView.context)
            } else ""
            binding.appointmentTime.text = "$startDateString$endDateString"

            // Only when both images and texts are hidden: the root's constraints are cloned, changed for the
            // time view with 0.5F and applied back.
            if (lpAppointmentInfo.hideImages && lpAppointmentInfo.hideTitleAndDescription) {
                val constraintSet = ConstraintSet()
                constraintSet.clone(binding.root)
                constraintSet.setHorizontalBias(binding.appointmentTime.id, 0.5F)
                constraintSet.applyTo(binding.root)
            }

            if (lpAppointmentInfo.hideImages) {
                binding.appointmentImage.visibility = View.GONE
            } else lpAppointmentInfo.appointmentSchedulerOperations?.loadImage(binding.appointmentImage, appointmentSlot.imageUrl)

            if (lastSelected != null && lastSelected == appointmentSlot) {
                select()
                selected = true
            }
        }

        /**
         * Title and description share one colour; the row background and time colour are reset
         * separately.
         */
        fun resetStyle() {
            selected = false
            itemView.setBackgroundColor(
                    ContextCompat.getColor(itemView.context, ColorRes.lp_appointment_scheduler_background_color))
            ColorRes.lp_appointment_title_text_color.run {
                binding.appointmentTitle.setTextColor(ContextCompat.getColor(itemView.context, this))
                binding.appointmentDescription.setTextColor(ContextCompat.getColor(itemView.context, this))
            }
            binding.appointmentTime.setTextColor(
                    ContextCompat.getColor(itemView.context, ColorRes.lp_appointment_time_text_color))
        }

        fun isSelected() = selected

        fun select() {
            selected = true
            itemView.setBackgroundColor(
                    ContextCompat.getColor(itemView.context, ColorRes.lp_appointment_selected_background_color))
            ColorRes.lp_appointment_selected_title_text_color.run {
                binding.appointmentTitle.setTextColor(ContextCompat.getColor(itemView.context, this))
                binding.appointmentDescription.setTextColor(ContextCompat.getColor(itemView.context, this))
            }
            binding.appointmentTime.setTextColor(
                    ContextCompat.getColor(itemView.context, ColorRes.lp_appointment_selected_time_text_color))
        }

        companion object {
            fun create(parent: ViewGroup): SlotViewHolder {
                val binding = AppointmentListItemBinding.inflate(
                        LayoutInflater.from(parent.context),
                        parent,
                        false
                                                                )
                return SlotViewHolder(binding)
            }
        }
    }
}
