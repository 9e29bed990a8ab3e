/*
 * Parses a JSON string into a session, passing each engagement array element to
 * EngagementDetails.fromJson.
 */
package engagement

import org.json.JSONObject

class Session(
        val sessionId: String,
        val visitorId: String,
        val pageId: String,
        var engagements: List<EngagementDetails>?
) {

    companion object {
        fun fromJson(engagementJson: String): Session {
            val `object` = JSONObject(engagementJson)
            // getString throws JSONException on a missing key, so these three ids are required.
            val sId = `object`.getString(EngagementKeys.SESSION_ID)
            val vId = `object`.getString(EngagementKeys.VISITOR_ID)
            val pId = `object`.getString(EngagementKeys.PAGE_ID)
            // optJSONArray returns null when the key is absent or not an array, which leaves
            // engagements null rather than an empty list.
            val engagementsArray = `object`.optJSONArray(EngagementKeys.ENGAGEMENT_DETAILS)

            val engagements : List<EngagementDetails>? = engagementsArray?.let {
                val list = ArrayList<EngagementDetails>(engagementsArray.length())
                for (i in 0 until engagementsArray.length()) {
                    list.add(EngagementDetails.fromJson(engagementsArray.getJSONObject(i)))
                }
                list
            }
            return Session(sId, vId, pId, engagements)
        }
    }
}
