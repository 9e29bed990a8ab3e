package adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.viewpager.widget.PagerAdapter
import app.appointments.binding.LpAppointmentCalendarWeekLayoutBinding
import com.evdedex.lpappointmentscheduler.models.LPAppointmentInfo
import com.evdedex.lpappointmentscheduler.views.LPAppointmentDateView
import com.evdedex.lpappointmentscheduler.views.LPAppointmentWeekInterface
import com.selvilor.specialtyrx.R
import utils.DatePickerUtils
import utils.DateUtils

/**
 * One page a visible week: its seven day cells. Days without slots show inactive; a tapped day is
 * marked and handed to the week interface.
 */
class AppointmentWeekViewAdapter(
    private val context: Context,
    private val lpAppointmentInfo: LPAppointmentInfo,
    private val weekInterface: LPAppointmentWeekInterface
) : PagerAdapter() {
    private var activeDateView: LPAppointmentDateView? = null

    override fun getCount() = lpAppointmentInfo.visibleWeeks.size

    override fun isViewFromObject(view: View, obj: Any) = view === obj

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val binding = LpAppointmentCalendarWeekLayoutBinding.inflate(LayoutInflater.from(context), container, true)
        // Counter-rotates the page of a pager mirrored for right-to-left.
        if (context.resources.getBoolean(R.bool.lp_appointment_is_right_to_left)) binding.root.rotationY = 180f
        for (day in lpAppointmentInfo.visibleWeeks[position].days) {
            val dateView = LPAppointmentDateView(context)
            dateView.setDate(day)
            if (lpAppointmentInfo.slots.none { DateUtils.isSameDay(DatePickerUtils.toCalendar(it.startTime), day.calendar) }) {
                dateView.applyInactiveTextColor()
            }
            dateView.setClickListener {
                activeDateView?.setActive(false)
                dateView.setActive(true)
                activeDateView = dateView
                weekInterface.onDateSelected(day, dateView)
            }
            binding.layout.addView(dateView, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        }
        return binding.root
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) = container.removeView(obj as View)
}
