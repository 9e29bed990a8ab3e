package com.evdedex.lp_structured_content.data.model.actions

import com.evdedex.lp_structured_content.data.visitor.ElementVisitor
import org.json.JSONException
import org.json.JSONObject

/**
 * Action that keeps its raw JSON, has an empty type and does nothing when visited.
 */
class RawAction @Throws(JSONException::class) constructor(val json: JSONObject) : Action(json) {

    /**
     * Empty type and string mark this action as carrying only its raw JSON.
     */
    override fun getType(): String = ""

    override fun accept(visitor: ElementVisitor) {}

    override fun toString(): String = ""
}
