package app.data

import org.json.JSONObject

/**
 * One change of a conversation's field sent with cm.UpdateConversationField: a participants change
 * adds or removes a user in a role.
 */
class ConversationField(val field: String, val type: String, val userId: String, val role: String) {

    fun toJson(): JSONObject = JSONObject().put("field", field).put("type", type).put("userId", userId).put("role", role)
}
