package com.evdedex.lpappointmentscheduler

import android.os.Bundle
import android.os.Looper
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.conversation.AppointmentSchedulerHandler
import com.evdedex.infra.messaging_ui.fragment.ConversationViewCallback
import com.evdedex.lpappointmentscheduler.models.LPAppointmentInfo
import com.evdedex.lpdatepicker.CalendarInitInfo
import com.evdedex.messaging.model.AmsMessages
import com.evdedex.messaging.model.ConversationItem
import com.selvilor.specialtyrx.R
import database.DataBaseHelper
import database.ThreadExecutor
import filesharing.FileSharingType
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import sdk.core.InfraManager
import sdk.messaging.SdkRegistry

/**
 * An agent's slot list opens the scheduler through the conversation's callback; the slot the user
 * picks and confirms is sent into the conversation with its scheduleSlot metadata.
 */
@RunWith(RobolectricTestRunner::class)
class AppointmentSchedulerTest {

    /** The SDK's database stays open process-wide: later tests start on their own, empty one. */
    @After
    fun closeDatabase() {
        DataBaseHelper.instance = null
    }

    @Test
    fun confirmedSlotIsSentToTheConversation() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        InfraManager.instance.setContext(activity.applicationContext)
        DataBaseHelper.instance = null // its database belongs to another test's app
        var dismissed = false
        val conversation = object : ConversationViewCallback {
            override fun onShowAppointment(lpAppointmentInfo: LPAppointmentInfo) {
                val fragment = AppointmentSchedulerFragment()
                fragment.arguments = Bundle().apply { putParcelable("LPAppointmentInitInfo", lpAppointmentInfo) }
                activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
            }
            override fun onDismiss() { dismissed = true }
            override fun onShowCalendar(calendarInitInfo: CalendarInitInfo) {}
            override fun onRefresh() {}
            override fun onSendFile(fileSharingType: FileSharingType, filePath: String, imageSwiftPath: String, messageRowId: Long, fileRowId: Long, conversationId: String) {}
            override fun onCloseConversation() {}
            override fun onRestore() {}
        }
        val slots = JSONObject("""{"slots":[
            {"id":"s1","start":1900000000,"end":1900001800,"title":"Dr. Lee","description":"First visit"},
            {"id":"s2","start":1900086400,"title":"Dr. Ray"}]}""")

        AppointmentSchedulerHandler(activity, "brand", conversation).loadAppointmentInfo(slots)
        shadowOf(Looper.getMainLooper()).idle()
        val confirm = activity.findViewById<View>(R.id.buttonConfirm)!!
        // the second slot's row (below the first one's avatar when an earlier test left it in the image cache)
        val list = activity.findViewById<RecyclerView>(R.id.appointment_list)!!
        list.scrollToPosition(1)
        shadowOf(Looper.getMainLooper()).idle()
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(confirm.isEnabled)
        confirm.performClick()
        repeat(2) { ThreadExecutor.executor.submit { }.get() }

        val messages = SdkRegistry.getInstance().sdkContext.messages
        val sent = (messages.loadMessagesBy(AmsMessages.QueryType.DialogId, "TEMP_DIALOG", -1, Long.MAX_VALUE, 0)
            .single() as ConversationItem).message
        assertTrue(sent.text.startsWith("Dr. Ray\n"))
        assertTrue(messages.getMessageByEventId(sent.eventId).metadata.contains("\"type\":\"scheduleSlot\",\"id\":\"s2\",\"start\":1900086400"))
        assertTrue(dismissed)
    }
}
