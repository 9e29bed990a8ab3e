/*
 * Declares the fluent configuration contract for the SDK's Retrofit client. Every setter except
 * setGsonConverter returns the service for chaining. createService builds an API implementation
 * from the accumulated settings and declares MalformedURLException for a bad base URL.
 */
package com.obvitro.android.sdk.cvssdk.network

import com.obvitro.android.sdk.cvssdk.environment.CVSEnvironment

import java.lang.reflect.Type
import java.net.MalformedURLException

interface NetworkService {
    fun capturePerformance(capturePerformance: Boolean): NetworkService
    fun useEnvironment(environment: CVSEnvironment): NetworkService
    fun addHeader(headerName: String, headerValue: String): NetworkService
    fun registerTypeAdapter(type: Type, typeAdapter: Any): NetworkService
    fun addHeaders(headerMap: Map<String, String>): NetworkService
    fun setGsonConverter(isGson : Boolean)
    @Throws(MalformedURLException::class)
    fun <T> createService(service: Class<T>): T
}
