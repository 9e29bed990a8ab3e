/*
 * Helpers for the network layer that parse an error body into I90ErrorResponse and build an auth
 * header, a query parameter, a request model and URL strings from string resources and the token
 * in AppDataStore. Each call reads the token and the resources again, so results follow whatever
 * is stored at call time.
 */
package app.support

import com.selvilor.specialtyrx.R
import com.selvilor.specialtyrx.SpecialtyRxApp
import com.selvilor.specialtyrx.api.repository.I90ErrorResponse
import com.selvilor.specialtyrx.api.repository.profile.models.PatientTypeI90RequestModel
import com.selvilor.specialtyrx.api.repository.profile.models.ProfileRequestData
import com.selvilor.specialtyrx.data.dao.AppDataStore
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

object ApiHelper {

    /**
     * Returns null for null or empty input and for any body Moshi fails to parse, so callers get
     * either a model or null, never an exception.
     */
    fun parseI90Error(msg: String?): I90ErrorResponse? {
        if (msg.isNullOrEmpty()) return null
        val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
        val adapter = moshi.adapter(I90ErrorResponse::class.java)
        return try {
            adapter.fromJson(msg)
        } catch (e: Exception) {
            null
        }
    }

    fun getBearerHeader(): String =
        "Bearer ${AppDataStore.getInstance().getAccessToken()}"

    fun getAccessTokenParam(): String {
        val key = SpecialtyRxApp.getInstance().getString(R.string.api_v2_access_token)
        return "$key=${AppDataStore.getInstance().getAccessToken()}"
    }

    fun buildPatientTypeRequest(): PatientTypeI90RequestModel {
        val patientIdType = SpecialtyRxApp.getInstance()
            .getString(R.string.api_v2_patience_id_type)
        return PatientTypeI90RequestModel(
            ProfileRequestData(patientIdType)
        )
    }

    fun buildMfaUrl(path: String): String {
        val base = SpecialtyRxApp.getInstance().getString(R.string.host_api_mfa_base_url)
        val version = SpecialtyRxApp.getInstance().getString(R.string.api_service_v2)
        // Joins the parts with no separator, in the order base, path, version, so any slash must
        // already be in the resources or in the path.
        return "$base$path$version"
    }
}
