package com.obvitro.android.sdk.mfacomponent.di

import com.obvitro.android.sdk.mfacomponent.api.ApiService
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Retrofit requires a base URL that ends in "/"; endpoint paths in ApiService are resolved against
 * it.
 */
// Points at the stand-in server (stubs/server): apigee_services_url + mfa_component_base_url.
const val BASE_URL = "http://localhost:18431/apims/user-security/v1/mfa/"

@Module
@InstallIn(SingletonComponent::class)
object NetworkModule {

    /**
     * As a singleton, one OkHttp client and its connection pool serve every request.
     */
    @Singleton
    @Provides
    fun provideApiService(): ApiService {
        val logging = HttpLoggingInterceptor()
        // Request and response bodies carry MFA tokens, so only request lines and status codes are logged
        logging.level = HttpLoggingInterceptor.Level.BASIC
        val client = OkHttpClient.Builder()
            .addInterceptor(logging)
            .build()

        // The Gson converter maps JSON bodies to the model classes through their @SerializedName
        // names.
        return Retrofit.Builder()
            .baseUrl(BASE_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .client(client)
            .build()
            .create(ApiService::class.java)
    }
}
