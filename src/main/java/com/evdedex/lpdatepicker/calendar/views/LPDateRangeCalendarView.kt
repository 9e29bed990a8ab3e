package com.evdedex.lpdatepicker.calendar.views

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.evdedex.lpdatepicker.calendar.models.LPICalendarStyleAttributes
import com.selvilor.specialtyrx.R
import java.util.Calendar

/**
 * The date picker's calendar: one page a month from the visible range's first month to its last,
 * each a grid of the month's days; days in the selectable range can be tapped. In SINGLE mode a
 * tap selects one date as both start and end; in FREE_RANGE the first tap selects the start and
 * the next one on or after it the end.
 */
class LPDateRangeCalendarView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : ViewPager(context, attrs) {
    var selectMode = LPICalendarStyleAttributes.SelectMode.SINGLE
    var startDate: Calendar? = null
        private set
    var endDate: Calendar? = null
        private set
    private var firstMonth: Calendar = Calendar.getInstance()
    private var monthCount = 0
    private var minSelectable: Calendar? = null
    private var maxSelectable: Calendar? = null
    private var calendarListener: LPICalendarListener? = null
    private var pageChangedListener: LPICalendarPageChangedListener? = null

    init {
        addOnPageChangeListener(object : SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                pageChangedListener?.onPageChanged(monthAt(position))
            }
        })
    }

    fun setVisibleMonthRange(start: Calendar, end: Calendar) {
        firstMonth = dayStart(start).apply { set(Calendar.DAY_OF_MONTH, 1) }
        monthCount = monthsFromFirst(end) + 1
        adapter = MonthAdapter()
    }

    fun setSelectableDateRange(start: Calendar, end: Calendar) {
        minSelectable = dayStart(start)
        maxSelectable = dayStart(end)
        adapter?.notifyDataSetChanged()
    }

    fun setCurrentMonth(calendar: Calendar) {
        setCurrentItem(monthsFromFirst(calendar), false)
    }

    fun setCalendarListener(listener: LPICalendarListener) {
        calendarListener = listener
    }

    fun setOnPageChangeListener(listener: LPICalendarPageChangedListener) {
        pageChangedListener = listener
    }

    private fun monthsFromFirst(calendar: Calendar) =
        (calendar.get(Calendar.YEAR) - firstMonth.get(Calendar.YEAR)) * 12 +
            calendar.get(Calendar.MONTH) - firstMonth.get(Calendar.MONTH)

    private fun monthAt(position: Int) = (firstMonth.clone() as Calendar).apply { add(Calendar.MONTH, position) }

    private fun dayStart(calendar: Calendar) = (calendar.clone() as Calendar).apply {
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }

    private fun onDayTapped(day: Calendar) {
        val start = startDate
        if (selectMode == LPICalendarStyleAttributes.SelectMode.SINGLE || start == null || endDate != null || day.before(start)) {
            startDate = day
            endDate = if (selectMode == LPICalendarStyleAttributes.SelectMode.SINGLE) day else null
        } else {
            endDate = day
        }
        adapter?.notifyDataSetChanged()
        val end = endDate
        if (end != null) calendarListener?.onDateRangeSelected(startDate!!, end) else calendarListener?.onDateSelected(day)
    }

    private fun isSelected(day: Calendar): Boolean {
        val start = startDate ?: return false
        return day == start || (endDate != null && !day.before(start) && !day.after(endDate))
    }

    /** Six week rows of seven cells; cells outside the month stay empty. */
    private fun monthPage(month: Calendar): View {
        val page = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        val day = month.clone() as Calendar
        day.add(Calendar.DAY_OF_MONTH, -((day.get(Calendar.DAY_OF_WEEK) - day.firstDayOfWeek + 7) % 7))
        repeat(6) {
            val row = LinearLayout(context)
            repeat(7) {
                val cell = TextView(context).apply { gravity = Gravity.CENTER }
                if (day.get(Calendar.MONTH) == month.get(Calendar.MONTH)) {
                    val date = day.clone() as Calendar
                    cell.text = date.get(Calendar.DAY_OF_MONTH).toString()
                    if (date.before(minSelectable) || date.after(maxSelectable)) cell.isEnabled = false
                    else cell.setOnClickListener { onDayTapped(date) }
                    if (isSelected(date)) {
                        cell.setBackgroundColor(ContextCompat.getColor(context, R.color.lp_datepicker_selected_date_background_color))
                    }
                }
                row.addView(cell, LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
                day.add(Calendar.DAY_OF_MONTH, 1)
            }
            page.addView(row)
        }
        return page
    }

    private inner class MonthAdapter : PagerAdapter() {
        override fun getCount() = monthCount

        override fun isViewFromObject(view: View, obj: Any) = view === obj

        // Pages are rebuilt after each selection, so the highlight follows it.
        override fun getItemPosition(obj: Any) = POSITION_NONE

        override fun instantiateItem(container: ViewGroup, position: Int): Any =
            monthPage(monthAt(position)).also { container.addView(it) }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) = container.removeView(obj as View)
    }
}
