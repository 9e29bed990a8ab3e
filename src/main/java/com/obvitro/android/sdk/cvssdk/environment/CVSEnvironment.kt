/*
 * Mutable settings for one environment; CvsSdk swaps its token in place.
 */
package com.obvitro.android.sdk.cvssdk.environment

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
open class CVSEnvironment {
    public lateinit var type: AppEnvironment.EnvironmentType
    public lateinit var baseUrl: String
    public var isAuthenticated: Boolean = false
    /**
     * Like the other lateinit fields, reading it before assignment throws.
     */
    public lateinit var token: CVSToken
    public lateinit var headers: List<Map<String, String>>
    public lateinit var name: String
}
