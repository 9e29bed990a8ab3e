/*
 * Holds one engagement's identifiers and state; fromJson builds it from a JSON object, and
 * Session.fromJson calls it once per engagement array element.
 */
package engagement

import org.json.JSONObject

class EngagementDetails(
        val campaignId: String,
        val engagementId: String,
        val engagementRevision: String,
        val contextId: String,
        var conversationId: String?,
        var status: String?,
        val connectorId: String
) {

    /**
     * Renders all seven fields on one brace-delimited line, such as {campaignId=c1,
     * engagementId=e1, ...}.
     */
    override fun toString() : String {
        return "{campaignId=$campaignId, engagementId=$engagementId, engagementRevision=$engagementRevision, contextId=$contextId" +
                ", conversationId=$conversationId, status=$status, connectorId=$connectorId}"
    }

    companion object {
        /**
         * Every field is read with optString, so a missing key yields an empty string rather than
         * an exception; conversationId and status therefore come back non-null here even though
         * their types allow null.
         */
        fun fromJson(engagementDetailsJson: JSONObject) : EngagementDetails {
            val campId = engagementDetailsJson.optString(EngagementKeys.CAMPAIGN_ID)
            val engId = engagementDetailsJson.optString(EngagementKeys.ENGAGEMENT_ID)
            val engRev = engagementDetailsJson.optString(EngagementKeys.ENGAGEMENT_REVISION)
            val contextId = engagementDetailsJson.optString(EngagementKeys.CONTEXT_ID)
            val conversationId = engagementDetailsJson.optString(EngagementKeys.CONVERSATION_ID)
            val status = engagementDetailsJson.optString(EngagementKeys.STATUS)
            val connectorId = engagementDetailsJson.optString(EngagementKeys.CONNECTOR_ID)
            return EngagementDetails(campId,engId,engRev,contextId,conversationId,status,connectorId)
        }
    }
}
