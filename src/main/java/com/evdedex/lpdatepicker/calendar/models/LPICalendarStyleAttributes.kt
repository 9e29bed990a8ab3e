package com.evdedex.lpdatepicker.calendar.models

/**
 * Style settings of the date range calendar: how taps select dates.
 */
interface LPICalendarStyleAttributes {
    enum class SelectMode {
        /** One tap selects one date, which is both start and end. */
        SINGLE,
        /** The first tap selects the start, the second the end. */
        FREE_RANGE
    }
}
