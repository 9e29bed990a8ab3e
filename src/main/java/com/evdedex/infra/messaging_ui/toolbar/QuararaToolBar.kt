/*
 * Toolbar subclass that routes title application and reset to the inherited updateTitle and
 * clearTitle, and shows the agent name in the title view as an accessibility heading that receives
 * a focus event.
 */
package com.evdedex.infra.messaging_ui.toolbar

import android.content.Context
import android.util.AttributeSet
import android.view.accessibility.AccessibilityEvent
import android.widget.TextView
import com.selvilor.specialtyrx.R

/**
 *
 * QuararaToolBar
 * toolbar that shows the agent name as its accessible title.
 *
 */
class QuararaToolBar : LPToolBar {
    /**
     * Null until initViews or setAgentName finds the title view.
     */
    private var titleView : TextView? = null

    constructor(context: Context?) : super(context) {}
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {}
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun applyTitle() {
        updateTitle()
    }

    override fun resetTitle() {
        clearTitle()
    }

    override fun initViews() {
        titleView = findViewById<TextView>(R.id.lpui_toolbar_title)
        applyTitle()
    }

    /**
     * Looks the view up again, so it works before initViews; if the view is missing, the null-safe
     * calls skip both the text and the event.
     */
    override fun setAgentName(agentName: String) {
        titleView = findViewById(R.id.lpui_toolbar_title)
        setTitleAsAccessibilityHeading(titleView)
        titleView?.text = agentName
        titleView?.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
    }
}
