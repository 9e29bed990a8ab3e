package enrollment

import android.util.Log
import app.network3.VolleyRequestManager
import app.request.DevicePreferencesRequest
import app.service.request.DevicePreferenceRequest
import com.android.volley.Response
import com.selvilor.specialtyrx.R
import com.selvilor.specialtyrx.SpecialtyRxApp
import com.selvilor.specialtyrx.api.repository.touchid.TouchIDRepository
import com.selvilor.specialtyrx.api.repository.touchid.model.AppEnrollmentRequest
import com.selvilor.specialtyrx.api.repository.touchid.model.AppEnrollmentRequestData
import com.selvilor.specialtyrx.api.repository.touchid.model.AppEnrollmentRequestInput
import com.selvilor.specialtyrx.data.dao.AppDataStore
import com.selvilor.specialtyrx.ui.activities.loginmodule.helperUtils.DeviceUtils
import javax.inject.Inject

/**
 * Enrols this device for fingerprint sign-in after a password sign-in. The device counts as
 * enrolled only when the service answers "0000"; the enrolled device id is what device sign-in
 * sends later. Each change is also reported as the device's touch-ID preference (enable/disable).
 */
class EnrollmentUseCase @Inject constructor(private val touchIDRepository: TouchIDRepository) {

    suspend fun enrollDevice(deviceId: String): Boolean {
        val request = AppEnrollmentRequest(
            AppEnrollmentRequestData(
                appAuthnEnrollmentInput = AppEnrollmentRequestInput(
                    deviceID = deviceId,
                    secondaryDeviceID = deviceId
                )
            )
        )
        val apiKey = SpecialtyRxApp.getInstance().getString(R.string.apigee_consumer_key)
        val enrolled = touchIDRepository.enrollDevice(request, apiKey, deviceId)
            .getOrNull()?.statusCode == SUCCESS_STATUS_CODE
        setEnrolled(if (enrolled) deviceId else "")
        if (enrolled) sendDevicePreference(deviceId, true)
        return enrolled
    }

    /** Turning fingerprint sign-in off forgets the enrolled device. */
    fun unenroll() {
        val deviceId = enrolledDeviceId()
        setEnrolled("")
        if (deviceId.isNotEmpty()) sendDevicePreference(deviceId, false)
    }

    /** Fire and forget: the reply is only logged. */
    private fun sendDevicePreference(deviceId: String, enabled: Boolean) {
        val manager = VolleyRequestManager.getInstance(SpecialtyRxApp.getInstance())
        val body = DevicePreferenceRequest(
            DeviceUtils.getDeviceToken(), deviceId, AppDataStore.getInstance().token, enabled
        )
        manager.addRequest(
            DevicePreferencesRequest(
                manager.xmlAdapter, enabled, body,
                Response.Listener<Any> { Log.d(TAG, "device preference saved: $enabled") },
                Response.ErrorListener { Log.e(TAG, "device preference failed", it) }
            )
        )
    }

    private fun setEnrolled(deviceId: String) {
        val dataStore = AppDataStore.getInstance()
        dataStore.putString(KEY_ENROLLED_DEVICE_ID, deviceId)
        dataStore.putBoolean(KEY_FINGERPRINT_ENROLLED, deviceId.isNotEmpty())
    }

    companion object {
        private const val TAG = "EnrollmentUseCase"
        const val SUCCESS_STATUS_CODE = "0000"
        const val KEY_FINGERPRINT_ENROLLED = "key_fingerprint_enrolled"
        const val KEY_ENROLLED_DEVICE_ID = "key_enrolled_device_id"

        fun isEnrolled(): Boolean =
            AppDataStore.getInstance().getBoolean(KEY_FINGERPRINT_ENROLLED, false)

        fun enrolledDeviceId(): String =
            AppDataStore.getInstance().getString(KEY_ENROLLED_DEVICE_ID)
    }
}
