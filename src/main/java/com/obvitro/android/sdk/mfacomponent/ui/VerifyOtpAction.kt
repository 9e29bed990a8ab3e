/*
 * Action that sends an analytics event and builds an OTP verify request. It submits the request
 * through verifyOtp when the activity reports a network connection, and otherwise sets the network
 * failure popup flag.
 */
package com.obvitro.android.sdk.mfacomponent.ui

import androidx.compose.runtime.MutableState
import com.obvitro.android.sdk.mfacomponent.model.MFAUser
import com.obvitro.android.sdk.mfacomponent.model.OtpVerifyRequest
import kotlin.jvm.internal.Ref

/**
 * An action that verifies the OTP.
 */
internal class VerifyOtpAction(
    private val mfaUser: MFAUser,
    private val otpString: Ref.ObjectRef<String>,
    private val isRbaConsentAdded: Boolean,
    private val activity: MFAComponentActivity,
    private val showNetworkFailurePopUp: Ref.ObjectRef<MutableState<Boolean>>,
    private val verifyOtp: (OtpVerifyRequest) -> Unit,
) : () -> Unit {
    override fun invoke() {
        sendAdobeAnalyticsForNetworkFailureTryAgainClicked()
        // otpString.element is read at click time, so the most recently entered code is sent.
        val otpVerifyRequest = OtpVerifyRequest(
            mfaUser.mfaOTPSessionKey,
            otpString.element,
            isRbaConsentAdded
        )
        // The flag is cleared before verifyOtp runs, hiding any open popup once a connection is
        // present.
        if (activity.haveNetworkConnection()) {
            showNetworkFailurePopUp.element.value = false
            verifyOtp(otpVerifyRequest)
        } else {
            showNetworkFailurePopUp.element.value = true
        }
    }
}
