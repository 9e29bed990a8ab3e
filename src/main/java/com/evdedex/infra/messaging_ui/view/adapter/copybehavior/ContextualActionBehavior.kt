package com.evdedex.infra.messaging_ui.view.adapter.copybehavior

/**
 * Whether a message's text can be selected for the copy and share actions.
 */
interface ContextualActionBehavior {
    fun isSelectable(): Boolean
}
