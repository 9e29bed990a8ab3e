/*
 * Token value, kind and expiry, with the expiry in epoch milliseconds.
 */
package com.obvitro.android.sdk.cvssdk.environment

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CVSToken(
    public val value: String,
    public val tokenType: TokenType,
    public val validUntil: Long //epoch millis
){

    public enum class TokenType{
        ONE_SITE,
        JWT,
        SSC_COOKIE
    }

    /**
     * Expired once the current time reaches validUntil, so equal millis counts as invalid.
     */
    public fun isValid(): Boolean {
        return (java.lang.System.currentTimeMillis() < validUntil)
    }
}
