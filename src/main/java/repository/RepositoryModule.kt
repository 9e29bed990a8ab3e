package repository

import android.app.Application
import android.content.Context
import com.obvitro.android.sdk.cvssdk.init.CvsSdk
import com.obvitro.android.sdk.cvssdk.network.CVSNetwork
import com.selvilor.specialtyrx.api.repository.profile.ProfileService
import com.selvilor.specialtyrx.api.repository.updatepassword.UpdateProfileService

/**
 * The app's Retrofit services for the profile and password calls, built on the SDK's networking
 * with the environment that the app's assets name.
 */
class RepositoryModule {

    fun provideUpdateProfileService(): UpdateProfileService =
        CVSNetwork(CvsSdk.application).get()
            .useEnvironment(CvsSdk.getEnvByName(ENVIRONMENT))
            .createService(UpdateProfileService::class.java)

    fun provideProfileService(context: Context): ProfileService =
        CVSNetwork(context.applicationContext as Application).get()
            .useEnvironment(CvsSdk.getEnvByName(ENVIRONMENT))
            .createService(ProfileService::class.java)

    companion object {
        const val ENVIRONMENT = "DEV"
    }
}
