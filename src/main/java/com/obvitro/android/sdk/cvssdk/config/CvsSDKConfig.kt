/*
 * Config flag deciding whether CvsSdk.init loads environments.json; defaults to off.
 */
package com.obvitro.android.sdk.cvssdk.config

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CvsSDKConfig(
    public val useEnvironments: Boolean = false
)
