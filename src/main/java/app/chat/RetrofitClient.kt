/*
 * Builds Retrofit instances with Gson conversion over an OkHttp client that has 100-second connect
 * and read timeouts.
 */
package app.chat

import com.google.gson.GsonBuilder
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitClient {
    /**
     * Creates a Retrofit instance for the given base URL.
     */
    @Synchronized
    fun createRetrofit(baseUrl: String): Retrofit {
        val interceptor = HttpLoggingInterceptor()
        // At level NONE the logging interceptor writes no request or response details.
        interceptor.setLevel(HttpLoggingInterceptor.Level.NONE)

        val httpClient = OkHttpClient
            .Builder()
            .connectTimeout(100, TimeUnit.SECONDS)
            .readTimeout(100, TimeUnit.SECONDS)
            .addInterceptor(interceptor).addInterceptor(passThroughInterceptor).build()

        val gson = GsonBuilder()
            .create()

        val converterFactory = GsonConverterFactory.create(gson)

        retrofit = Retrofit.Builder().baseUrl(baseUrl)
            .addConverterFactory(converterFactory)
            .client(httpClient)
            .build()

        return retrofit
    }
    /**
     * Reading this before any createRetrofit call throws UninitializedPropertyAccessException.
     */
    lateinit var retrofit: Retrofit

    /**
     * Rebuilds each request with its original method and body before proceeding.
     */
    private val passThroughInterceptor = Interceptor { chain ->
        val request: Request = chain.request()
        val requestBuilder = request.newBuilder()
        val filledRequest = requestBuilder
            .method(request.method, request.body)
            .build()

        chain.proceed(filledRequest)
    }
}
