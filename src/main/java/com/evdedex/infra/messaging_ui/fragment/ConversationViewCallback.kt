/*
 * Declares the events a conversation view reports to its host: dismissal, calendar or appointment
 * display, refresh, a file send with its paths, row ids and conversation id, closing and
 * restoring.
 */
package com.evdedex.infra.messaging_ui.fragment

import com.evdedex.lpappointmentscheduler.models.LPAppointmentInfo
import com.evdedex.lpdatepicker.CalendarInitInfo
import filesharing.FileSharingType

/**
 *  Conversation callback
 */
interface ConversationViewCallback {

    fun onDismiss()

    fun onShowCalendar(calendarInitInfo: CalendarInitInfo)

    fun onShowAppointment(lpAppointmentInfo: LPAppointmentInfo)

    fun onRefresh()

    fun onSendFile(fileSharingType: FileSharingType, filePath: String, imageSwiftPath: String, messageRowId: Long, fileRowId: Long, conversationId: String)

    fun onCloseConversation()

    fun onRestore()
}
