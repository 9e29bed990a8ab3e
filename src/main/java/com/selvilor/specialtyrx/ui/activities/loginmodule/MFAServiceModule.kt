package com.selvilor.specialtyrx.ui.activities.loginmodule

import android.app.Application
import android.content.Context
import com.obvitro.android.sdk.cvssdk.network.CVSNetwork
import com.obvitro.android.sdk.cvssdk.network.NetworkService
import com.selvilor.specialtyrx.R
import com.selvilor.specialtyrx.api.repository.login.MFAService
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Provides the login service. Every MFAService call passes its full URL, so the base URL only has
 * to be a valid one; the models are mapped by Gson (@SerializedName).
 */
@Module
@InstallIn(SingletonComponent::class)
class MFAServiceModule {

    @Provides
    fun providesCVSNetworkingService(@ApplicationContext appContext: Context): NetworkService =
        CVSNetwork(appContext.applicationContext as Application).get()

    @Provides
    fun providesMFAService(@ApplicationContext context: Context): MFAService =
        Retrofit.Builder()
            .baseUrl(context.getString(R.string.host_api_mfa_base_url))
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(MFAService::class.java)
}
