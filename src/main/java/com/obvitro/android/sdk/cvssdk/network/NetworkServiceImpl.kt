/*
 * Builds and caches the Retrofit instance behind the SDK's API interfaces. Callers configure it
 * through the NetworkService chain (environment, headers, converter choice, type adapters) and
 * then call createService. On first use that builds one Retrofit whose OkHttp client adds a token
 * header, an optional asset-backed response, and custom, environment and bearer headers.
 * useEnvironment must be called first, because the client and base URL read the lateinit
 * environment. Converter and interceptor settings count only at the first createService, since the
 * Retrofit built then is reused.
 */
package com.obvitro.android.sdk.cvssdk.network

import android.app.Application
import android.content.Context
import android.text.TextUtils
import android.util.Log

import com.obvitro.android.sdk.cvssdk.environment.CVSEnvironment
import com.obvitro.android.sdk.cvssdk.init.CvsSdk
import com.welrorel.protection.model.NetworkFailureException
import com.welrorel.protection.model.setSubclassErrorHandlingOn
import com.google.gson.GsonBuilder
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.lang.reflect.Type
import java.net.MalformedURLException
import java.net.URL

import app.net.UrlSource

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody

import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.moshi.MoshiConverterFactory

private const val TAG = "CVSSDK : NetworkServiceImpl"
class NetworkServiceImpl(val context : Application) : NetworkService {
    /**
     * Cached after the first build; later calls to getRetrofit reuse it even if the environment or
     * converter settings changed.
     */
    private var retrofit: Retrofit? = null
    /**
     * False selects Moshi; registerTypeAdapter or setGsonConverter(true) switch to Gson.
     */
    private var isGson = false
    var gsonBuilder: GsonBuilder? = null
    var enableDetailLog=false
    /**
     * Updated on each getRetrofit call and read by the token interceptor on every request, so it
     * is always set before the first request goes out.
     */
    lateinit var envBaseUrl: URL
    var capturePerformance = false
    lateinit var environment: CVSEnvironment
    /**
     * Checked only when the client is built; when true, requests are answered from an asset file
     * and do not reach the network.
     */
    var fetchLocalResponse = false
    var localFileName: String?=null
    /**
     * The networking interceptor holds this same map object, so headers added after the client is
     * built still apply to later requests.
     */
    val headers = mutableMapOf<String, String>()

    private fun getRetrofit(environment: CVSEnvironment): Retrofit {
        return getRetrofit(environment.baseUrl)
    }

    private fun getRetrofit(apiBaseUrl: String = ""): Retrofit {
        if (environment == null && TextUtils.isEmpty(apiBaseUrl)) {
            throw IllegalStateException("Unable to get base URL to initialize Retrofit. Please check if an environment is set")
        }
        // createService passes no URL, so this resolves to environment.baseUrl; an unparsable URL
        // throws MalformedURLException here.
        envBaseUrl = if (!TextUtils.isEmpty(apiBaseUrl)) URL(apiBaseUrl) else URL(environment.baseUrl)

        // Base URL, client and converter are fixed at this first build; for example, switching
        // from Moshi to Gson afterwards has no effect.
        if (retrofit == null) {
            retrofit = Retrofit.Builder()
                .baseUrl(if (TextUtils.isEmpty(apiBaseUrl)) environment.baseUrl else apiBaseUrl)
                .client(getClient())
                .addConverterFactory(getConverter())
                .build()
        }
        return retrofit!!
    }

    private fun getClient(): OkHttpClient {
        val client = OkHttpClient.Builder()
        // The network interceptor runs after the application interceptors, so it still sees the
        // x-d-token header set earlier.
        client.addNetworkInterceptor(CVSNetworkingInterceptor(environment, headers))
            .addInterceptor(vordelTokenHeaderInterceptor)
        // Registered after the token interceptor; since it never calls proceed, the network
        // interceptor and the real call are skipped, but the token lookup still runs.
        if (fetchLocalResponse) {
            client.addInterceptor(LocalResponseInterceptor(localFileName, context))
        }
        return client.build()
    }

    private fun getConverter(): Converter.Factory {
        return if (isGson) {
            if (gsonBuilder != null) {
                GsonConverterFactory.create(gsonBuilder!!.create())
            } else {
                GsonConverterFactory.create()
            }

        } else {
            // addLast places the reflective Kotlin adapter after all other adapters, so it is only
            // a fallback for Kotlin classes.
            MoshiConverterFactory.create(
                Moshi.Builder()
                    .addLast(KotlinJsonAdapterFactory())
                    .build()
            )
        }
    }

    override fun capturePerformance(capturePerformance: Boolean): NetworkService {
        this.capturePerformance = capturePerformance
        return this
    }

    override fun useEnvironment(environment: CVSEnvironment): NetworkService {
        this.environment = environment
        return this
    }

    override fun addHeader(headerName: String, headerValue: String): NetworkService {
        // A header with the same name replaces the earlier value.
        headers[headerName] = headerValue
        return this
    }

    override fun addHeaders(headerMap: Map<String, String>): NetworkService {
        headers.putAll(headerMap)
        return this
    }

    /**
     * Uses the environment's base URL; useEnvironment must precede this call.
     */
    @Throws(MalformedURLException::class)
    override fun <T> createService(service: Class<T>): T = getRetrofit().create(service)

    // Serves responses from a JSON file in the app's assets instead of the network.
    class LocalResponseInterceptor(val localFileName: String?, val context: Context) : Interceptor {
        @Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain): Response {
            // Only the URL path is used, so the query string never affects which file is chosen.
            val url = chain.request().url.toUrl().path
            // The elvis applies to the whole concatenation: for path /v1/orders/list with no
            // localFileName this gives list.json, while a set localFileName is used as is, with no
            // .json added.
            val filename =localFileName?: url.substringAfterLast("/") + ".json"

            // Always reports 200 with a JSON content type, whatever the request was.
            return Response
                .Builder()
                .code(200)
                .message(
                    readFile(filename)
                )
                .request(chain.request())
                .addHeader("content-type", "application/json")
                .addHeader("content-type123", "application/json134")
                .protocol(Protocol.HTTP_1_1)
                .body(
                    readFile(filename).toResponseBody()
                )
                .build()
        }

        private fun readFile(fileName: String): String {
            // A missing asset throws IOException, which propagates out of intercept and fails the
            // call.
            val inputStream: InputStream = context.assets.open(fileName)
            val bufferedReader = BufferedReader(InputStreamReader(inputStream))
            val responseContent = bufferedReader.readText()
            return responseContent
        }

    }

    class CVSNetworkingInterceptor(
        var primaryEnvironment: CVSEnvironment,
        var headers: Map<String, String>
    ) :
        Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request().newBuilder()
            // Custom headers go first, so environment headers with the same name override them,
            // and the bearer token overrides both.
            headers.forEach { (name, value) -> request.header(name, value) }
            primaryEnvironment.headers.forEach { map -> map.forEach { (name, value) -> request.header(name, value) } }
            if (primaryEnvironment.isAuthenticated) {
                // Any Authorization header from the custom or environment maps is replaced here.
                request.header("Authorization", "Bearer ${primaryEnvironment.token.value}")
            }
            return chain.proceed(request.build())
        }
    }

        /**
         * Registering an adapter switches the converter to Gson; setGsonConverter(false)
         * afterwards would revert to Moshi and drop the adapters.
         */
        override fun registerTypeAdapter(type: Type, typeAdapter: Any): NetworkService {
            if (gsonBuilder == null)
                gsonBuilder = GsonBuilder()
            isGson = true
            gsonBuilder?.registerTypeAdapter(type, typeAdapter)
            return this
        }
        override fun setGsonConverter(isGson: Boolean) {
            this.isGson = isGson
        }

        /**
         * Each exception is logged and the method then returns the empty string, so the request
         * still goes out with that header value.
         */
        private fun getVordelProtectionToken(context: Application, baseUrl: URL): String {
            val protection = UrlSource.create(context, baseUrl)
            try {
                return protection.getLabel()
            } catch (error: setSubclassErrorHandlingOn) {
                Log.e(TAG, "setSubClassErrorHandlingOn Error ${error.message} ", error)
            } catch (error: NetworkFailureException) {
                Log.e(TAG, "NetworkFailureException Error ${error.message} ", error)
            } catch (error: Exception) {
                Log.e(TAG, "Unknown Exception ${error.message}", error)
            }
            return ""
        }

    // Adds the protection token header to every outgoing request.
    private val vordelTokenHeaderInterceptor = Interceptor { chain ->
        val vordelProtectionToken = getVordelProtectionToken(CvsSdk.application, envBaseUrl)
        // The token is fetched again for every request using CvsSdk.application, not this
        // instance's context.
        val request = chain.request()
        // header replaces any existing x-d-token; method and body are copied unchanged.
        chain.proceed(request.newBuilder()
            .header("x-d-token", vordelProtectionToken)
            .method(request.method, request.body)
            .build()
        )
    }

}
