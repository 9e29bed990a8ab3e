/*
 * Tells Hilt to build MFAComponentRepository from the injected ApiService. Because it is
 * @Singleton in SingletonComponent, every injection point shares one instance for the app's
 * lifetime.
 */
package com.obvitro.android.sdk.mfacomponent.di

import com.obvitro.android.sdk.mfacomponent.api.ApiService
import com.obvitro.android.sdk.mfacomponent.repository.MFAComponentRepository
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object RepositoryModule {

    @Singleton
    @Provides
    fun provideMfaComponentRepository(apiService: ApiService): MFAComponentRepository {
        return MFAComponentRepository(apiService)
    }

}
