/*
 * Declares Retrofit calls that fetch a live chat token and post conversation state, each call
 * taking a full URL. The companion caches one Retrofit client, so services for the same base URL
 * share it. A different base URL rebuilds the client and replaces the cached one.
 */
package com.obvitro.cvschat.network

import com.google.gson.JsonObject
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.Url
import app.chat.RetrofitClient
import kotlin.jvm.Volatile

interface CVSChatService {

    @GET
    suspend fun getLiveChatTokenAsync(
        @Url url: String,
        @HeaderMap header: MutableMap<String, String?>
    ): Response<JsonObject?>

    @POST
    suspend fun postConvStateAsync(
        @Url url: String,
        @Header("Authorization") auth: String,
        @Header("Content-Type") contType: String,
        @Body body: JsonObject
    ): Response<JsonObject?>

    companion object ServiceProvider {

        @Volatile
        private var retrofitClient: Retrofit? = null

        fun getService(baseUrl: String): CVSChatService {
            return getRetrofitClient(baseUrl).create(CVSChatService::class.java)
        }

        // Reuses the cached client while its base URL matches, otherwise builds a new one
        fun getRetrofitClient(baseUrl: String): Retrofit {
            // The check is an exact string match against the cached client's URL, so any other
            // spelling of the same address builds a new client.
            if (retrofitClient == null || retrofitClient?.baseUrl()?.toUrl().toString() != baseUrl) {
                synchronized(this) {
                    retrofitClient = RetrofitClient.createRetrofit(baseUrl)
                }
            }
            // Not null here, because the branch above assigns the client whenever it was null.
            return retrofitClient!!
        }
    }
}
