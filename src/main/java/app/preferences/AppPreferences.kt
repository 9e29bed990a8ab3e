package app.preferences

import android.content.Context
import android.content.SharedPreferences
import app.auth.AuthSuccess
import org.json.JSONObject

/**
 * The SDK's authentication store, per brand: the LP JWT, the IDP's id token and the last
 * authenticated consumer.
 */
class AppPreferences private constructor(context: Context) {
    private val prefs: SharedPreferences =
        context.getSharedPreferences("evdedex_auth_prefs", Context.MODE_PRIVATE)

    fun putJwt(brandId: String, jwt: String) = prefs.edit().putString("jwt_$brandId", jwt).apply()

    fun getJwt(brandId: String, defaultValue: String?): String? = prefs.getString("jwt_$brandId", defaultValue)

    fun putIdToken(brandId: String, idToken: String) = prefs.edit().putString("id_token_$brandId", idToken).apply()

    fun getIdToken(brandId: String, defaultValue: String?): String? = prefs.getString("id_token_$brandId", defaultValue)

    fun saveConsumer(brandId: String, consumer: AuthSuccess?) {
        if (consumer == null) {
            prefs.edit().remove("consumer_$brandId").apply()
            return
        }
        val json = JSONObject()
            .put("consumerId", consumer.consumerId)
            .put("secondaryToken", consumer.secondaryToken)
            .put("token", consumer.token)
            .put("authType", consumer.authParams?.getAuthType()?.name)
        prefs.edit().putString("consumer_$brandId", json.toString()).apply()
    }

    fun readConsumer(brandId: String): AuthSuccess? {
        val stored = prefs.getString("consumer_$brandId", null) ?: return null
        val json = JSONObject(stored)
        return AuthSuccess(
            null,
            brandId,
            json.optString("consumerId").takeIf { it.isNotEmpty() },
            json.optString("secondaryToken").takeIf { it.isNotEmpty() },
            json.optString("token").takeIf { it.isNotEmpty() }
        )
    }

    /** The auth type the brand's stored consumer logged in with, if any. */
    fun readAuthState(brandId: String): String? =
        prefs.getString("consumer_$brandId", null)?.let { JSONObject(it).optString("authType") }

    companion object {
        @Volatile
        private var instance: AppPreferences? = null

        @JvmStatic
        fun getInstance(context: Context): AppPreferences =
            instance ?: synchronized(this) {
                instance ?: AppPreferences(context.applicationContext ?: context).also { instance = it }
            }
    }
}
