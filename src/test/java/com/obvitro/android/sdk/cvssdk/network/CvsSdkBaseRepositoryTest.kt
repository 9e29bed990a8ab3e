package com.obvitro.android.sdk.cvssdk.network

import java.net.SocketTimeoutException
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import retrofit2.Response

/** The login screens read their errors from these failures (code, message, JSON error body). */
class CvsSdkBaseRepositoryTest {
    private val repository = CvsSdkBaseRepository()

    private fun failureOf(result: Result<*>): CvsSdkRetrofitThrowable =
        result.exceptionOrNull() as CvsSdkRetrofitThrowable

    @Test
    fun successfulCallGivesTheBody() = runBlocking {
        val result = repository.invokeApi { Response.success("body") }
        assertEquals("body", result.getOrNull())
    }

    @Test
    fun httpErrorKeepsCodeAndErrorBody() = runBlocking {
        val json = """{"statusCode":"1001","statusDescription":"Invalid credentials"}"""
        val result = repository.invokeApi<String> {
            Response.error(401, json.toResponseBody("application/json".toMediaType()))
        }
        val failure = failureOf(result)
        assertTrue(result.isFailure)
        assertEquals(401, failure.errorCode)
        assertEquals(json, failure.errorBodyJsonString)
    }

    @Test
    fun thrownExceptionsBecomeTimeoutOr9999() = runBlocking {
        val timeout = repository.invokeApi<String> { throw SocketTimeoutException("slow") }
        assertEquals(408, failureOf(timeout).errorCode)
        val other = repository.invokeApi<String> { throw IllegalStateException("boom") }
        assertEquals(9999, failureOf(other).errorCode)
        assertEquals("boom", failureOf(other).errorMessage)
    }
}
