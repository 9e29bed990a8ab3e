package app.jwt

import android.util.Base64
import org.json.JSONObject

/**
 * Reads claims from the payload of the JWT that the IDP returns; a token that cannot be read
 * gives null.
 */
object JwtParser {
    @JvmStatic
    fun extractConsumerId(jwt: String?): String? = payload(jwt)?.optString("sub")?.takeIf { it.isNotEmpty() }

    @JvmStatic
    fun extractSecondaryToken(jwt: String?): String? =
        payload(jwt)?.optString("secondaryToken")?.takeIf { it.isNotEmpty() }

    private fun payload(jwt: String?): JSONObject? {
        val parts = jwt?.split(".") ?: return null
        if (parts.size < 2) return null
        return try {
            JSONObject(String(Base64.decode(parts[1], Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)))
        } catch (e: Exception) {
            null
        }
    }
}
