package otp.di

import android.content.Context
import com.selvilor.specialtyrx.R
import com.selvilor.specialtyrx.api.repository.otp.OtpService
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds the OtpService on the MFA host. Its calls pass full URLs, so the base URL only anchors
 * Retrofit.
 */
@Module
@InstallIn(SingletonComponent::class)
class OtpModule {

    @Singleton
    @Provides
    fun createService(@ApplicationContext context: Context): OtpService {
        val logging = HttpLoggingInterceptor()
        // Bodies carry one-time codes and tokens, so only request lines and status codes are logged
        logging.level = HttpLoggingInterceptor.Level.BASIC
        val client = OkHttpClient.Builder()
            .addInterceptor(logging)
            .build()

        return Retrofit.Builder()
            .baseUrl(context.getString(R.string.host_api_mfa_base_url))
            .addConverterFactory(GsonConverterFactory.create())
            .client(client)
            .build()
            .create(OtpService::class.java)
    }
}
