/*
 * A swipeable week strip for picking appointment dates. initialize inflates a ViewPager and gives
 * it an AppointmentWeekViewAdapter that gets this view as its date-selection callback, then
 * registers a page listener. When a date is picked, the day is formatted three ways and sent to
 * the AppointmentViewModel. While the pager scrolls, the first day of the shown week becomes the
 * week header. initialize must run before either path, because lpAppointmentInfo and viewModel are
 * lateinit.
 */
package com.evdedex.lpappointmentscheduler.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.viewpager.widget.ViewPager
import adapters.AppointmentWeekViewAdapter
import com.evdedex.lpappointmentscheduler.models.Day
import com.evdedex.lpappointmentscheduler.models.LPAppointmentInfo
import com.evdedex.lpappointmentscheduler.models.Week
import com.selvilor.specialtyrx.R
import i9.AppointmentLogger
import j9.AppointmentViewModel
import utils.DateUtils

/***
 * The view that includes all week days.
 */
class LPAppointmentWeekView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), LPAppointmentWeekInterface {
    /**
     * Assigned only when initialize gets a non-null value. If the first call passes null, building
     * the adapter reads it unset and throws UninitializedPropertyAccessException.
     */
    private lateinit var lpAppointmentInfo: LPAppointmentInfo
    private lateinit var viewModel: AppointmentViewModel
    lateinit var appointmentWeekViewAdapter: AppointmentWeekViewAdapter
    private val isRightToLeft: Boolean
    private val TAG = "LPAppointmentWeekView"
    lateinit var weekDaysViewPager: ViewPager

    /***
     * A callback function that is invoked when a new date was selected.
     * @param day The day that was selected
     */
    override fun onDateSelected(day: Day, dateView: LPAppointmentDateView) {
        // The same calendar is formatted with three format strings, and setHeaderTexts receives
        // all three in one call.
        val headerText = DateUtils.formatDate(
            day.calendar, context.resources.getString(
                R.string.lp_appointment_header_date_format
            ), context
        )
        val weekHeaderText = DateUtils.formatDate(
            day.calendar, context.resources.getString(
                R.string.lp_appointment_week_date_format
            ), context
        )
        val availableHeaderText = DateUtils.formatDate(
            day.calendar, context.resources.getString(
                R.string.lp_appointment_available_date_format
            ), context
        )
        viewModel.setHeaderTexts(headerText, weekHeaderText, availableHeaderText)
        AppointmentLogger.debug(TAG, "onDateSelected: $headerText")
    }

    /***
     * Creates viewpager to display calendar weeks
     * @param context context used to inflate the layout
     */
    fun initialize(context: Context, viewModel: AppointmentViewModel, lpAppointmentInfo: LPAppointmentInfo?) {
        if (lpAppointmentInfo != null) {
            this.lpAppointmentInfo = lpAppointmentInfo
        }
        this.viewModel = viewModel
        val layoutInflater = LayoutInflater.from(context)
        layoutInflater.inflate(R.layout.lp_appointment_week_days_container_layout, this, true)
        weekDaysViewPager = findViewById<View>(R.id.weekDaysViewPager) as ViewPager
        // On right-to-left layouts, a 180-degree Y rotation mirrors the pager around its vertical
        // axis.
        if (isRightToLeft) weekDaysViewPager.rotationY = 180f
        // Passing this view as the callback sends dates picked in the adapter's pages back to
        // onDateSelected.
        appointmentWeekViewAdapter = AppointmentWeekViewAdapter(context, this.lpAppointmentInfo, this)
        weekDaysViewPager.adapter = appointmentWeekViewAdapter
        // This runs after the adapter is set, so the pager already has its pages when scroll
        // events start.
        registerPageChangeListener()
    }

    /***
     * Updates the week header text when the page is scrolled.
     */
    fun registerPageChangeListener() {
        weekDaysViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}
            // Called many times during a swipe, with position as the leftmost page shown.
            // visibleWeeks must hold an entry for every adapter position, or this lookup goes out
            // of range. The header uses days[0] of that week.
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                //get week header text
                val week: Week = lpAppointmentInfo.visibleWeeks[position]
                //set header
                viewModel.setWeekHeader(
                    DateUtils.formatDate(
                        week.days[0].calendar, context.resources.getString(
                            R.string.lp_appointment_week_date_format
                        ),
                        context
                    )
                )
            }

            override fun onPageSelected(position: Int) {}
        })
    }

    init {
        isRightToLeft = resources.getBoolean(R.bool.lp_appointment_is_right_to_left)
    }
}
