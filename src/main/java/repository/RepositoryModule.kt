package repository

import android.content.Context
import com.selvilor.specialtyrx.R
import com.selvilor.specialtyrx.SpecialtyRxApp
import com.selvilor.specialtyrx.api.repository.profile.ProfileService
import com.selvilor.specialtyrx.api.repository.updatepassword.UpdateProfileService
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The app's profile and password services. Every call passes its full URL, so the base URL only has
 * to be a valid one; the models are mapped by Gson (@SerializedName).
 */
class RepositoryModule {

    fun provideUpdateProfileService(): UpdateProfileService =
        retrofit(SpecialtyRxApp.getInstance()).create(UpdateProfileService::class.java)

    fun provideProfileService(context: Context): ProfileService =
        retrofit(context).create(ProfileService::class.java)

    private fun retrofit(context: Context): Retrofit =
        Retrofit.Builder()
            .baseUrl(context.getString(R.string.host_api_mfa_base_url))
            .addConverterFactory(GsonConverterFactory.create())
            .build()
}
