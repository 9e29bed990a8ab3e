package app.auth

import com.evdedex.infra.auth.LPAuthenticationParams

/**
 * An authenticated consumer: the params it logged in with, its brand, its consumer id, the
 * secondary token and the token the SDK sends.
 */
data class AuthSuccess(
    val authParams: LPAuthenticationParams?,
    val brandId: String,
    val consumerId: String?,
    val secondaryToken: String?,
    val token: String?
)
