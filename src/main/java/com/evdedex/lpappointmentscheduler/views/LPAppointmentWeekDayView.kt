/*
 * A row of seven weekday titles for the appointment calendar. Each constructor inflates the
 * week-days layout into this LinearLayout. It then writes the titles from
 * DateUtils.getWeekDayTitles into the container's first seven children, starting at
 * DateUtils.getFirstDayOfWeek().
 */
package com.evdedex.lpappointmentscheduler.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import com.selvilor.specialtyrx.R
import i9.AppointmentLogger
import utils.DateUtils

class LPAppointmentWeekDayView : LinearLayout {
    private val isRightToLeft: Boolean

    constructor(context: Context) : super(context) {
        setWeekDayTitles(context, null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        setWeekDayTitles(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        setWeekDayTitles(context, attrs)
    }

    fun setWeekDayTitles(context: Context?, attrs: AttributeSet?) {
        val layoutInflater = LayoutInflater.from(context)
        val view = layoutInflater.inflate(R.layout.lp_appointment_calendar_week_days_layout, this, true) as LinearLayout
        val llTitleWeekContainer = view.findViewById<View>(R.id.llTitleWeekContainer) as LinearLayout

        val titles = DateUtils.getWeekDayTitles(context)
        AppointmentLogger.info(TAG, "Setting week day titles (S, M, T....")
        var i = 0
        // Covers child indices 0 to 6, one for each weekday. A child that is missing or not an
        // AppCompatTextView is logged, and the loop moves on.
        while (i <= 6) {
            val child = llTitleWeekContainer.getChildAt(i)
            if (child is AppCompatTextView) {
                // For example, if getFirstDayOfWeek() returns 1, slot 0 gets titles[1] and slot 6
                // gets titles[7 % 7], which is titles[0]. The modulo wraps the index back into the
                // seven titles.
                val title = titles[(DateUtils.getFirstDayOfWeek() + i) % 7]
                child.text = title
            } else AppointmentLogger.error(TAG, "Failed to set week day title.Child element is not of type AppCompatTextView")
            i++
        }
    }

    companion object {
        private const val TAG = "LPAppointmentWeekDayView"
    }

    init {
        // Init blocks run right after the superclass constructor and before each secondary
        // constructor's body, so this is set before setWeekDayTitles runs.
        isRightToLeft = resources.getBoolean(R.bool.lp_appointment_is_right_to_left)
    }
}
