/*
 * Exception carrying an HTTP status code and an optional response body; its message joins both,
 * showing "no Response" when the body is null.
 */
package com.evdedex.infra.network.http

class HttpException(
    private val statusCode: Int,
    private val responseBody: String?
) : Exception() {

    override val message: String
        get() = "On Response Error: response code: $statusCode, response body: ${responseBody ?: "no Response"}"

    fun getStatusCode(): Int {
        return statusCode
    }

    fun getResponseBody(): String? {
        return responseBody
    }
}
