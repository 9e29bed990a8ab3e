/*
 * Hosts the date picker screen. It reads a CalendarInitInfo extra, fills the month and year
 * spinners and the calendar view from its bounds, and hands events to separate listener objects.
 * Those listeners share state through this activity's public fields (currentDate, the months and
 * years lists, and the selected start and end in seconds), which keeps the spinners, the calendar
 * page and the confirm button in step. A missing or null extra ends the screen with
 * RESULT_CANCELED.
 */
package com.evdedex.lpdatepicker

import android.os.Bundle
import android.widget.ArrayAdapter
import androidx.appcompat.app.AppCompatActivity
import app.datepicker.ActivityDatePickerBinding
import com.evdedex.lpdatepicker.calendar.models.LPICalendarStyleAttributes
import com.selvilor.specialtyrx.R
import java.util.Calendar
import utils.DatePickerUtils
import utils.SelectionType

class DatePickerActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // binding must be set before setupCalendar, since every listener reads its views through
        // it.
        binding = ActivityDatePickerBinding.inflate(layoutInflater)
        setContentView(binding.root)
        with(intent) {
            // Both a missing key and a null value cancel. The return skips setupCalendar, so the
            // lateinit currentDate stays unset.
            if (hasExtra("CALENDAR_INIT_INFO")) {
                val calendarInfo = intent.getParcelableExtra<CalendarInitInfo>("CALENDAR_INIT_INFO")
                if (calendarInfo == null) {
                    cancelAndFinish()
                    return
                }
                setupCalendar(calendarInfo)
            } else
                cancelAndFinish()
        }
    }


    private lateinit var binding: ActivityDatePickerBinding
    /**
     * Month being shown. It starts as a copy of the min date and is replaced or mutated by the
     * spinner and page listeners; reading it before setupCalendar throws.
     */
    lateinit var currentDate: Calendar
    /**
     * Filled by DateRangeListener in whole seconds and returned by DoneClickListener; null until a
     * selection arrives.
     */
    var startDateSeconds: Long? = null
    var endDateSeconds: Long? = null
    /**
     * These lists back the spinner adapters. Listeners clear and refill months in place and then
     * notify the adapter, so the list objects must never be replaced.
     */
    val years = mutableListOf<Int>()
    val months = mutableListOf<String>()
    private var dateFormat: String = ""


    private fun cancelAndFinish() {
        setResult(RESULT_CANCELED)
        finish()
    }

    private fun setupCalendar(calendarInitInfo: CalendarInitInfo) {
        dateFormat = calendarInitInfo.dateFormat
        binding.tvHeader.text = calendarInitInfo.title
        val startVisibleDate = DatePickerUtils.toCalendar(calendarInitInfo.minDate)
        val endVisibleDate = DatePickerUtils.toCalendar(calendarInitInfo.maxDate)
        // Cloned so listeners can mutate currentDate without moving startVisibleDate, which they
        // keep as their min bound.
        currentDate = startVisibleDate.clone() as Calendar
        val monthArray = DatePickerUtils.getMonthNames(this)

        // The month list is built relative to currentDate, and the listeners rebuild it when the
        // shown year changes.
        months.addAll(DatePickerUtils.getMonthsInRange(startVisibleDate, endVisibleDate, currentDate, this))
        val monthAdapter = ArrayAdapter(this, R.layout.lp_spinner_item, months)
        binding.spMonth.adapter = monthAdapter
        binding.spMonth.onItemSelectedListener = MonthSelectedListener(
            binding = binding,
            monthNames = monthArray,
            activity= this,
            calendarInitInfo
        )


        years.addAll(DatePickerUtils.getYearsInRange(startVisibleDate, endVisibleDate))
        val yearAdapter = ArrayAdapter(this, R.layout.lp_spinner_item, years)
        binding.spYear.adapter = yearAdapter
        binding.spYear.onItemSelectedListener = YearSelectedListener(
            binding = binding,
            minCalendar = startVisibleDate,
            maxCalendar = endVisibleDate,
            monthAdapter = monthAdapter,
            activity = this,
            calendarInitInfo
        )

        val calendarView = binding.calendar
        // The visible and selectable ranges use the same bounds, so no day outside min..max can be
        // picked.
        calendarView.setVisibleMonthRange(startVisibleDate, endVisibleDate)
        calendarView.setSelectableDateRange(startVisibleDate, endVisibleDate)
        calendarView.setCurrentMonth(startVisibleDate)
        calendarView.selectMode = LPICalendarStyleAttributes.SelectMode.FREE_RANGE
        // Only RANGE enables range picking; every other type uses SINGLE mode.
        calendarView.selectMode = when (calendarInitInfo.type) {
            SelectionType.RANGE -> LPICalendarStyleAttributes.SelectMode.FREE_RANGE
            else -> LPICalendarStyleAttributes.SelectMode.SINGLE
        }

        calendarView.setCalendarListener(
            DateRangeListener(
                binding, startVisibleDate, endVisibleDate,
                monthAdapter, yearAdapter,
                this,
                calendarInitInfo
            )
        )

        calendarView.setOnPageChangeListener(
            PageChangedListener(
                binding, startVisibleDate, endVisibleDate, monthAdapter, yearAdapter, this, calendarInitInfo
            )
        )

        binding.imgClose.setOnClickListener {
            cancelAndFinish()
        }

        // Confirm finishes the screen with the values gathered in startDateSeconds and
        // endDateSeconds.
        binding.btnConfirm.setOnClickListener(
            DoneClickListener(binding, this, calendarInitInfo)
        )

    }

    companion object {

    }
}
