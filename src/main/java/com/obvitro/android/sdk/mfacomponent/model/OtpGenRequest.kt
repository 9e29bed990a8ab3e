/*
 * Gson request body carrying an OTP session key and a communication channel type, both as strings.
 */
package com.obvitro.android.sdk.mfacomponent.model

import com.google.gson.annotations.SerializedName

data class OtpGenRequest(
    @SerializedName("mfaOTPSessionKey") val mfaOTPSessionKey: String,
    @SerializedName("communicationChannelType") val communicationChannelType: String
)
