/*
 * A single day cell in the appointment week strip. It inflates a layout holding one text view,
 * shows a Day's day-of-month number, and can switch a selected background or an inactive text
 * color. setDate must run before equals or hashCode, which both read the current day.
 */
package com.evdedex.lpappointmentscheduler.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import app.appointments.binding.LpAppointmentWeekDayLayoutBinding
import com.selvilor.specialtyrx.R
import com.evdedex.lpappointmentscheduler.models.Day
import java.util.Calendar
import utils.DateUtils

class LPAppointmentDateView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    val dayText: AppCompatTextView
    /**
     * Set only by setDate; because it is lateinit, reading it before then throws.
     */
    lateinit var currentDay: Day

    fun setActive(isActive: Boolean) {
        dayText.background = if (isActive) context.getDrawable(R.drawable.lp_selected_appointment_date_bg) else null
    }

    fun setClickListener(listener: View.OnClickListener) {
        dayText.setOnClickListener(listener)
    }

    fun setDate(day: Day) {
        currentDay = day
        // Shows only the day-of-month number; for example, a calendar on the 7th displays 7.
        dayText.text = day.calendar[Calendar.DAY_OF_MONTH].toString()
    }

    fun applyInactiveTextColor() {
        dayText.setTextColor(
            ContextCompat.getColor(
                context, R.color.lp_appointment_week_day_inactive_text_color
            )
        )
    }

    override fun equals(other: Any?): Boolean {
        // Two cells are equal when DateUtils.isSameDay holds for their calendars, whatever view
        // instance holds them.
        if (other == null || other.javaClass != LPAppointmentDateView::class.java) return false
        val calendar = currentDay.calendar
        val otherDay = (other as LPAppointmentDateView).currentDay
        return DateUtils.isSameDay(calendar, otherDay.calendar)
    }

    override fun hashCode(): Int {
        // Mixes the text view's hash with the day's hash, using 31 as the multiplier.
        return 31 * dayText.hashCode() + currentDay.hashCode()
    }

    /**
     * The init block binds dayText, so the setters can use it once construction finishes.
     */
    init {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val binding = LpAppointmentWeekDayLayoutBinding.inflate(inflater,this,true)
        dayText = binding.titleView
    }
}
