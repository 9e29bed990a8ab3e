/*
 * Turns a suspending Retrofit call into a Kotlin Result, so repository subclasses handle failures
 * as values rather than exceptions. Exceptions thrown by the call and non-2xx responses both
 * become CvsSdkRetrofitThrowable failures carrying a code and a message.
 */
package com.obvitro.android.sdk.cvssdk.network

import java.net.SocketTimeoutException

import retrofit2.Response

open class CvsSdkBaseRepository {

    @Suppress("UNCHECKED_CAST")
    suspend fun <T : Any> invokeApi(call: suspend () -> Response<out T?>): Result<T> {
        val codeSuccess: Response<out T?>
        try {
            codeSuccess = call()
        } catch (e: SocketTimeoutException) {
            return Result.failure(
                CvsSdkRetrofitThrowable(
                    408,
                    "Socket timeout exception"
                )
            )
        } catch (e: Exception) {
            // Any other exception gets code 9999; a null message becomes the empty string because
            // the throwable requires a non-null message.
            val ex = e.message ?: ""
            return Result.failure(
                CvsSdkRetrofitThrowable(
                    9999,
                    ex
                )
            )
        }

        return if (codeSuccess.isSuccessful) {
            // A successful response can still have a null body, for example on 204; it stays a
            // success whose value is null, so callers read it with getOrNull().
            Result.success(codeSuccess.body() as T)
        } else {
            // Reading the error body can itself throw; that throwable is returned as the failure
            // in place of a CvsSdkRetrofitThrowable.
            try {
                // string() consumes the error body, so it can be read only once and is kept in
                // errorBodyJsonString for callers.
                val errorBody = codeSuccess.errorBody()?.string()
                Result.failure(
                    CvsSdkRetrofitThrowable(
                        codeSuccess.code(),
                        codeSuccess.message(),
                        errorBody
                    )
                )
            } catch (error: Throwable) {
                Result.failure(error)
            }
        }
    }
}
