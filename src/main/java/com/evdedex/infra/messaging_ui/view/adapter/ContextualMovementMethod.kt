/*
 * Sends touches on a TextView either to link handling or to plain scrolling and selection.
 * onTouchEvent picks the path. When the behavior reports selectable text, or the touch falls
 * outside the drawn text of its line, any selection is cleared and Touch handles the event.
 * Otherwise LinkMovementMethod handles it.
 */
package com.evdedex.infra.messaging_ui.view.adapter

import android.graphics.RectF
import android.text.Layout
import android.text.Selection
import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.method.Touch
import android.view.MotionEvent
import android.widget.TextView
import com.evdedex.infra.messaging_ui.view.adapter.copybehavior.ContextualActionBehavior

internal class ContextualMovementMethod(
    private val contextualActionBehavior: ContextualActionBehavior?
) : LinkMovementMethod() {

    /**
     * Covers only the drawn text of the line, from its left edge across its width, not the whole
     * view width.
     */
    private fun getLineBounds(layout: Layout, line: Int): RectF {
        return RectF().apply {
            left = layout.getLineLeft(line)
            top = layout.getLineTop(line).toFloat()
            right = layout.getLineLeft(line) + layout.getLineWidth(line)
            bottom = layout.getLineBottom(line).toFloat()
        }
    }

    private fun isActionHandled(widget: TextView, event: MotionEvent): Boolean {
        var x = event.x
        var y = event.y

        // Converts the touch point from view coordinates to layout coordinates by removing the
        // padding and adding the scroll offset.
        x -= widget.totalPaddingLeft
        y -= widget.totalPaddingTop

        x += widget.scrollX
        y += widget.scrollY

        // Taps past the end of a short line fall outside these bounds, so they are not treated as
        // link taps.
        val line = widget.layout.getLineForVertical(y.toInt())
        val bounds = getLineBounds(widget.layout, line)

        return bounds.contains(x, y)
    }

    override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
        val action: Boolean

        if (contextualActionBehavior?.isSelectable() == true) {
            // Enable text selection, disable click links
            (widget.text as? Spannable)?.let { Selection.removeSelection(it) }

            action = Touch.onTouchEvent(widget, buffer, event)
        } else {
            if (isActionHandled(widget, event)) {
                action = super.onTouchEvent(widget, buffer, event)
            } else {
                (widget.text as? Spannable)?.let { Selection.removeSelection(it) }

                action = Touch.onTouchEvent(widget, buffer, event)
            }
        }
        return action
    }
}
