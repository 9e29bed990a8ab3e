/*
 * Carries the picker's setup (selection kind, header title, visible date bounds in epoch
 * milliseconds and a date format) so it can travel in an Intent as a Parcelable. The public
 * constructor normalizes its inputs. The private constructor and writeToParcel must keep the same
 * field order: type ordinal, title, min, max, format.
 */
package com.evdedex.lpdatepicker

import android.os.Parcel
import android.os.Parcelable
import utils.SelectionType

class CalendarInitInfo : Parcelable {
    val type: SelectionType
    val title: String
    private val minDateMillis: Long
    private val maxDateMillis: Long
    val dateFormat: String
    // Span added to the min date when the given max date lies before it
    private val defaultRangeMillis: Long = 150L * 365 * 24 * 60 * 60 * 1000
    val maxDate: Long
        get() = maxDateMillis
    val minDate: Long
        get() = minDateMillis

    constructor(
        type: String,
        title: String,
        minDateInMilliSeconds: Long,
        maxDateInMilliSeconds: Long,
        dateFormat: String
    ) {
        // Only the exact string "range" gives RANGE; any other value, including other letter case,
        // falls back to SINGLE.
        this.type = when (type) {
            "range" -> SelectionType.RANGE
            else -> SelectionType.SINGLE
        }
        this.title = title
        minDateMillis = minDateInMilliSeconds
        // An inverted range is repaired, not rejected. With min 0 and max -1, max becomes 0 +
        // 150·365 days in milliseconds, about 4.73e12, with leap days not counted. A max equal to
        // min is kept.
        maxDateMillis = if(maxDateInMilliSeconds < minDateInMilliSeconds) {
            minDateInMilliSeconds+ defaultRangeMillis
        }else {
            maxDateInMilliSeconds
        }
        this.dateFormat = dateFormat
    }

    private constructor(parcel: Parcel) {
        // The ordinal is mapped back through values(), so the order of SelectionType entries must
        // match on both sides of the parcel.
        type = parcel.readInt().let { SelectionType.values()[it] }
        // A null title reads back as empty, but dateFormat below must be non-null.
        title = parcel.readString() ?: ""
        minDateMillis = parcel.readLong()
        maxDateMillis = parcel.readLong()
        dateFormat = parcel.readString()!!
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(type.ordinal)
        parcel.writeString(title)
        parcel.writeLong(minDateMillis)
        parcel.writeLong(maxDateMillis)
        parcel.writeString(dateFormat)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<CalendarInitInfo> {
        override fun createFromParcel(parcel: Parcel): CalendarInitInfo = CalendarInitInfo(parcel)
        override fun newArray(size: Int): Array<CalendarInitInfo?> = arrayOfNulls(size)
    }
}
