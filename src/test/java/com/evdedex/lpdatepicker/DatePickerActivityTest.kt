package com.evdedex.lpdatepicker

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.selvilor.specialtyrx.R
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The chat's date picker: a range is picked on the calendar and Done returns it in seconds. */
@RunWith(RobolectricTestRunner::class)
class DatePickerActivityTest {

    private fun march(day: Int) = Calendar.getInstance().apply { clear(); set(2030, Calendar.MARCH, day) }.timeInMillis

    private fun tapDay(activity: Activity, day: Int) {
        fun find(view: View): View? = if (view is TextView && view.text == day.toString()) view
            else (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it)) } }
        find(activity.findViewById<View>(R.id.calendar)!!)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun pickedRangeIsReturnedOnDone() {
        val info = CalendarInitInfo("range", "Pick your dates", march(1), march(31), "")
        val intent = Intent(ApplicationProvider.getApplicationContext(), DatePickerActivity::class.java)
            .putExtra("CALENDAR_INIT_INFO", info)
        val activity = Robolectric.buildActivity(DatePickerActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        tapDay(activity, 10)
        tapDay(activity, 12)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.tvEndDate)!!.visibility)
        activity.findViewById<View>(R.id.btnConfirm)!!.performClick()

        val shadow = shadowOf(activity)
        assertEquals(Activity.RESULT_OK, shadow.resultCode)
        assertEquals(march(10) / 1000, shadow.resultIntent.getLongExtra("RESULT_START_DATE_IN_SECONDS", 0))
        assertEquals(march(12) / 1000, shadow.resultIntent.getLongExtra("RESULT_END_DATE_IN_SECONDS", 0))
    }
}
