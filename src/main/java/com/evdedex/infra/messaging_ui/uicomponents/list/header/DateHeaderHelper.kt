/*
 * Keeps date header rows in a conversation list in step with its messages: it reports through
 * OnDateHeaderChangedListener where a header must be inserted or moved, and remembers each day's
 * last header position in headerPositions. updateHeaders is the entry point; it handles row 0
 * itself, then addHeaders scans the remaining rows, and both shift stored positions by the change
 * in list size since the previous pass. previousSize must carry across calls, and clearHeaders
 * forgets all stored positions.
 */
package com.evdedex.infra.messaging_ui.uicomponents.list.header

import android.content.Context
import com.evdedex.messaging.model.ConversationItem
import com.evdedex.messaging.model.ChatMessage
import formatting.TimestampFormatter
import time.TimeUtils

/**
 *
 * DateHeaderHelper
 *
 * this helper is responsible to calculate the positions of date headers
 * the user will see time header only once to present a new day of conversation
 * for example:
 *
 * 15.02.19
 * consumer: hello
 * agent: hello
 * 16.02.19
 * consumer:bye
 *
 */

class DateHeaderHelper @JvmOverloads constructor(
        private val context: Context
) {
    interface OnDateHeaderChangedListener {
        fun onHeaderMoved(fromPosition: Int, toPosition: Int)

        fun onHeaderInserted(position: Int, messageRow: ConversationItem)
    }

    /**
     * Row count plus the headers added in the last pass, used to measure how far the list shifted.
     */
    private var previousSize = 0
    /**
     * Keyed by a day's start timestamp; the value is the row index last given to that day's
     * header.
     */
    private val headerPositions: HashMap<Long, Int> = HashMap<Long, Int>()

    fun getDayStart(timestamp: Long): Long {
        return TimeUtils.getDayStart(timestamp)
    }

    fun getTimestamp(row: ConversationItem): Long {
        return row.message.timeStamp
    }

    fun createHeaderRow(context: Context, timestamp: Long): ConversationItem {
        return ConversationItem.createDateRow(timestamp, TimestampFormatter.format(context, timestamp))
    }

    fun clearHeaders() {
        headerPositions.clear()
    }

    fun updateHeaders(rows: List<ConversationItem>, listener: OnDateHeaderChangedListener) {
        // Stored positions are shifted by this amount; for example, previousSize 10 and 15 rows
        // give 5, so a header stored at 2 is moved from 7.
        var correction = Math.abs(rows.size - previousSize)
        val firstRow = rows.firstOrNull()
        if (firstRow != null && !isDateHeader(firstRow)) {
            val loadingMessage =
                    firstRow.message.contentType == ChatMessage.ContentType.LOADING
            if (!loadingMessage) {
                val isUnreadMessageIndicator =
                        firstRow.message.contentType == ChatMessage.ContentType.UNREAD_INDICATOR
                // Loading and unread-indicator rows at the top get no header of their own.
                val unreadMessageRow = if (isUnreadMessageIndicator) null else firstRow
                if (unreadMessageRow != null) {
                    val timestamp = getDayStart(getTimestamp(unreadMessageRow))
                    val oldHeaderPosition = headerPositions[timestamp]
                    if (oldHeaderPosition == null) {
                        listener.onHeaderInserted(
                                0, createHeaderRow(context, timestamp)
                        )
                        headerPositions[timestamp] = 0

                        // The header inserted at 0 pushes every later row down by one, so the
                        // offset passed to addHeaders grows.
                        correction++
                    } else if (oldHeaderPosition != 0) {
                        listener.onHeaderMoved(
                                oldHeaderPosition + correction, 0
                        )
                        headerPositions[timestamp] = 0
                    }
                }
            }
        }
        val addedHeaders = addHeaders(correction, rows, listener)
        previousSize = rows.size + addedHeaders
    }

    fun addHeaders(offset: Int, rows: List<ConversationItem>, listener: OnDateHeaderChangedListener): Int {
        var correction = 0
        // Walks from the end so that an insertion at i leaves the indexes of rows still to visit
        // unchanged; row 0 is left to updateHeaders.
        for (i in rows.size - 1 downTo 1) {
            val row = rows[i]
            val isDateHeader = isDateHeader(row)
            if (!isDateHeader) {
                val previous = rows[i - 1]
                if (!isSameDay(row, previous)) {
                    val timestamp = getTimestamp(row)
                    val formatTime = getDayStart(timestamp)
                    val oldHeaderPosition = headerPositions[formatTime]
                    if (oldHeaderPosition == null) {
                        listener.onHeaderInserted(
                                i, createHeaderRow(context, formatTime)
                        )
                        headerPositions[formatTime] = i
                        correction++
                    } else if (oldHeaderPosition + offset - correction != i) {
                        listener.onHeaderMoved(
                                oldHeaderPosition + offset, i - correction
                        )
                        headerPositions[formatTime] = i
                    }
                }
            }
        }
        return correction
    }

    fun isDateHeader(row: ConversationItem): Boolean {
        return row.message.contentType == ChatMessage.ContentType.DATE_HEADER
    }

    /**
     * Rows match when getDayStart gives both timestamps the same value.
     */
    fun isSameDay(row: ConversationItem, other: ConversationItem): Boolean {
        return getDayStart(getTimestamp(row)) == getDayStart(getTimestamp(other))
    }


}
